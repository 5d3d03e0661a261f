// Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher: runs a task at once.
package com.ansca.corona;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime m_runtime;

    CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        m_runtime = runtime;
    }

    public void send(CoronaRuntimeTask task) {
        // Runs the task on the calling thread before returning, whereas Corona queues it for the
        // runtime's thread.
        task.executeUsing(m_runtime);
    }
}
