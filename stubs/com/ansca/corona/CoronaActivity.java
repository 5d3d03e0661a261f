// Stand-in for the Corona engine's CoronaActivity: drives the runtime's life and its listeners.
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.function.Consumer;

public class CoronaActivity extends Activity {
    private CoronaRuntime m_runtime;
    private boolean m_resumedBefore;

    private static void each(Consumer<CoronaRuntimeListener> call) {
        CoronaEnvironment.s_listeners.forEach(call);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.s_activity = this;
        m_runtime = new CoronaRuntime();
        // Listeners run here on the main thread inside onCreate, whereas Corona calls them from
        // its own runtime thread.
        each(listener -> listener.onLoaded(m_runtime));
        each(listener -> listener.onStarted(m_runtime));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        each(listener -> listener.onSuspended(m_runtime));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_resumedBefore) each(listener -> listener.onResumed(m_runtime));
        m_resumedBefore = true;
    }

    @Override
    protected void onDestroy() {
        each(listener -> listener.onExiting(m_runtime));
        CoronaEnvironment.s_activity = null;
        super.onDestroy();
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return new CoronaRuntimeTaskDispatcher(m_runtime);
    }
}
