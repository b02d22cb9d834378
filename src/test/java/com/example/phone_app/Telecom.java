/*
 * Acts as the system telecom side for tests. It binds DialerInCallService and passes it, through
 * IInCallService, a proxy adapter that logs each request as its method name followed by its
 * arguments. It then pushes calls and audio states in through the same binder. After every push it
 * idles the main looper, so the app has handled the change before the test asserts.
 */
package com.example.phone_app;

import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;
import com.example.phone_app.telephony.DialerInCallService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Plays telecom in tests: binds the in-call service as telecom does and keeps what the app asks of it. */
final class Telecom {
    final List<String> requests = new ArrayList<>();
    /**
     * setupService creates the service, and onBind then hands out the binder that telecom would
     * use.
     */
    final DialerInCallService service = Robolectric.setupService(DialerInCallService.class);
    final IInCallService binder =
            IInCallService.Stub.asInterface(service.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
    private final List<String> added = new ArrayList<>();

    Telecom() throws RemoteException {
        binder.setInCallAdapter((IInCallAdapter) Proxy.newProxyInstance(IInCallAdapter.class.getClassLoader(),
                new Class<?>[] {IInCallAdapter.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        // equals and hashCode are answered by identity, so the service can compare
                        // or store the adapter.
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    StringBuilder request = new StringBuilder(method.getName());
                    // Methods with no parameters pass a null args array. Each argument is appended
                    // as its string, so a null shows as "null", as in "rejectCall c1 false null".
                    for (Object arg : args == null ? new Object[0] : args) {
                        request.append(' ').append(arg);
                    }
                    requests.add(request.toString());
                    return null;
                }));
    }

    /** Adds the call, or updates it once added, in the given telecom state. */
    void call(String id, int state, String number) throws RemoteException {
        ParcelableCall call = new ParcelableCall.ParcelableCallBuilder().setId(id).setState(state)
                .setHandle(number == null ? null : Uri.fromParts("tel", number, null))
                .setChildCallIds(new ArrayList<>()).setConferenceableCallIds(new ArrayList<>())
                .createParcelableCall();
        // The first call with an id goes through addCall, and later calls with it go through
        // updateCall, as telecom reports a known call.
        if (added.contains(id)) {
            binder.updateCall(call);
        } else {
            added.add(id);
            binder.addCall(call);
        }
        AppTest.idle();
    }

    void audio(boolean muted, int route) throws RemoteException {
        // Routes 1 and 8 give a supported mask of 9, so the app can offer earpiece and speaker.
        binder.onCallAudioStateChanged(new CallAudioState(muted, route,
                CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER));
        AppTest.idle();
    }
}
