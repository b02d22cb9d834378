/*
 * Forwards every reply unchanged to the wrapped sink, so it must be answered once, like the sink
 * itself.
 */
package callback;

import channel.reply.ChannelResultSink;

/**
 * A channel reply that a later event completes, such as the result of an activity started for a
 * result.
 */
public final class PendingResult {
    public final ChannelResultSink sink;

    public PendingResult(ChannelResultSink sink) {
        this.sink = sink;
    }

    /**
     * Used for yes/no outcomes such as a role request: the flag is boxed and sent as the success
     * value.
     */
    public void complete(boolean granted) {
        success(granted);
    }

    public void success(Object data) {
        sink.success(data);
    }

    public void error(Object details, String message) {
        sink.error(details, message);
    }
}
