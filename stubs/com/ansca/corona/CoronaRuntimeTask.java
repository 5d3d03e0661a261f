// Stand-in for the Corona engine's CoronaRuntimeTask.
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
