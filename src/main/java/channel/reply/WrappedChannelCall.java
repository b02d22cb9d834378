/*
 * Adapts a CallContext to the common request interface, taking the method name from its target and
 * arguments from its argument lookup. Results reported to the sink go to a PendingResultSink built
 * around the supplied PendingResult, so the handler's success or error reaches that callback
 * rather than a stored reply.
 */
package channel.reply;

import java.util.Map;

import org.json.JSONObject;

import callback.PendingResult;

import messaging.CallContext;

import request.RequestBase;

public final class WrappedChannelCall extends RequestBase {
    public final CallContext call;
    public final PendingResultSink resultSink;

    public WrappedChannelCall(CallContext call, PendingResult onResult) {
        this.call = call;
        // The sink is created once here and returned by every getResultSink call, so all reports
        // for this call reach the same PendingResult.
        this.resultSink = new PendingResultSink(onResult);
    }

    @Override
    public final ChannelResultSink getResultSink() {
        return this.resultSink;
    }

    @Override
    public final boolean hasTransactionId() {
        // A null payload means no transaction id. Any other payload type than a Map or a JSONObject
        // throws ClassCastException.
        Object obj = this.call.payload;
        if (obj == null) {
            return false;
        }
        if (obj instanceof Map) {
            return ((Map) obj).containsKey("transactionId");
        } else if (obj instanceof JSONObject) {
            return ((JSONObject) obj).has("transactionId");
        } else {
            throw new ClassCastException();
        }
    }

    @Override
    public final Object getArgument(String key) {
        // Argument lookup is delegated entirely to CallContext.
        return this.call.argument(key);
    }

    @Override
    public final String getMethodName() {
        // The target is cast to String, so a non-String target throws ClassCastException.
        return (String) this.call.target;
    }
}
