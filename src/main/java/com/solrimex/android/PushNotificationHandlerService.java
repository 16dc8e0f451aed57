/*
 * Handles the GCM intents that PushNotificationReceiver hands over, on a worker thread. It asks
 * GoogleCloudMessaging for the message type, dispatches ordinary messages by which known key the
 * extras hold, and logs deleted-message and send-error notices. It then releases the wake lock the
 * receiver took. An ordinary message either marks the registration as verified, posts a rising-AMA
 * notification, posts an upcoming-AMA notification, or is only logged by its collapse key.
 */
package com.solrimex.android;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solrimex.iama.QA2Activity;
import com.solrimex.iama.upcoming.UpcomingNotification;

public class PushNotificationHandlerService extends IntentService {

  private static final String TAG = "PushHandlerService";

  public static final String GCM_COLLAPSE_KEY = "collapse_key";

  public static final String GCM_VERIFICATION_PING = "reddit.common.verify_gcm";

  public static final String GCM_RISING_IAMA_LINK = "reddit.iama.rising.link_id";
  public static final String GCM_RISING_IAMA_TITLE = "reddit.iama.rising.title";
  public static final String NOTIFICATION_EVENT_RISING_IAMA = "rising_iama";


  public static final String GCM_CALENDAR_IAMA_ID = "reddit.iama.calendar.id";
  public static final String GCM_CALENDAR_IAMA_LINK = "reddit.iama.calendar.link";
  public static final String GCM_CALENDAR_IAMA_TITLE = "reddit.iama.calendar.title";



  public PushNotificationHandlerService() {
    super("PushNotificationHandlerService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Log.i(TAG, "Handling intent");
    Bundle extras = intent.getExtras();

    // GCM issues intents with different message types:
    //  * MESSAGE_TYPE_MESSAGE
    //  * MESSAGE_TYPE_DELETED
    //  * MESSAGE_TYPE_SEND_ERROR
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    final String messageType = gcm.getMessageType(intent);
    final String loggableMessageType = (messageType != null) ? messageType : "(null)";
    Log.i(TAG, "Received GCM message of type:" + loggableMessageType);
    // An intent with empty extras is not dispatched, but the wake lock is still released below.
    if (!extras.isEmpty()) {
      if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
        this.handleMessageReceived(extras);
      else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
        this.handleDeletedMessagesOnServer(extras);
      else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
        this.handleSendError(extras);
    }
    // This runs for every intent, whatever its type, or the wake lock taken by startWakefulService
    // would stay held.
    PushNotificationReceiver.completeWakefulIntent(intent);
  }

  private void handleMessageReceived(Bundle extras) {

    // Keys are checked in this order, so a message that carries both the verification key and a
    // rising link counts only as a verification ping.
    if (extras.containsKey(GCM_VERIFICATION_PING)) {
      Log.i(TAG, "Received verification ping; ignoring");
      GCMHelper.setRegistrationIdVerified(this, true);
    } else if (extras.containsKey(GCM_RISING_IAMA_LINK)) {

      final String linkId = extras.getString(GCM_RISING_IAMA_LINK);
      final String title = extras.getString(GCM_RISING_IAMA_TITLE);
      QA2Activity.notifyRisingIama(this, linkId, title);
    } else if (extras.containsKey(GCM_CALENDAR_IAMA_TITLE)) {
      final String titleId = extras.getString(GCM_CALENDAR_IAMA_LINK);
      final String title = extras.getString(GCM_CALENDAR_IAMA_TITLE);
      final String iamaId = extras.getString(GCM_CALENDAR_IAMA_ID);

      UpcomingNotification.notify(this, iamaId, titleId, title);
    } else {
      final String key = extras.getString(GCM_COLLAPSE_KEY);
      Log.i(TAG, "Received notification with collapse_key: " + key);
    }
  }

  private void handleDeletedMessagesOnServer(Bundle extras) {
    Log.i(TAG, "handling deleted messages: " + extras.toString());
  }

  private void handleSendError(Bundle extras) {
    Log.e(TAG, "MESSAGE_TYPE_SEND_ERROR received with extras: " + extras.toString());
    // The send error also goes to the Crashlytics log, so it shows up with a later crash report.
    Crashlytics.log("GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR broadcast message received" +
        " with extras:" + extras);
  }
}
