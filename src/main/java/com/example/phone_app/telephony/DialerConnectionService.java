/*
 * Answers Telecom's requests to create connections. Both directions go through buildConnection,
 * which wraps the request in a TelecomConnection, sets its address with allowed presentation, and
 * moves it to ringing or dialing. Incoming requests then publish RINGING through CallStateBridge,
 * and a failed incoming request publishes DISCONNECTED with a cause string. Outgoing requests
 * publish nothing here; instead they mark a session in the shared AppState.sessions map as
 * outgoing before the connection is built.
 */
package com.example.phone_app.telephony;

import android.net.Uri;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import java.util.LinkedHashMap;

import logging.AppLog;

import app.telephony.AppState;
import app.telephony.CallSession;
import app.telephony.CallState;
import app.telephony.CallStateBridge;
import app.telephony.TelecomConnection;

/**
 * ConnectionService that builds a [TelecomConnection] for each incoming or
 * outgoing request and publishes the resulting state through [CallStateBridge].
 */
public final class DialerConnectionService extends ConnectionService {

    /**
     * Accepts a null request: the address then becomes null, though the null request itself is
     * still passed to the TelecomConnection constructor.
     */
    public static TelecomConnection buildConnection(ConnectionRequest request, boolean isIncoming) {
        AppLog.logger.debug("DialerConnectionService#buildConnection called with incoming=" + isIncoming);
        TelecomConnection conn = new TelecomConnection(request);
        conn.setAddress(request != null ? request.getAddress() : null, TelecomManager.PRESENTATION_ALLOWED);
        if (isIncoming) {
            conn.setRinging();
        } else {
            conn.setDialing();
        }
        return conn;
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        AppLog.logger.debug("DialerConnectionService#onCreateIncomingConnection called with address=" + (request != null ? request.getAddress() : null));
        TelecomConnection conn = buildConnection(request, true);
        Uri address = request != null ? request.getAddress() : null;
        // The connection is already built and ringing when RINGING is published, and the same
        // address, possibly null, goes out with it.
        CallStateBridge.publish(CallState.RINGING, address);
        return conn;
    }

    @Override
    public void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        AppLog.logger.debug("DialerConnectionService#onCreateIncomingConnectionFailed called with address=" + (request != null ? request.getAddress() : null));
        Uri address = request != null ? request.getAddress() : null;
        // No connection exists for a failed request, so only DISCONNECTED with this fixed cause
        // string is published.
        CallStateBridge.publishWithCause(CallState.DISCONNECTED, address,
                "INCOMING_CONNECTION_FAILED");
    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        AppLog.logger.debug("DialerConnectionService#onCreateOutgoingConnection called with address=" + (request != null ? request.getAddress() : null));
        if (request != null && request.getAddress() != null) {
            // The key is the address hash in hex, the same derivation DialerInCallService uses for
            // the callId it passes to CallMedia.stopRecording. A hashCode of 255 gives "ff" and
            // one of -1 gives "ffffffff".
            String callId = Integer.toHexString(request.getAddress().hashCode());
            AppLog.logger.info("onCreateOutgoingConnection: marking callId=" + callId + " as outgoing");

            // Mark the call log session for this call as outgoing, opening one if needed
            AppLog.logger.debug("CallLogWriter#markOutgoing called with callId=" + callId);
            LinkedHashMap<String, CallSession> sessions = AppState.sessions;
            CallSession session = sessions.get(callId);
            // An open session for this key is reused, keeping its original start time. A missing
            // or closed one is opened anew with the current time.
            if (session == null || session.closed) {
                AppLog.logger.info("CallLogWriter#markOutgoing: opening new session for callId=" + callId);
                session = new CallSession(System.currentTimeMillis());
                // On a LinkedHashMap, put over an existing key replaces the closed session but
                // keeps the key's original position in iteration order.
                sessions.put(callId, session);
            }
            session.outgoing = true;
        }
        // A null request or null address skips the session marking but still yields a dialing
        // connection.
        return buildConnection(request, false);
    }
}
