/*
 * Tracks which reddit account is active by saving its name in the app preferences and matching
 * that name against the AccountManager accounts of the reddit type, with an anonymous account as
 * the fallback. setUser is the single switching point: it saves the name, resets RedditDao for the
 * account, refreshes the analytics user status and then notifies the registered listeners. get,
 * isAnonymous and removeUser can all lead into setUser, so reading the active account may itself
 * switch accounts and fire listeners. removeUser deletes the account from the system on a
 * background thread and goes anonymous only if the removal succeeds.
 */
package com.solrimex.iama;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.requests.RedditDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class for dealing with the active reddit account.
 */
public class ActiveAccount {
    public static final String PREF_USERNAME = "com.solrimex.pref.CURRENT_USERNAME";

    public interface ActiveAccountChangeListener {
        public void onAccountChanged(Account newAccount);
    }

    /**
     * The list is shared by every caller, and a synchronized list still needs a manual lock to be
     * iterated safely, which notifyListeners takes.
     */
    private static final List<ActiveAccountChangeListener> accountChangeListeners =
            Collections.synchronizedList(new ArrayList<ActiveAccountChangeListener>());

    public static void registerAccountChangeListener(ActiveAccountChangeListener newListener) {
        accountChangeListeners.add(newListener);
    }

    public static void unregisterAccountChangeListener(ActiveAccountChangeListener listener) {
        accountChangeListeners.remove(listener);
    }

    private static void notifyListeners(Account newAccount) {
        List<ActiveAccountChangeListener> listenersCopy;
        // The copy is taken under the lock and then iterated without it, so a listener can
        // register or unregister inside its callback without a ConcurrentModificationException,
        // and no callback runs while the lock is held.
        synchronized (accountChangeListeners) {
            listenersCopy = new ArrayList<ActiveAccountChangeListener>(accountChangeListeners);
        }

        for (ActiveAccountChangeListener l : listenersCopy) {
            l.onAccountChanged(newAccount);
        }
    }

    /**
     * The saved name of the active reddit account
     *
     * @param c A context
     * @return the saved username, or null if none is saved
     */
    private static String getSavedName(final Context c) {
        return AppPrefs.get(c).getString(PREF_USERNAME, null);
    }

    /**
     * Falls back to anonymous mode when no name is saved or the saved name no longer matches a
     * system account, which saves the new name and notifies listeners as a side effect.
     */
    public static Account get(final Context c) {
        String username = getSavedName(c);
        Account activeAccount;

        if (username == null) {
            activeAccount = setAnonymousMode(c);
        } else {
            activeAccount = byName(c, username);
            if (activeAccount == null) {
                activeAccount = setAnonymousMode(c);
            }
        }

        return activeAccount;
    }

    /**
     * Makes an account active by saving its name in the preferences
     *
     * @param ctx     a context
     * @param account an Account object
     */
    public static void setUser(final Context ctx, final Account account) {
        SharedPreferences.Editor edit = AppPrefs.getEditor(ctx);
        edit.putString(PREF_USERNAME, account.name);
        // commit writes synchronously, so the new name is already saved when
        // updateUserStatusForTracking calls back into get to decide whether the user is anonymous.
        edit.commit();

        RedditDao.getInstance(ctx).reset(ctx, account);
        AnalyticsUtils.updateUserStatusForTracking(ctx);
        notifyListeners(account);
    }

    public static Account setAnonymousMode(final Context ctx) {
        Account anon = RedditAccountAuthenticator.getAnonymousAccount(ctx);
        setUser(ctx, anon);
        return anon;
    }

    /**
     * Removes an account from the system AccountManager
     *
     * @param c
     */
    public static void removeUser(final Context c) {
        // Going through get means a missing or stale account is first replaced by the anonymous
        // one, which the next check then refuses to remove.
        Account userAccount = ActiveAccount.get(c);
        if (userAccount != null && !RedditAccountAuthenticator.isAnonymousAccount(userAccount)) {

            AsyncTask<Account, Void, Boolean> accountRemoveTask = new AsyncTask<Account, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Account... params) {
                    Account a = params[0];
                    boolean success = true;
                    AccountManager am = AccountManager.get(c);
                    assert am != null;
                    @SuppressWarnings("deprecation")
                    AccountManagerFuture<Boolean> future = am.removeAccount(a, null, null);

                    try {
                        // getResult blocks until the AccountManager finishes, which is why the
                        // removal runs in doInBackground and not on the calling thread.
                        success = future.getResult();
                    } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                        success = false;
                    }

                    return success;
                }

                @Override
                protected void onPostExecute(Boolean wasSuccessful) {
                    // onPostExecute runs on the main thread; a failed or cancelled removal leaves
                    // the active account unchanged.
                    if (wasSuccessful) {
                        ActiveAccount.setAnonymousMode(c);
                    }
                }
            };

            accountRemoveTask.execute(userAccount);
        }
    }

    /**
     * Does a linear scan of the reddit-type accounts and returns null when none has exactly this
     * name; name must not be null, because it is the receiver of equals.
     */
    public static Account byName(final Context c, final String name) {
        Account a = null;

        AccountManager am = AccountManager.get(c);
        assert am != null;
        Account[] redditAccounts = am.getAccountsByType(RedditAccountAuthenticator.ACCOUNT_TYPE);
        for (Account account : redditAccounts) {
            if (name.equals(account.name)) {
                a = account;
                break;
            }
        }

        return a;
    }

    /**
     * Calls get, so this check can switch the app to anonymous mode when the saved account has
     * gone.
     */
    public static boolean isAnonymous(final Context c) {
        return RedditAccountAuthenticator.isAnonymousAccount(get(c));
    }
}
