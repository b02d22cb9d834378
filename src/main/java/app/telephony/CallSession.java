package app.telephony;

/**
 * Per-call accumulator used by the call log writer in [CallStateBridge] to
 * derive direction and duration for a single call.
 *
 * There is one [CallSession] per open call, looked up by `callId` in
 * [AppState.sessions]. It's created lazily on the first state callback for
 * that call, closed on [CallState.DISCONNECTED] when its log row is written,
 * and removed from [AppState.sessions] shortly after.
 *
 * [connectedAt] is only set on the first transition to [CallState.ACTIVE],
 * not overwritten by any later ACTIVE bounces.
 */
public final class CallSession {
    /**
     * Time the session was opened, at the first state callback seen for the call, not the connect
     * time. It is written as the call_log timestamp.
     */
    public final long timestampMillis;
    public Long connectedAt;
    public boolean incoming;
    public boolean outgoing;
    public boolean closed;

    public CallSession(final long timestampMillis) {
        this.timestampMillis = timestampMillis;
    }
}
