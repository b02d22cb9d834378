/*
 * Wraps one telecom connection and, for each answer, reject, disconnect, hold or unhold callback,
 * first sets the matching Connection state and then publishes the matching CallState. The handle
 * comes from the request's address, so all events for one connection share one callId. Reject and
 * disconnect both go through endWithCause and differ only in the cause code.
 */
package app.telephony;

import android.net.Uri;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.DisconnectCause;

import logging.AppLog;

/**
 * A telecom `Connection` representing a single call this app is handling
 * at the telecom layer.
 *
 * Turns every `Connection.onAnswer`/`onReject`/`onHold`/`onUnhold`/
 * `onDisconnect` callback into a [CallStateBridge.publish] call.
 */
public final class TelecomConnection extends Connection {
    /**
     * May be null; every event then publishes a null handle, which the call log skips while the
     * ringer still reacts.
     */
    public final ConnectionRequest request;

    public TelecomConnection(final ConnectionRequest request) {
        this.request = request;
    }

    @Override
    public final void onAnswer() {
        AppLog.logger.debug("Connection#onAnswer called");
        // The telecom state is set before publishing, so listeners are told about the call only
        // after telecom already counts it as active.
        setActive();
        final Uri handle = request != null ? request.getAddress() : null;
        CallStateBridge.publish(CallState.ACTIVE, handle);
    }

    @Override
    public final void onReject() {
        AppLog.logger.debug("Connection#onReject called");
        // REJECTED marks the call as declined, while a local disconnect below uses LOCAL.
        endWithCause(DisconnectCause.REJECTED);
    }

    @Override
    public final void onDisconnect() {
        AppLog.logger.debug("Connection#onDisconnect called");
        endWithCause(DisconnectCause.LOCAL);
    }

    @Override
    public final void onHold() {
        AppLog.logger.debug("Connection#onHold called");
        setOnHold();
        final Uri handle = request != null ? request.getAddress() : null;
        CallStateBridge.publish(CallState.HELD, handle);
    }

    @Override
    public final void onUnhold() {
        AppLog.logger.debug("Connection#onUnhold called");
        setActive();
        final Uri handle = request != null ? request.getAddress() : null;
        CallStateBridge.publish(CallState.ACTIVE, handle);
    }

    public final void endWithCause(final int cause) {
        AppLog.logger.debug("Connection#endWith called with cause=" + cause);
        // The cause is set before destroy() releases the connection. The DISCONNECTED publish that
        // follows closes the log session and stops the ringer.
        setDisconnected(new DisconnectCause(cause));
        destroy();
        final Uri handle = request != null ? request.getAddress() : null;
        CallStateBridge.publish(CallState.DISCONNECTED, handle);
    }
}
