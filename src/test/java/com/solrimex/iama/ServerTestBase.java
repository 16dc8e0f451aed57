package com.solrimex.iama;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.solrimex.android.GCMHelper;
import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.auth.models.Scope;
import com.solrimex.requests.RedditDao;
import com.solrimex.requests.UriTools;
import com.solrimex.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's code against the stand-in server, which starts once and is set back to its seed
 * before each test. The app's own singletons are dropped so that each test starts as a fresh
 * process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(Paths.get("stubs/server/seed.json"));
            server.start(0);
            System.setProperty(UriTools.SERVER_PROPERTY, server.url());
        }
    }

    @Before
    public void resetState() throws Exception {
        // the start registers for push; the server then forgets it, and so does the app
        waitFor("the start's push registration", () -> GCMHelper.isRegistered(context()));
        server.reset();
        context().getSharedPreferences("com.solrimex.android.GCM", 0).edit().clear().commit();
        clear("com.solrimex.requests.RedditDao", "instance");
        clear("com.solrimex.iama.category.CategoryHelper", "instance");
        clear("com.solrimex.iama.ImageHelper", "instance");
        clear("com.solrimex.iama.db.IamaReaderDbHelper", "WRITABLE_INSTANCE");
        clear("com.solrimex.auth.RedditAuthRetrofitFactory", "instance");
        RedditDao.LINK_CACHE.clear();
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Whether a log line under the tag holds the message. */
    protected static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    /** Signs the user in as the sign-in screen leaves them: an account with a token, made active. */
    protected static Account signIn(String name, String password) throws Exception {
        AccountManager am = AccountManager.get(context());
        Account account = new Account(name, RedditAccountAuthenticator.ACCOUNT_TYPE);
        am.addAccountExplicitly(account, password, null);
        Bundle token = new RedditAccountAuthenticator(context())
                .getAuthToken(null, account, Scope.IDENTITY_READ_VOTE, null);
        am.setAuthToken(account, Scope.IDENTITY_READ_VOTE, token.getString(AccountManager.KEY_AUTHTOKEN));
        ActiveAccount.setUser(context(), account);
        return account;
    }

    /**
     * Lets the background tasks queued so far end, then runs what they handed to the main looper.
     * They run one after another, so once a task queued now has run, they all have.
     */
    protected static void finishSerialTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(15, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive on it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
