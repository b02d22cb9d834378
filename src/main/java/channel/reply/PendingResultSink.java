/*
 * Adapts ChannelResultSink calls onto a PendingResult: the constructor stores the result, and each
 * success or error call forwards its arguments straight to it.
 */
package channel.reply;

import callback.PendingResult;

/**
 * Hands a call's success or error on to a PendingResult.
 */
public final class PendingResultSink implements ChannelResultSink {
    public final PendingResult pendingResult;

    public PendingResultSink(PendingResult pendingResult) {
        this.pendingResult = pendingResult;
    }

    @Override
    public void error(Object details, String message) {
        // Arguments keep their order, details before message.
        pendingResult.error(details, message);
    }

    @Override
    public void success(Object data) {
        pendingResult.success(data);
    }
}
