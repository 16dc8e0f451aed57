/*
 * Tests that call the API layer directly against the test server and check how replies decode into
 * models: listings with paging cursors and HTML self text, comment threads with nested replies,
 * and open questions. They also check that a request made with a stale token fails as invalid and
 * removes that token from AccountManager. Every call goes through await, which turns the Retrofit
 * callback into a plain return value.
 */
package com.solrimex.iama;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.solrimex.android.SafeUrlSpan;
import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.auth.models.Scope;
import com.solrimex.requests.AuthTokenHelper;
import com.solrimex.requests.RedditDao;
import com.solrimex.requests.RedditRetrofit;
import com.solrimex.requests.RedditRetrofitFactory;
import com.solrimex.requests.models.Comment;
import com.solrimex.requests.models.CommentListing;
import com.solrimex.requests.models.Link;
import com.solrimex.requests.models.LinkListing;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The site's replies as the app decodes them, and what a stale token does. */
public class ApiTest extends ServerTestBase {

    /** Waits for the callback and gives its result, or its failure. */
    private static <T> Object await(java.util.function.Consumer<Callback<T>> call) {
        // result stays null until a callback fires. A success whose value is null therefore never
        // ends the wait, and waitFor keeps polling until it gives up.
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.set(t);
            }

            @Override
            public void failure(RetrofitError error) {
                result.set(error);
            }
        });
        waitFor("the reply", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void listingsAndThreadsDecodeWithTheirHtmlAndReplies() {
        LinkListing page = (LinkListing) await((Callback<LinkListing> cb) ->
                RedditDao.getInstance(context()).getSubredditListing("iama", "new", null, 3, null, cb));
        Link newest = page.getData().getChildren().get(0).getData();
        assertEquals("IAmA deep sea volcanologist, AMA!", newest.getTitle());
        assertEquals(3, page.getData().getChildren().size());
        assertEquals("t3_" + page.getData().getChildren().get(2).getData().getId36(), page.getData().getAfter());
        assertTrue(newest.getSelftext_html().toString().startsWith("Hi everyone! I study deep sea volcanoes."));
        // The self text's single link is extracted and wrapped in exactly one SafeUrlSpan.
        assertEquals("https://www.solrimex.com/r/IAmA/wiki/rules", newest.getSelfTextLinks()[0].toString());
        assertEquals(1, newest.getSelftext_html().getSpans(0, newest.getSelftext_html().length(), SafeUrlSpan.class).length);

        // Comment threads are read through the logged-out API instance, so no account or token is
        // involved.
        RedditRetrofit api = RedditRetrofitFactory.getLoggedOutInstance(context());
        CommentListing threads = (CommentListing) await((Callback<CommentListing> cb) ->
                api.getIamaComments("a1", 5, null, cb));
        assertEquals(5, threads.getComments().size());
        // Five threads were asked for, so the cursor t1_q5 continues after the fifth one.
        assertEquals("t1_q5", threads.getAfter());
        Comment question = threads.getComments().get(0).getData();
        assertEquals("What is the hottest lava you have measured?", question.getBody_html().toString());
        Comment answer = question.getReplies().get(0).getData();
        assertEquals("volcano_vera", answer.getAuthor());
        assertEquals("alice", answer.getReplies().get(0).getData().getAuthor());

        CommentListing open = (CommentListing) await((Callback<CommentListing> cb) ->
                api.getUnansweredQuestions("a1", 50, cb));
        assertEquals(2, open.getComments().size());
        // Open questions come back with no replies at all: null, not an empty list.
        assertNull(open.getComments().get(0).getData().getReplies());
    }

    @Test
    public void aStaleTokenFailsAsInvalidAndIsDropped() {
        AccountManager am = AccountManager.get(context());
        Account bob = new Account("bob", RedditAccountAuthenticator.ACCOUNT_TYPE);
        // bob gets no password and only the token "stale", which the server rejects.
        am.addAccountExplicitly(bob, null, null);
        am.setAuthToken(bob, Scope.IDENTITY_READ_VOTE, "stale");
        RedditRetrofit api = RedditRetrofitFactory.getAccountInstance(context(), bob,
                Scope.fromString(Scope.IDENTITY_READ_VOTE));

        Object failure = await((Callback<Void> cb) -> api.postVote("t3_a1", 1, cb));
        assertTrue(AuthTokenHelper.isInvalidTokenError((RetrofitError) failure));
        // After the rejection the cached token is gone, so the next request has to fetch a new
        // one.
        assertNull(am.peekAuthToken(bob, Scope.IDENTITY_READ_VOTE));
    }
}
