// Flutter engine stand-in (no Dart runs): the options of an engine to start, its entrypoint (b).
package f1;

import android.content.Context;

public final class g_2 {
    public final Context context;
    public g1.a_2 b;

    public g_2(Context context) {
        this.context = context;
    }
}
