/*
 * Stand-in for GCMRegistrar of Google's retired gcm.jar, which no package registry serves. There is
 * no Google Cloud Messaging server to register with here: register() is recorded and no
 * registration id ever comes back, so getRegistrationId() stays "" as on a device that is not
 * registered yet.
 */
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {
    private static final String TAG = "GCMRegistrar";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void register(Context context, String... senderIds) {
        Log.i(TAG, "register: no GCM server here, " + senderIds.length + " sender id(s) not registered");
    }
}
