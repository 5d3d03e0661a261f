// Stand-in for Google's GCM client library: only what this project calls.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class GCMRegistrar {
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gsf", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device has no Google services");
        }
    }

    public static void checkManifest(Context context) {
        String app = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPermissionInfo(app + ".permission.C2D_MESSAGE", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No permission " + e.getMessage());
        }
        if (pm.queryBroadcastReceivers(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app), 0).isEmpty()) {
            throw new IllegalStateException("No GCM receiver");
        }
    }

    public static String getRegistrationId(Context context) {
        // Returns the stored id without the app-version check by which GCM's library clears a
        // stale id.
        return context.getSharedPreferences("gcm", 0).getString("regId", "");
    }

    public static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences("gcm", 0).edit().putString("regId", regId).apply();
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gsf");
        // Sends only the sender extra; GCM's library also adds an app PendingIntent identifying
        // the caller.
        context.startService(intent.putExtra("sender", String.join(",", senderIds)));
    }
}
