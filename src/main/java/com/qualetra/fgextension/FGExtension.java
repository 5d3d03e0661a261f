/*
 * Keeps one shared list of extension objects and forwards lifecycle calls to them by method name
 * through reflection. Objects are registered with addExtension on the instance from getInstance.
 * Each call method fixes a parameter list (none, one Context or one CoronaRuntime) and tries it on
 * every object in the order they were added.
 */
package com.qualetra.fgextension;

import android.content.Context;

import com.ansca.corona.CoronaRuntime;

import java.util.ArrayList;

// Calls a named method on each extension that has it.
public class FGExtension {
    public static String m_senderID;
    private static FGExtension m_instance;
    private final ArrayList<Object> m_extensions = new ArrayList<>();

    /**
     * Created on first use and kept for the life of the process, so all callers share one list;
     * tests reset it by setting m_instance to null.
     */
    public static FGExtension getInstance() {
        if (m_instance == null) {
            m_instance = new FGExtension();
        }
        return m_instance;
    }

    public void addExtension(Object extension) {
        m_extensions.add(extension);
    }

    public void callMethodOnExtensions(String name) {
        callMethod(name, new Class<?>[0]);
    }

    public void callMethodWithApplicationContext(String name, Context context) {
        callMethod(name, new Class<?>[] { Context.class }, context);
    }

    public void callMethodWithRuntime(String name, CoronaRuntime runtime) {
        callMethod(name, new Class<?>[] { CoronaRuntime.class }, runtime);
    }

    private void callMethod(String name, Class<?>[] types, Object... args) {
        for (Object extension : m_extensions) {
            try {
                // getMethod finds only public methods whose parameter types equal types exactly,
                // so a method declared with a subtype such as Activity is not found and is
                // skipped.
                extension.getClass().getMethod(name, types).invoke(extension, args);
            } catch (NoSuchMethodException e) {
                // this extension has no such method
            } catch (Exception e) {
                // invoke wraps whatever the extension throws, so the cause is printed; the loop
                // then goes on, and later extensions still get the call.
                System.out.println("FGExtension: " + name + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }
}
