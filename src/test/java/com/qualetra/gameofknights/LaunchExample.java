/*
 * Launches the game by hand to show how notifications reach Lua. The first launch carries the
 * alert from system property alert, if it is set. The Lua chunk prints the launch args and then
 * prints every notification event. Pausing, delivering an intent built from alert2 and resuming
 * stands in for tapping a second notification while the game is in the background.
 */
package com.qualetra.gameofknights;

import android.content.Intent;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Opens the game as -Dalert's notification would, then taps -Dalert2's.
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    private static Intent tapped(String property) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class);
        // Without the property the intent has no alert extra, so it stands for a plain launch of
        // the game.
        return System.getProperty(property) == null ? intent : intent.putExtra("alert", System.getProperty(property));
    }

    @Test
    public void launch() {
        var game = Robolectric.buildActivity(CoronaActivity.class, tapped("alert")).setup();
        game.get().getRuntimeTaskDispatcher().send(runtime -> {
            LuaState luaState = runtime.getLuaState();
            // args and ... makes the print show nil when there are no launch args.
            luaState.load("local args = getAndroidLaunchArgs() print('getAndroidLaunchArgs():', args and args.notification.alert) " +
                    "Runtime:addEventListener('notification', function(e) print('notification event:', e.applicationState, e.alert) end)", "example");
            luaState.call(0, 0);
        });
        // newIntent comes between pause and resume, so the app handles alert2 when it resumes.
        game.pause().newIntent(tapped("alert2")).resume().destroy();
    }
}
