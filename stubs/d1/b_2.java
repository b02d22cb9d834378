// Flutter engine stand-in (no Dart runs): an event channel on a messenger (made with a messenger
// and a name), and the injector (y()) that holds the engine loader (f).
package d1;

import messaging.Messenger;
import p1.h_2;

public final class b_2 {
    private static b_2 injector;

    public final Messenger messenger;
    public final String name;
    public final j1.d_2 f;

    public b_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
        this.f = null;
    }

    private b_2() {
        this.messenger = null;
        this.name = null;
        this.f = new j1.d_2();
    }

    public static synchronized b_2 y() {
        if (injector == null) {
            injector = new b_2();
        }
        return injector;
    }

    public void D(h_2 handler) {
        messenger.streamHandlers.put(name, handler);
    }
}
