/*
 * Robolectric tests that drive the sign-in and registration screen, the profile, the settings, the
 * privacy rules pages and the feedback dialog against the test server from ServerTestBase. Each
 * test builds a real activity, clicks its views, and uses waitFor to wait for work that finishes
 * in the background. It then checks the visible UI and also what reached AccountManager, the sync
 * status, the log or the server's records. The small helpers find a page, fill a field or read a
 * field's error, so each test reads like a sequence of user steps.
 */
package com.solrimex.iama;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrimex.android.GCMHelper;
import com.solrimex.android.PrivacyInfoDialog;
import com.solrimex.android.PrivacyRulesActivity;
import com.solrimex.auth.TokenRetriever;
import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.auth.android.RedditAuthActivity;
import com.solrimex.auth.android.RegisterFragment;
import com.solrimex.auth.models.Scope;
import com.solrimex.iama.zendesk.ZendeskFeedback;
import com.solrimex.requests.UriTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12, 13, 15 and 16: the sign-in, profile, settings, rules and feedback screens. */
public class AccountScreensTest extends ServerTestBase {

    /** The sign-in screen as the authenticator asks for it when an account is added. */
    private static RedditAuthActivity signInScreen() throws Exception {
        // Asks the authenticator for a new account the way AccountManager would, so the activity
        // starts from the exact intent the authenticator hands back in KEY_INTENT.
        Bundle add = new RedditAccountAuthenticator(context()).addAccount(null,
                RedditAccountAuthenticator.ACCOUNT_TYPE, Scope.IDENTITY_READ_VOTE, null, null);
        Intent intent = add.getParcelable(AccountManager.KEY_INTENT);
        // setup() runs the full create, start and resume lifecycle, so the pager and its tabs
        // exist when this returns.
        return Robolectric.buildActivity(RedditAuthActivity.class, intent).setup().get();
    }

    /**
     * Picks the page by its content rather than by child index, because ViewPager keeps its
     * children in no fixed position order. A child that holds captcha_image is the register page
     * (position 1), and any other child is the login page (position 0).
     */
    private static View page(RedditAuthActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.login_pager);
        pager.setCurrentItem(position);
        // Setting the item creates pages asynchronously, so this waits until at least position + 1
        // children exist before searching them.
        waitFor("the page", () -> pager.getChildCount() > position);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            boolean register = child.findViewById(R.id.captcha_image) != null;
            if (register == (position == 1)) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * getError returns null while no error is set, so callers can wait for a non-null value to
     * detect validation that runs in the background.
     */
    private static CharSequence error(View page, int id) {
        return ((TextView) page.findViewById(id)).getError();
    }

    @Test
    public void signingInAddsTheAccountAndAWrongPasswordIsShownOnItsField() throws Throwable {
        RedditAuthActivity activity = signInScreen();
        assertEquals("LOG IN", String.valueOf(activity.getActionBar().getTabAt(0).getText()));
        assertEquals("REGISTER", String.valueOf(activity.getActionBar().getTabAt(1).getText()));
        View login = page(activity, 0);

        // Clicking with an empty form fails local validation: the username field gets a
        // required-field error and the form stays visible instead of being swapped for a progress
        // view.
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(context().getString(R.string.error_field_required), String.valueOf(error(login, R.id.username)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.form).getVisibility());

        type(login, R.id.username, "alice");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        // A wrong password is only detected after the server replies, so the error on the password
        // field appears asynchronously.
        waitFor("the error", () -> error(login, R.id.password) != null);
        assertEquals(context().getString(R.string.error_incorrect_password), String.valueOf(error(login, R.id.password)));

        type(login, R.id.password, "correct horse");
        login.findViewById(R.id.sign_in_button).performClick();
        // A successful sign-in finishes the activity with RESULT_OK and stores the password, the
        // session cookie, the modhash and a cached token on the new account.
        waitFor("the sign-in", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AccountManager am = AccountManager.get(context());
        Account alice = ActiveAccount.byName(context(), "alice");
        assertEquals("correct horse", am.getPassword(alice));
        assertTrue(am.getUserData(alice, RedditAccountAuthenticator.KEY_COOKIE).startsWith("reddit_session="));
        assertNotNull(am.getUserData(alice, RedditAccountAuthenticator.KEY_MODHASH));
        // The cached token is mapped back to a user name, which shows the token belongs to alice.
        assertEquals("alice", SignInTest.nameBehind(am.peekAuthToken(alice, Scope.IDENTITY_READ_VOTE)));
    }

    @Test
    public void registrationNeedsTheTermsAndTheCaptcha() throws Throwable {
        RedditAuthActivity activity = signInScreen();
        View register = page(activity, 1);
        // Waits for two things: the server has issued a captcha, and the image view has actually
        // received its drawable.
        waitFor("the captcha", () -> server.captchaShown() != null
                && ((ImageView) register.findViewById(R.id.captcha_image)).getDrawable() != null);
        Button signUp = register.findViewById(R.id.sign_up_button);
        // Sign-up stays disabled until the terms checkbox is ticked.
        assertFalse(signUp.isEnabled());
        ((CheckBox) register.findViewById(R.id.accept_terms_checkbox)).setChecked(true);
        assertTrue(signUp.isEnabled());

        type(register, R.id.username, "newbie");
        type(register, R.id.password, "secret1");
        type(register, R.id.captcha_answer, "NOTIT");
        signUp.performClick();
        waitFor("the captcha error", () -> error(register, R.id.captcha_answer) != null);
        // A wrong answer shows the server's captcha message on the answer field.
        assertEquals("care to try these again?", String.valueOf(error(register, R.id.captcha_answer)));

        register.findViewById(R.id.captcha_try_new).performClick();
        // Read right after the click so the next wait can tell when the server has issued a
        // different captcha.
        String previous = server.captchaShown();
        waitFor("a new captcha", () -> !previous.equals(server.captchaShown()));
        // The string the server issued is also the correct answer, so typing it passes the check.
        type(register, R.id.captcha_answer, server.captchaShown());
        signUp.performClick();
        waitFor("the sign-up", activity::isFinishing);
        Account newbie = ActiveAccount.byName(context(), "newbie");
        assertEquals("newbie", SignInTest.nameBehind(AccountManager.get(context())
                .peekAuthToken(newbie, Scope.IDENTITY_READ_VOTE)));
        // The new account can also get a token with its password through the retriever, which
        // proves the server really registered it.
        assertEquals(TokenRetriever.ErrorCase.ERROR_OK, SignInTest.retriever()
                .getAuthTokenWithPassword("newbie", "secret1", Scope.fromString(Scope.IDENTITY_READ_VOTE)).errorCase);
    }

    @Test
    public void aRegisterPageAddedAgainStillLoadsItsCaptcha() throws Throwable {
        // A RegisterFragment detached while a new captcha is loading, and attached again after the
        // load has ended, must still show an image in its rebuilt view.
        RedditAuthActivity activity = signInScreen();
        View page = page(activity, 1);
        waitFor("the captcha", () -> ((ImageView) page.findViewById(R.id.captcha_image)).getDrawable() != null);
        Fragment register = null;
        // Keeps the last RegisterFragment the fragment manager lists.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof RegisterFragment) {
                register = fragment;
            }
        }
        // the page goes while a new captcha loads, and comes back once it has loaded
        String previous = server.captchaShown();
        page.findViewById(R.id.captcha_try_new).performClick();
        activity.getFragmentManager().beginTransaction().detach(register).commitNow();
        waitFor("the new captcha", () -> !previous.equals(server.captchaShown()));
        // Waits a further 500 ms of wall time so the image load ends while the fragment is still
        // detached.
        long loaded = System.currentTimeMillis() + 500;
        waitFor("the load's end", () -> System.currentTimeMillis() > loaded);
        activity.getFragmentManager().beginTransaction().attach(register).commitNow();
        // Attaching rebuilds the view, so the image is looked up in the new view and not in the
        // old page.
        View again = register.getView();
        waitFor("the captcha again", () -> ((ImageView) again.findViewById(R.id.captcha_image)).getDrawable() != null);
    }

    @Test
    public void theProfileShowsKarmaSignsOutAndSwitchesAccounts() throws Exception {
        signIn("alice", "correct horse");
        Account bob = new Account("bob", RedditAccountAuthenticator.ACCOUNT_TYPE);
        // Adds bob directly with a password and a token taken from the authenticator, so a second
        // signed-in account exists without going through the UI.
        AccountManager.get(context()).addAccountExplicitly(bob, "battery staple", null);
        AccountManager.get(context()).setAuthToken(bob, Scope.IDENTITY_READ_VOTE, new RedditAccountAuthenticator(context())
                .getAuthToken(null, bob, Scope.IDENTITY_READ_VOTE, null).getString(AccountManager.KEY_AUTHTOKEN));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // 1820 for alice and 57 for bob are the karma totals the test server's data produces; the
        // sign-in button is hidden while an account is active.
        waitFor("the karma", () -> "1820".equals(((TextView) profile.findViewById(R.id.karma_total)).getText().toString()));
        assertEquals("alice", ((TextView) profile.findViewById(R.id.profile_username)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.sign_in_button).getVisibility());

        // another account is chosen in the system's account chooser
        shadowOf(profile).clickMenuItem(R.id.action_switch_user);
        // The switch action starts the system account chooser; feeding its result back with bob's
        // name makes the profile switch the active account.
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "bob"));
        waitFor("bob", () -> "bob".equals(ActiveAccount.get(context()).name));
        waitFor("bob's karma", () -> "57".equals(((TextView) profile.findViewById(R.id.karma_total)).getText().toString()));

        // Signing out removes bob from AccountManager, so byName returns null, and the app falls
        // back to the anonymous account and the signed-out layout.
        shadowOf(profile).clickMenuItem(R.id.action_sign_out);
        waitFor("the sign-out", () -> ActiveAccount.isAnonymous(context()));
        assertNull(ActiveAccount.byName(context(), "bob"));
        waitFor("the signed-out profile", () -> profile.findViewById(R.id.sign_in_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theAnonymousAccountPickedInTheChooserShowsTheSignedOutProfile() throws Exception {
        signIn("alice", "correct horse");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        shadowOf(profile).clickMenuItem(R.id.action_switch_user);
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        // the chooser covers the profile, whose result arrives before it resumes
        controller.pause();
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(
                AccountManager.KEY_ACCOUNT_NAME, RedditAccountAuthenticator.getAnonymousAccount(context()).name));
        controller.resume();
        waitFor("the signed-out profile", () -> profile.findViewById(R.id.sign_in_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aProfileWhoseDataCannotBeFetchedTriesOnce() throws Exception {
        signIn("alice", "correct horse");
        // screens left open by other tests redraw for the account first
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowLog.clear();
        // Points every request at a local port with nothing expected to listen, so each sync
        // attempt fails.
        System.setProperty(UriTools.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            Robolectric.buildActivity(ProfileActivity.class).setup();
            waitFor("the failed sync", () -> logged("RedditSyncAdapter", "Skipping user sync"));
            // Drains the remaining background tasks while the bad address is still set, so a late
            // retry cannot reach the real test server and hide a second attempt.
            finishSerialTasks();
        } finally {
            // The finally block restores the test server's address even if a wait fails, so later
            // tests still reach it.
            System.setProperty(UriTools.SERVER_PROPERTY, server.url());
        }
        // Counts the fragment's manual-sync log lines. Exactly one line shows that a failed sync
        // is not retried.
        long tries = ShadowLog.getLogsForTag("ProfileFragment").stream()
                .filter(item -> item.msg.contains("trying manual Sync")).count();
        assertEquals(1, tries);
    }

    @Test
    public void settingsSwitchTrackingAndNotificationsAndOpenTheLicences() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals("Version 1.1.7", String.valueOf(fragment.findPreference("pref_reddit_about").getTitle()));

        ShadowLog.clear();
        ((CheckBoxPreference) fragment.findPreference(AppPrefs.TRACKING_ENABLED)).setChecked(false);
        assertTrue(logged("GoogleAnalytics", "app opt-out true"));
        ((CheckBoxPreference) fragment.findPreference(AppPrefs.TRACKING_ENABLED)).setChecked(true);
        assertTrue(logged("GoogleAnalytics", "app opt-out false"));

        CheckBoxPreference notify = (CheckBoxPreference) fragment.findPreference(AppPrefs.NOTIFY_RISING_IAMA);
        // Switching notifications off and on fires a change both times. The last sync requested
        // for the anonymous account carries the device-settings request type.
        notify.setChecked(false);
        notify.setChecked(true);
        Bundle sync = ShadowContentResolver.getStatus(RedditAccountAuthenticator.getAnonymousAccount(context()),
                RedditSyncAdapter.AUTHORITY).syncExtras;
        assertEquals(RedditSyncAdapter.SYNC_DEVICE_SETTINGS, sync.getInt(RedditSyncAdapter.EXTRA_SYNC_REQUEST_TYPE));
        // Turning notifications on also leads to push registration.
        waitFor("push registration", () -> GCMHelper.isRegistered(context()));

        Preference licences = fragment.findPreference("pref_licenses");
        // Calls the preference's click listener directly, since no preference list is being
        // clicked here.
        licences.getOnPreferenceClickListener().onPreferenceClick(licences);
        Intent open = shadowOf(settings).getNextStartedActivity();
        LicensesActivity shown = Robolectric.buildActivity(LicensesActivity.class, open).setup().get();
        // The licences screen opened from that intent lists Retrofit among its Apache-licensed
        // files.
        assertTrue(((TextView) shown.findViewById(R.id.apache_license_files)).getText().toString().contains("Retrofit"));
    }

    @Test
    public void rulesAndPrivacyPageThroughAndInfoButtonsOpenTheirPopup() {
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.privacy_button).performClick();
        Intent privacy = shadowOf(profile).getNextStartedActivity();
        PrivacyRulesActivity pages = Robolectric.buildActivity(PrivacyRulesActivity.class, privacy).setup().get();
        ViewPager pager = pages.findViewById(R.id.pager);
        // The rules pager has four pages; the last one, at index 3, shows the full privacy text
        // containing the privacy URL.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        waitFor("the last page", () -> pages.findViewById(R.id.full_privacy_popup) != null);
        assertTrue(((TextView) pages.findViewById(R.id.full_privacy_popup)).getText().toString()
                .contains(context().getString(R.string.privacy_url)));

        pager.setCurrentItem(0);
        // Idling lets the pager lay out page 0 before its info button is searched for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View info = findInfoButton(pager.getChildAt(0));
        info.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The popup is a PrivacyInfoDialog registered under the tag "info_dialog", showing the
        // first page's title and explanation.
        DialogFragment popup = (DialogFragment) pages.getFragmentManager().findFragmentByTag("info_dialog");
        assertTrue(popup instanceof PrivacyInfoDialog);
        assertEquals(context().getString(R.string.body_privacyshare1),
                ((TextView) popup.getDialog().findViewById(R.id.image_title)).getText().toString());
        assertEquals(context().getString(R.string.info_privacyshare1),
                ((TextView) popup.getDialog().findViewById(R.id.comment_text)).getText().toString());

        pages.findViewById(R.id.close_button).performClick();
        // The close button finishes the rules activity.
        assertTrue(pages.isFinishing());
    }

    /**
     * Depth-first search that returns the first InfoButton in child order, or null when the tree
     * holds none.
     */
    private static View findInfoButton(View root) {
        if (root instanceof com.solrimex.android.InfoButton) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findInfoButton(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void feedbackReachesTheServiceAndARefusalIsToldToo() {
        // Feedback is sent twice: once with a description, which shows the sent toast, and once
        // with an empty one, which shows the failure toast.
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        for (String description : new String[]{"The list is great.", ""}) {
            profile.findViewById(R.id.share_feedback).performClick();
            // Idling lets the feedback dialog open before ShadowDialog returns it.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.zendesk_subject)).setText("Hello");
            ((TextView) dialog.findViewById(R.id.zendesk_description)).setText(description);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String expected = context().getString(description.isEmpty()
                    ? R.string.toast_feedback_send_failed : R.string.toast_feedback_sent);
            waitFor("the feedback toast", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // Only the first message reaches the server, tagged android_iama, so the empty one adds no
        // record.
        assertEquals(1, server.feedback().size());
        assertEquals("The list is great.", server.feedback().get(0).get("description"));
        assertEquals("android_iama", server.feedback().get(0).get("set_tags"));
    }
}
