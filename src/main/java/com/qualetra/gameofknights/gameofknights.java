/*
 * Android application class that registers the device for GCM push at process start when no
 * registration id is stored. It also hooks a Corona runtime listener and forwards lifecycle events
 * by method name through FGExtension. When the Lua runtime loads, a notification that launched the
 * activity is exposed through the Lua global getAndroidLaunchArgs. On resume, intent extras are
 * forwarded as a Corona event. Both paths replace the activity intent afterwards so the same
 * extras are not handled twice, and start and resume clear all shown notifications.
 */
package com.qualetra.gameofknights;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.qualetra.fgextension.FGExtension;
import com.qualetra.fgextension.FGLibGCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;
import com.naef.jnlua.LuaState;

import java.util.Date;

public class gameofknights extends Application {

    @Override
    public void onCreate() {
        System.out.println("Template.java: onCreate");

        // Register App for notifications
        try {
            // Any exception from these checks or from registering is caught below, so startup
            // continues without push registration.
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            final String regId = GCMRegistrar.getRegistrationId(this);


            // An empty id means no registration is stored yet; a stored id is kept as is.
            if (regId.equals("")) {
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            }
        }
        catch (Exception e) {
            System.out.println("--- !!! --- Register device for GCM failed: " + e.getMessage());
        }


        // Registered in onCreate so the Corona runtime's lifecycle callbacks reach the handler
        // below.
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
        FGExtension.getInstance().callMethodOnExtensions("onCreate");

        // init the application context for the extensions
        FGExtension.getInstance().callMethodWithApplicationContext("initWithApplicationContext", this.getApplicationContext());
    }

  
    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener
    {
        @Override
        public void onLoaded( CoronaRuntime runtime )
        {
            FGExtension.m_senderID = "YOUR_GCM_SENDER_ID";
            System.out.println("Template.java: onLoaded");

            // Extensions get their Lua binding before the launch-args chunk below is loaded and
            // run.
            FGExtension.getInstance().callMethodWithRuntime("initLuaBinding", runtime);

            LuaState myLuaState = runtime.getLuaState();

            // Pushes the compiled chunk onto the stack without running it. The chunk captures its
            // first argument as notification and defines the global getAndroidLaunchArgs, which
            // returns { notification = ... } or nil.
            myLuaState.load( "local notification = ... " +
                    "function getAndroidLaunchArgs() " +
                    "\treturn notification and { notification = notification } or nil " +
                    "end ", "initializeLaunchArgs");

            // Number of arguments passed to the chunk. It stays 0 unless a notification table is
            // built, so Lua then sees notification as nil.
            int numResults = 0;

            CoronaActivity myActivity = CoronaEnvironment.getCoronaActivity();
            if ( myActivity != null )
            {
                Intent myIntent = myActivity.getIntent();
                // Only a launch not made from history whose extras carry an alert is treated as a
                // notification launch; reopening from recents is ignored here.
                if (myIntent != null && (myIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY && myIntent.getExtras() != null && myIntent.getStringExtra("alert") != null) {

                    // Defaults to the current time in whole seconds when the extra is absent.
                    long creationTime = myIntent.getLongExtra( "creationTime", new Date().getTime() / 1000 );

                    System.out.println("Pushing notification to luastate");

                    // Builds the table just above the chunk. Each setTable(-3) stores the key at
                    // -2 and the value at -1 into the table at -3 and pops both, so the table
                    // stays on top.
                    myLuaState.newTable();
                    myLuaState.pushString( "name" );
                    myLuaState.pushString( "notification" );
                    myLuaState.setTable( -3 );
                    myLuaState.pushString( "type" );
                    myLuaState.pushString( "remote" );
                    myLuaState.setTable( -3 );
                    myLuaState.pushString( "sound" );
                    myLuaState.pushString( "default" );
                    myLuaState.setTable( -3 );
                    myLuaState.pushString( "alert" );
                    myLuaState.pushString( myIntent.getStringExtra( "alert" ) );
                    myLuaState.setTable( -3 );
                    myLuaState.pushString( "badge" );
                    myLuaState.pushInteger( 0 );
                    myLuaState.setTable( -3 );
                    myLuaState.pushString( "applicationState" );
                    myLuaState.pushString( "inactive" );
                    myLuaState.setTable( -3 );
                    myLuaState.pushString( "custom" );
                    // Nested custom table: the inner setTable(-3) fills it with creationTime, and
                    // the following one stores it under "custom" in the outer table.
                    myLuaState.newTable();
                    myLuaState.pushString( "creationTime" );
                    myLuaState.pushNumber( creationTime );
                    myLuaState.setTable( -3 );
                    myLuaState.setTable( -3 );
                    numResults = 1;
                }

                // Replacing the intent with a bare one keeps onResumed from dispatching the same
                // extras again.
                myActivity.setIntent( new Intent( CoronaEnvironment.getApplicationContext(), CoronaActivity.class ) );
            }

            // Runs the chunk with the table as its single argument, or with none, expecting no
            // results.
            myLuaState.call( numResults, 0 );
        }

        @Override
        public void onStarted( CoronaRuntime runtime )
        {
            FGExtension.getInstance().callMethodWithRuntime("onStarted", runtime);
            // Clears all of the app's shown notifications once the runtime is running.
            NotificationManager notificationManager = (NotificationManager) CoronaEnvironment.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

        @Override
        public void onSuspended( CoronaRuntime runtime )
        {
            System.out.println("Template.java: onSuspended");
            FGExtension.getInstance().callMethodWithRuntime("onSuspended", runtime);
        }

        @Override
        public void onResumed( CoronaRuntime runtime )
        {
            System.out.println("Template.java: onResumed");

            CoronaActivity myActivity = CoronaEnvironment.getCoronaActivity();
            if ( myActivity != null )
            {
                Intent myIntent = myActivity.getIntent();
                // Same history check as in onLoaded, but any extras are forwarded, not only those
                // with an alert.
                if ( myIntent != null && ( myIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY ) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY && myIntent.getExtras() != null )
                {
                    FGLibGCMBroadcastReceiver.createAndSendCoronaEvent( myIntent, false );
                }

                // Reset for the same reason as in onLoaded, so a later resume does not resend
                // these extras.
                myActivity.setIntent( new Intent( CoronaEnvironment.getApplicationContext(), CoronaActivity.class ) );
            }

            FGExtension.getInstance().callMethodWithRuntime("onResumed", runtime);
            NotificationManager notificationManager = (NotificationManager) CoronaEnvironment.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifications are cleared again on every resume, not just at start.
            notificationManager.cancelAll();
        }

        @Override
        public void onExiting( CoronaRuntime runtime )
        {
            System.out.println("Template.java: onExiting");
            FGExtension.getInstance().callMethodWithRuntime("onExiting", runtime);
        }
    }

}
