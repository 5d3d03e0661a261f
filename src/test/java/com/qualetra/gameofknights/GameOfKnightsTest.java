/*
 * Robolectric tests that check three flows: GCM registration at app start, push delivery as
 * notifications or Lua events, and how extensions follow the app and runtime lifecycle.
 * Robolectric runs the application's onCreate before each test. Static state in CoronaEnvironment
 * and FGExtension outlives a test, so reset clears it by reflection after every test. Lua
 * assertions run through lua(), which needs a live CoronaActivity.
 */
package com.qualetra.gameofknights;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ansca.corona.*;
import com.google.android.gcm.GCMRegistrar;
import com.naef.jnlua.LuaState;
import com.qualetra.fgextension.FGExtension;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GameOfKnightsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @After
    public void reset() {
        // Empties the listener list and drops the activity; m_instance set to null makes the next
        // getInstance start with no extensions.
        ReflectionHelpers.setStaticField(CoronaEnvironment.class, "s_listeners", new ArrayList<>());
        ReflectionHelpers.setStaticField(CoronaEnvironment.class, "s_activity", null);
        ReflectionHelpers.setStaticField(FGExtension.class, "m_instance", null);
    }

    /**
     * The stub dispatcher runs the chunk before returning, so a failing Lua assert throws here and
     * fails the test. With no activity it throws a NullPointerException.
     */
    private static void lua(String chunk) {
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(runtime -> {
            LuaState luaState = runtime.getLuaState();
            luaState.load(chunk, "test");
            luaState.call(0, 0);
        });
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent push(String alert) {
        // A fixed creationTime of 42 makes the time seen in Lua predictable instead of the current
        // clock.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", alert).putExtra("creationTime", 42L);
    }

    @Test
    public void registersOnlyWhenNoIdIsStored() {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        // With the Google services package installed, the second onCreate is expected to register.
        // The automatic onCreate at test start ran without it.
        shadowOf(app.getPackageManager()).installPackage(gsf);
        app.onCreate();
        assertEquals("YOUR_GCM_SENDER_ID", shadowOf(app).getNextStartedService().getStringExtra("sender"));

        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        // A copy carries the error, so the original registration intent stays free of it; after
        // the failure no id is stored, and getRegistrationId gives "".
        broadcast(new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        // putExtra changes the registration intent itself and returns it; once id-1 is stored,
        // another onCreate must start no service.
        broadcast(registration.putExtra("registration_id", "id-1"));
        app.onCreate();
        // getNextStartedService removes what it returns, so the service seen above is gone and
        // null means no new one was started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pushesReachTheGameLaunchedOrRunning() {
        assertNull(shadowOf(app).getNextStartedService()); // no Google services: no registration
        // No activity exists yet, so the push must become a posted notification rather than a Lua
        // event.
        broadcast(push("Attack!"));
        var posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // Launching with the notification's saved intent stands in for the user tapping it.
        var game = Robolectric.buildActivity(CoronaActivity.class, tapped).setup();
        // The launch args must expose the push as inactive, with creationTime 42. The listener
        // then keeps each later event in the global event for the asserts below.
        lua("local n = getAndroidLaunchArgs().notification " +
                "assert(n.alert == 'Attack!' and n.custom.creationTime == 42 and n.applicationState == 'inactive') " +
                "Runtime:addEventListener('notification', function(e) event = e end)");
        // After reading the push, the app is expected to clear the activity's extras and cancel
        // its notifications.
        assertNull(game.get().getIntent().getExtras());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        broadcast(push("Now!"));
        // With the activity running, the receiver dispatches directly, so the event is active.
        lua("assert(event.alert == 'Now!' and event.applicationState == 'active')");
        game.pause();
        // An unrelated notification with id 1 checks that resuming cancels all notifications, not
        // only the push's own.
        notifications.notify(1, new Notification());
        // A new intent delivered while paused stands in for tapping a notification with the game
        // in the background, so the event is inactive.
        game.newIntent(push("Tapped")).resume();
        lua("assert(event.alert == 'Tapped' and event.applicationState == 'inactive')");
        assertNull(game.get().getIntent().getExtras());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        game.destroy();
        // Reopening from history repeats the old tap intent, which must not show its notification
        // again.
        Robolectric.buildActivity(CoronaActivity.class, tapped.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)).setup();
        lua("assert(getAndroidLaunchArgs() == nil)");
    }

    /**
     * Records each lifecycle call; the Context is kept as itself so the expected list can compare
     * it with the application.
     */
    public static class Recorder {
        final List<Object> calls = new ArrayList<>();
        public void onCreate() { calls.add("onCreate"); }
        public void initWithApplicationContext(Context context) { calls.add(context); }
        public void initLuaBinding(CoronaRuntime runtime) { calls.add("initLuaBinding"); }
        public void onStarted(CoronaRuntime runtime) { calls.add("onStarted"); }
        public void onSuspended(CoronaRuntime runtime) { calls.add("onSuspended"); }
        public void onResumed(CoronaRuntime runtime) { calls.add("onResumed"); }
        public void onExiting(CoronaRuntime runtime) { calls.add("onExiting"); }
    }

    /**
     * Added first, so the test shows that its exception does not stop the Recorder after it from
     * being called.
     */
    public static class Broken {
        public void onCreate() { throw new IllegalStateException("broken"); }
    }

    @Test
    public void extensionsFollowTheAppAndTheRuntime() {
        // Clears what the automatic onCreate registered, so the explicit onCreate below is the
        // only one whose listeners forward calls.
        reset();
        var recorder = new Recorder();
        FGExtension.getInstance().addExtension(new Broken());
        FGExtension.getInstance().addExtension(recorder);
        app.onCreate();
        Robolectric.buildActivity(CoronaActivity.class).setup().pause().resume().destroy();
        // The first resume in setup adds nothing, because the stub reports onResumed only after an
        // earlier resume; pause then resume add onSuspended and onResumed.
        assertEquals(List.of("onCreate", app, "initLuaBinding", "onStarted", "onSuspended", "onResumed", "onExiting"), recorder.calls);
    }
}
