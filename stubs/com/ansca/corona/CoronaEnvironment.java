// Stand-in for the Corona engine's CoronaEnvironment.
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CoronaEnvironment {
    static List<CoronaRuntimeListener> s_listeners = new ArrayList<>();
    static CoronaActivity s_activity;

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        s_listeners.add(listener);
    }

    public static CoronaActivity getCoronaActivity() {
        return s_activity;
    }

    public static Context getApplicationContext() {
        // Throws NullPointerException when no activity exists, whereas Corona returns the
        // application context regardless.
        return s_activity.getApplicationContext();
    }
}
