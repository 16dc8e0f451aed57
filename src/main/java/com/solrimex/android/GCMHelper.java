package com.solrimex.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solrimex.iama.IamaApplication;
import com.solrimex.iama.RedditSyncAdapter;
import com.solrimex.requests.RedditRetrofit;
import com.solrimex.requests.RedditRetrofitFactory;
import com.solrimex.requests.UriTools;

import java.io.IOException;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class helps with checking for and registering for GCM services
 */
public class GCMHelper {

  /**
   * Tag used on log messages.
   */
  private static final String TAG = "GCMHelper";

  /**
   * GCM sender ID (project number).
   */
  private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

  private static final String PREF_FILE_NAME = "com.solrimex.android.GCM";
  private static final String PROPERTY_REGISTRATION_ID = "registration_id";
  private static final String PROPERTY_REG_ID_APP_VERSION = "app_version";
  private static final String PROPERTY_REGISTRATION_VERIFIED = "registration_verified";

  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

  /**
   * Check the device to make sure it has the Google Play Services APK. If
   * it does not, display a dialog that allows users to download the APK
   * from the Google Play Store or enable it in the device's system
   * settings.
   */
  public static boolean checkPlayServicesPrompt(Activity activity) {
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
            PLAY_SERVICES_RESOLUTION_REQUEST).show();
      } else {
        Log.i(TAG, "This device is not supported.");
      }
      return false;
    }
    return true;
  }

  /**
   * Check the device to make sure it has the Google Play Services APK, or
   * that the problem is user-recoverable. Does not show a dialog.
   */
  public static boolean checkPlayServicesRecoverable(Context context) {
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    return ((resultCode == ConnectionResult.SUCCESS) ||
        GooglePlayServicesUtil.isUserRecoverableError(resultCode));
  }

  /**
   * Check the device to make sure it has the Google Play Services APK. If
   * it does not, return false, as we can have no notifications.
   */
  public static boolean checkPlayServicesReady(Context context) {
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    return (resultCode == ConnectionResult.SUCCESS);
  }

  /**
   * Return previously stored registration id regardless of which version of
   * the application stored it.
   * <p>
   * This is used when informing the server of the registration ID previously
   * held by this client.
   *
   * @param context The app context we are obtaining the registration ID for
   * @return registration ID, or empty string if there is no existing
   * registration ID.
   */
  public static String getStoredRegistrationId(Context context) {
    final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    return prefs.getString(PROPERTY_REGISTRATION_ID, "");
  }

  /**
   * Gets the current registration ID for application on GCM service.
   * <p>
   * If result is empty, the registration ID is not found or was stored by
   * a different version of the application.
   */
  public static String getRegistrationId(Context context) {
    final String registrationId = getStoredRegistrationId(context);
    if (registrationId.isEmpty()) {
      Log.i(TAG, "No existing registration ID");
      return "";
    }
    // Check if app was updated; if so, it must clear the registration ID
    // since the existing regID is not guaranteed to work with the new
    // app version.
    final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    int registeredVersion = prefs.getInt(PROPERTY_REG_ID_APP_VERSION, Integer.MIN_VALUE);
    int currentVersion = IamaApplication.getCurrentVersion(context);
    if (registeredVersion != currentVersion) {
      Log.i(TAG, "App version changed from " + registeredVersion + " to " + currentVersion);
      return "";
    }
    return registrationId;
  }

  /**
   * We consider ourselves registered if we have a GCM registration ID.
   */
  public static boolean isRegistered(Context context) {
    return !getRegistrationId(context).isEmpty();
  }

  /**
   * Just check if we need to register with GCM, for use by activities.
   */
  public static void registerIfNeeded(final Context context) {
    Log.d(TAG, "registering with GCM if needed");

    if (!isRegistered(context) && checkPlayServicesReady(context)) {
      registerInBackground(context);
    }
  }

  /**
   * Registers the application with GCM servers asynchronously.
   */
  private static void registerInBackground(final Context context) {
    Log.i(TAG, "registering device with GCM");

    final Context appContext = context.getApplicationContext();
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appContext);
        RedditRetrofit reddit = RedditRetrofitFactory.getLoggedOutInstance(appContext);

        try {
          String registrationId = gcm.register(SENDER_ID);
          final String previousRegistrationId = getStoredRegistrationId(appContext);
          if (!previousRegistrationId.isEmpty()) {
            Log.d(TAG, "Found previously stored registration id: " + previousRegistrationId);
          }

          Response res;
          try {
            res = reddit.postGcmRegistrationId(registrationId, previousRegistrationId);
          } catch (RetrofitError error) {
            if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
              Log.i(TAG, "device ID previously registered; nothing to do");
              return registrationId;
            }
            return null;
          }

          if (res == null || !UriTools.responseOk(res)) {
            return null;
          } else {
            Log.i(TAG, "Successfully notified reddit of GCM registrationId");

            return registrationId;
          }
        } catch (IOException ex) {
          Log.d(TAG, "IOException during GCM registration", ex);
          return null;
        }
      }

      @Override
      protected void onPostExecute(String result) {
        if (result != null) {
          SharedPreferences prefs = appContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
          prefs.edit()
              .putString(PROPERTY_REGISTRATION_ID, result)
              .putInt(PROPERTY_REG_ID_APP_VERSION, IamaApplication.getCurrentVersion(appContext))
              .apply();

          RedditSyncAdapter.requestFullSyncNext(appContext);
          RedditSyncAdapter.requestDeviceSettingsSync(appContext);
          RedditSyncAdapter.requestSubscriptionSync(appContext);
        }
      }
    }.execute();
  }

  /**
   * Records whether the GCM registration has been verified with the server.
   * <p/>
   * This is determined by receiving a verification push from the server.
   */
  public static void setRegistrationIdVerified(Context context, boolean verified) {
    final SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    prefs.edit()
        .putBoolean(PROPERTY_REGISTRATION_VERIFIED, verified)
        .apply();
  }
}
