// Flutter engine stand-in (no Dart runs): a method call, its target (the method's name) and its
// payload (the arguments).
package messaging;

import java.util.Map;

import org.json.JSONObject;

public final class CallContext {
    public final Object target;
    public final Object payload;

    public CallContext(Object target, Object payload) {
        this.target = target;
        this.payload = payload;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (payload == null) {
            return null;
        }
        if (payload instanceof Map) {
            return (T) ((Map<?, ?>) payload).get(key);
        }
        if (payload instanceof JSONObject) {
            return (T) ((JSONObject) payload).opt(key);
        }
        throw new ClassCastException();
    }
}
