package androidx.lifecycle;

import callback.PendingResult;

import channel.reply.ChannelResultSink;

/**
 * Hands a call's success or error on to a PendingResult.
 */
public final class n_2 implements ChannelResultSink {
    public final int kind;
    public final PendingResult pendingResult;

    public n_2(int kind, PendingResult pendingResult) {
        this.kind = kind;
        this.pendingResult = pendingResult;
    }

    @Override
    public void error(Object details, String message) {
        pendingResult.error(details, message);
    }

    @Override
    public void success(Object data) {
        pendingResult.success(data);
    }
}
