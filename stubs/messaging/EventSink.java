// Flutter engine stand-in (no Dart runs): the sink of an event channel, which sends one event to Dart.
package messaging;

/**
 * Flutter's sink also has error and endOfStream.
 */
public interface EventSink {
    void success(Object event);
}
