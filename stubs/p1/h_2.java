// Flutter engine stand-in (no Dart runs): an event channel's handler, told when Dart listens (b) and cancels.
package p1;

public interface h_2 {
    void b(g_2 sink);

    void onCancel();
}
