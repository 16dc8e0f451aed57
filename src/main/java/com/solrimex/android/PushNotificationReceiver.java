/*
 * Receives GCM broadcasts, points each intent at PushNotificationHandlerService and starts that
 * service while holding a wake lock, which the service releases when it finishes.
 */
package com.solrimex.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Broadcast receiver for GCM intents that wakes up a background service to
 * handle them.
 */

public class PushNotificationReceiver extends WakefulBroadcastReceiver {

  private final static String TAG = "PushNotificationReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i(TAG, "Received push notification");
    ComponentName comp = new ComponentName(
        context.getPackageName(), PushNotificationHandlerService.class.getName());
    // Setting the component turns the broadcast intent into an explicit intent for the handler
    // service in this package.
    intent.setComponent(comp);

    Log.i(TAG, "Starting notification handler service");
    startWakefulService(context, intent);
    setResultCode(Activity.RESULT_OK);
  }
}
