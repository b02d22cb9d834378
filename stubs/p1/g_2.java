// Flutter engine stand-in (no Dart runs): the sink of an event channel, which sends one event to Dart.
package p1;

public interface g_2 {
    void a(Object event);
}
