// Flutter engine stand-in (no Dart runs): an engine's messenger. It keeps the channels' handlers by
// name, lets a caller act as Dart (call a method, listen to and cancel an event channel) and keeps
// what Java sent to Dart, per channel, for that caller to read.
package messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import channel.reply.ChannelResultSink;
public final class Messenger {
    public final Map<String, ChannelEndpoint.Handler> methodHandlers = new HashMap<>();
    public final Map<String, StreamHandler> streamHandlers = new HashMap<>();
    /** Method calls as CallContexts, events as their payloads, in the order sent. */
    public final Map<String, List<Object>> sentToDart = new HashMap<>();

    /**
     * Only records the message; nothing is delivered or answered, unlike a messenger bound to a
     * running engine.
     */
    public void sendToDart(String channel, Object message) {
        sentToDart.computeIfAbsent(channel, name -> new ArrayList<>()).add(message);
    }

    public List<Object> sent(String channel) {
        return sentToDart.getOrDefault(channel, new ArrayList<>());
    }

    public void callFromDart(String channel, CallContext call, ChannelResultSink reply) {
        ChannelEndpoint.Handler handler = methodHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No method handler on " + channel);
        }
        handler.onMethodCall(call, reply);
    }

    public void listenFromDart(String channel) {
        StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No stream handler on " + channel);
        }
        handler.onListen(event -> sendToDart(channel, event));
    }

    public void cancelFromDart(String channel) {
        streamHandlers.get(channel).onCancel();
    }

    public void clear() {
        methodHandlers.clear();
        streamHandlers.clear();
    }
}
