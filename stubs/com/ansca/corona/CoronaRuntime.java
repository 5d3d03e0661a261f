// Stand-in for the Corona engine's CoronaRuntime: a Lua state holding the engine's Runtime object.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {
    private final LuaState m_luaState = new LuaState();

    CoronaRuntime() {
        // Only function listeners are called; Corona also accepts a table, calling its method
        // named after the event.
        m_luaState.load("local listeners = {} Runtime = {} " +
                "function Runtime:addEventListener(name, f) listeners[name] = listeners[name] or {} table.insert(listeners[name], f) end " +
                "function Runtime:dispatchEvent(e) for _, f in ipairs(listeners[e.name] or {}) do f(e) end end", "Runtime");
        m_luaState.call(0, 0);
    }

    public LuaState getLuaState() {
        return m_luaState;
    }
}
