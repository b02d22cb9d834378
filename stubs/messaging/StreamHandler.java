// Flutter engine stand-in (no Dart runs): an event channel's handler, told when Dart listens and cancels.
package messaging;

public interface StreamHandler {
    /**
     * Flutter's handler also receives the arguments.
     */
    void onListen(EventSink sink);

    void onCancel();
}
