/*
 * Adapts a map-based method call to the common request interface: the method name sits under
 * "method" and other values are read by key from the same map. A new ChannelEndpoint is created
 * per request and handed out as its result sink; after the handler has filled it, addSuccessReply
 * or addErrorReply turns its stored values into a reply map appended to the caller's list.
 */
package channel.reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import messaging.ChannelEndpoint;

import request.RequestBase;

public final class MethodCallRequest extends RequestBase {
    public final Map arguments;
    public final ChannelEndpoint response;
    public final boolean suppressReply;

    public MethodCallRequest(Map arguments, boolean suppressReply) {
        this.arguments = arguments;
        this.suppressReply = suppressReply;
        // Each request owns its own endpoint, so results from different calls never share storage.
        this.response = new ChannelEndpoint();
    }

    @Override
    public final boolean isReplySuppressed() {
        return this.suppressReply;
    }

    @Override
    public final ChannelResultSink getResultSink() {
        return this.response;
    }

    @Override
    public final boolean hasTransactionId() {
        return this.arguments.containsKey("transactionId");
    }

    /**
     * Appends one map of the form {"result": value}, using whatever result the endpoint holds at
     * call time; nothing is appended when replies are suppressed.
     */
    public final void addSuccessReply(ArrayList arrayList) {
        if (this.suppressReply) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("result", this.response.result);
        arrayList.add(hashMap);

    }

    /**
     * Builds {"error": {"code", "message", "data"}} from the endpoint's error fields, so it should
     * run only after error has been reported to the sink.
     */
    public final void addErrorReply(ArrayList out) {
        if (this.suppressReply) {
            return;
        }
        HashMap outer = new HashMap();
        HashMap error = new HashMap();
        ChannelEndpoint response = this.response;
        error.put("code", response.errorCode);
        error.put("message", response.errorMessage);
        error.put("data", response.errorData);
        outer.put("error", error);
        out.add(outer);
    }

    @Override
    public final Object getArgument(String key) {
        return this.arguments.get(key);
    }

    @Override
    public final String getMethodName() {
        // A missing "method" key yields null, and a non-String value throws ClassCastException.
        return (String) this.arguments.get("method");
    }
}
