/*
 * Subclasses define where a request's method, arguments and reply come from; isReplySuppressed
 * defaults to false, so a request replies unless a subclass overrides it.
 */
package request;

import channel.reply.ChannelResultSink;

/**
 * A request read from a channel: its method, its arguments and where its reply goes.
 */
public abstract class RequestBase {
    public boolean isReplySuppressed() {
        return false;
    }

    public abstract ChannelResultSink getResultSink();

    public abstract boolean hasTransactionId();

    public abstract Object getArgument(String key);

    public abstract String getMethodName();
}
