// Stand-in for JNLua's LuaState: a small Lua stack that hands on to LuaJ.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;

public class LuaState {
    private final Globals m_globals = JsePlatform.standardGlobals();
    private final ArrayList<LuaValue> m_stack = new ArrayList<>();

    private LuaValue pop() {
        return m_stack.remove(m_stack.size() - 1);
    }

    public void load(String chunk, String chunkName) {
        m_stack.add(m_globals.load(chunk, chunkName));
    }

    public void newTable() {
        m_stack.add(new LuaTable());
    }

    public void pushString(String s) {
        m_stack.add(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushInteger(int n) {
        m_stack.add(LuaValue.valueOf(n));
    }

    public void pushNumber(double n) {
        m_stack.add(LuaValue.valueOf(n));
    }

    public void setTable(int index) {
        // Only negative, top-relative indices work here; JNLua also accepts positive absolute
        // ones.
        LuaValue table = m_stack.get(m_stack.size() + index);
        LuaValue value = pop();
        table.set(pop(), value);
    }

    public void call(int nargs, int nresults) {
        LuaValue[] args = new LuaValue[nargs];
        for (int i = nargs - 1; i >= 0; i--) args[i] = pop();
        // nresults is ignored and results are dropped, unlike JNLua, which leaves nresults values.
        pop().invoke(args);
    }
}
