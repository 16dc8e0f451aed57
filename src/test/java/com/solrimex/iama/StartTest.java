/*
 * Checks what IamaApplication.onCreate sets up. After changing preferences, the test calls
 * onCreate again by hand. Log lines cleared and read through ShadowLog, along with the account
 * manager's accounts, serve as the evidence. context(), logged, finishSerialTasks and waitFor come
 * from ServerTestBase.
 */
package com.solrimex.iama;

import android.accounts.AccountManager;

import com.solrimex.android.GCMHelper;
import com.solrimex.auth.android.RedditAccountAuthenticator;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: what the application does when the process starts. */
public class StartTest extends ServerTestBase {

    @Test
    public void theCohortIsTheSundayOfTheInstallWeekWhereverTheWeekStarts() {
        // The install time is faked on the package info so the cohort comes from a known day, a
        // Wednesday. The expected cohort is that week's Sunday, three days earlier.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
                .firstInstallTime = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 12, 0).getTimeInMillis();
        // The stored cohort is cleared first, and the assertion relies on onCreate filling in a
        // missing cohort.
        AppPrefs.setUserCohort(context(), null);
        Locale before = Locale.getDefault();
        // The German locale starts weeks on Monday, so a cohort taken from the locale's first day
        // of the week would give the Monday. The test expects the Sunday whatever the locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            ((IamaApplication) context()).onCreate();
        } finally {
            // The default locale is restored even if onCreate throws, so later tests do not run
            // under German.
            Locale.setDefault(before);
        }
        // The month is written 1-based: Calendar.DECEMBER, whose value is 11, shows as 12.
        assertEquals("2026:12:13", AppPrefs.getUserCohort(context()));
    }

    @Test
    public void theStartSetsUpTheAnonymousAccountAnalyticsAndPush() throws InterruptedException {
        // These checks rely on the application having already started once before the test body
        // runs.
        assertTrue(ActiveAccount.isAnonymous(context()));
        assertEquals(1, AccountManager.get(context()).getAccountsByType(RedditAccountAuthenticator.ACCOUNT_TYPE).length);
        assertNotNull(AppPrefs.getUserCohort(context()));
        assertTrue(logged("GoogleAnalytics", "app opt-out false"));
        assertTrue(logged("Crashlytics", "crash reporting started"));

        // a user who turned tracking and notifications off
        AppPrefs.setTrackingEnabled(context(), false);
        // commit() writes synchronously, so the next onCreate already sees the value.
        AppPrefs.getEditor(context()).putBoolean(AppPrefs.NOTIFY_RISING_IAMA, false).commit();
        // The log is cleared so the checks below see only what the second onCreate writes.
        ShadowLog.clear();
        ((IamaApplication) context()).onCreate();
        assertTrue(logged("GoogleAnalytics", "app opt-out true"));
        assertFalse(logged("Crashlytics", "crash reporting started"));
        // The negative push check comes after finishSerialTasks, so it is not made before work
        // started by onCreate has had the chance to finish.
        finishSerialTasks();
        assertFalse(GCMHelper.isRegistered(context()));
        // A second start does not add another anonymous account.
        assertEquals(1, AccountManager.get(context()).getAccountsByType(RedditAccountAuthenticator.ACCOUNT_TYPE).length);

        AppPrefs.getEditor(context()).putBoolean(AppPrefs.NOTIFY_RISING_IAMA, true).commit();
        ((IamaApplication) context()).onCreate();
        // Registration happens in the background, so the test waits for it instead of asserting at
        // once.
        waitFor("push registration", () -> GCMHelper.isRegistered(context()));
    }
}
