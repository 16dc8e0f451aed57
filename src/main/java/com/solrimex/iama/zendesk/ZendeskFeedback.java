/*
 * Collects user feedback in a dialog and posts it to a Zendesk endpoint. shareFeedback logs an
 * analytics event and shows ZendeskDialog. The dialog's send button is wired to FeedbackSender,
 * which reads the four text fields on the UI thread. FeedbackSender then posts them from an
 * AsyncTask through a Retrofit client and shows a toast with the outcome.
 */
package com.solrimex.iama.zendesk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.solrimex.iama.R;
import com.solrimex.requests.UriTools;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Zendesk feedback form
 *
 * Allows the ability for users to send feedback directly to
 * a zendesk account.
 */
public class ZendeskFeedback {

    public static void shareFeedback(Activity activity) {

        // The event is sent before the dialog is shown, so it is counted even when the user closes
        // the dialog without sending.
        EasyTracker tracker = EasyTracker.getInstance(activity);
        tracker.send(MapBuilder
                .createEvent(activity.getString(R.string.ga_category_profile),
                        activity.getString(R.string.ga_action_feedback),
                        null,
                        null)
                .build());

        // The tag lets the fragment manager find or replace this dialog instance.
        new ZendeskDialog().show(activity.getFragmentManager(), "zendesk_dialog");
    }

    public static class ZendeskDialog extends DialogFragment {
        /**
         * Android recreates fragments through a public no-argument constructor, so this one must
         * stay.
         */
        public ZendeskDialog() {

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = (LayoutInflater)
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null root is passed because the view's parent is the AlertDialog, which adds it
            // through setView.
            View view = inflater.inflate(R.layout.dialog_feedback, null);

            AlertDialog dialog = new AlertDialog.Builder(this.getActivity())
                    .setView(view)
                    .setPositiveButton(R.string.dialog_confirm_send_feedback,
                            new FeedbackSender(view))
                    .create();
            // requestWindowFeature has to be called before the dialog is shown, which is why it is
            // done here rather than later.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            return dialog;
        }
    }

    private static class FeedbackSender implements DialogInterface.OnClickListener {
        private View view;

        public FeedbackSender(View view) {
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Text is copied to plain strings on the UI thread before the background task starts,
            // because views should not be touched from doInBackground.
            final String subjectParam = ((TextView) view.findViewById(R.id.zendesk_subject))
                    .getText()
                    .toString();
            final String descParam = ((TextView) view.findViewById(R.id.zendesk_description))
                    .getText()
                    .toString();
            final String senderParam = ((TextView) view.findViewById(R.id.zendesk_sender))
                    .getText()
                    .toString();
            final String tagsParam = ((TextView) view.findViewById(R.id.zendesk_tags))
                    .getText()
                    .toString();
            new AsyncTask<String, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(String... params) {
                    boolean success = false;
                    // The indices follow the order of the execute arguments: subject, description,
                    // sender, tags.
                    final String subject = params[0];
                    // Every semicolon in the description becomes a comma, so "a;b" is sent as
                    // "a,b".
                    final String description = params[1].replace(";", ",");
                    final String sender = params[2];
                    final String tags = params[3];

                    RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;

                    // A new adapter is built for each send. Its endpoint comes from the
                    // zendesk_api_subdomain string resource.
                    RestAdapter zendeskAdapter = new RestAdapter.Builder()
                                .setLogLevel(logLevel)
                                .setEndpoint(UriTools.endpoint(view.getContext().getString(R.string.zendesk_api_subdomain)))
                                .build();
                    ZendeskRetrofit zendesk = zendeskAdapter.create(ZendeskRetrofit.class);

                    // Success is reported only when postFeedback returns without a RetrofitError.
                    // A RetrofitError is swallowed and reported as failure, and any other
                    // exception is not caught here.
                    try {
                        zendesk.postFeedback(subject, description, sender, tags);
                        success = true;
                    } catch (RetrofitError e) {}
                    return success;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // Show if we successfully send feedback or not
                    String toastString;
                    // onPostExecute runs on the UI thread, so the toast can be shown directly with
                    // the view's context.
                    if (success) {
                        toastString = view.getContext().getString(R.string.toast_feedback_sent);
                    } else {
                        toastString = view.getContext().getString(R.string.toast_feedback_send_failed);
                    }
                    Toast.makeText(view.getContext(), toastString, Toast.LENGTH_SHORT).show();
                }
            }.execute(subjectParam, descParam, senderParam, tagsParam);

        }
    }
}
