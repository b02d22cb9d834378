// Flutter engine stand-in (no Dart runs): a method channel on an engine's messenger, and the
// holder of one call's reply (its result, or its error's code, message and data).
package messaging;

import channel.reply.ChannelResultSink;

public final class ChannelEndpoint implements ChannelResultSink {
    public interface Handler {
        void onMethodCall(CallContext call, ChannelResultSink result);
    }

    public final Messenger messenger;
    public final String name;
    public Object result;
    public String errorCode;
    public String errorMessage;
    public Object errorData;

    public ChannelEndpoint() {
        this(null, null);
    }

    public ChannelEndpoint(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(Handler handler) {
        messenger.methodHandlers.put(name, handler);
    }

    /** No Dart answers here, so the reply callback is never called. */
    public void invokeMethod(String method, Object arguments, ChannelResultSink callback) {
        messenger.sendToDart(name, new CallContext(method, arguments));
    }

    @Override
    public void success(Object data) {
        // A second reply just overwrites the first here, while Flutter's reply throws when a reply
        // was already submitted.
        result = data;
    }

    /** The details stand for the error's data and, as text, for its code. */
    @Override
    public void error(Object details, String message) {
        errorCode = details == null ? null : details.toString();
        errorMessage = message;
        errorData = details;
    }
}
