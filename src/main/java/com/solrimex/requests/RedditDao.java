/*
 * Wraps RedditRetrofit as a process-wide singleton that tracks the signed-in account and keeps
 * fetched links in memory. getInstance builds it once, and init and reset replace the Retrofit
 * client when the account changes. Listing, search and recommendation calls store the returned
 * links in a 200-entry LRU map and the static LINK_CACHE before forwarding the result to the
 * caller's callback. getLink answers from the LRU map when it can, and postVote adjusts cached
 * links locally before sending the vote.
 */
package com.solrimex.requests;

import android.accounts.Account;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.LruCache;

import com.solrimex.auth.models.Scope;
import com.solrimex.iama.ActiveAccount;
import com.solrimex.requests.models.Link;
import com.solrimex.requests.models.LinkListing;
import com.solrimex.requests.models.LinkWrapper;
import com.solrimex.requests.models.PostedComment;
import com.solrimex.requests.models.RecommendedLinks;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Does smart things with the Reddit API.
 * Most importantly, we cache some stuff.
 */
public class RedditDao {

    private static final String TAG = "RedditDao";
    /**
     * Replaced by init whenever the account changes. Every request method calls through this
     * field.
     */
    private RedditRetrofit redditRetrofit = null;
    private Account account = null;

    private Context context = null;

    // The max number of links to keep at a time
    // When this is exceed, we start to prune.
    private static final int MAX_LINKS_TO_KEEP = 200;

    /**
     * Holds every link passed through storeLinks, keyed by id36, with no limit applied here.
     * postVote reads it to adjust score and likes.
     */
    public static HashMap<String, Link> LINK_CACHE = new HashMap<>();

    private static RedditDao instance = null;

    // A map of the current links.
    private LruCache<String, Link> linksById = new LruCache<String, Link>(MAX_LINKS_TO_KEEP) {
        // Each entry counts as 1, so the LRU capacity is 200 links, not 200 bytes.
        @Override
        protected int sizeOf(String key, Link value) {
            return 1;
        }
    };

    private RedditDao() {}

    /**
     * Copies only likes and score. A null source leaves the target unchanged.
     */
    public static void dupLink(Link to, Link from) {
        if (from != null) {
            to.setLikes(from.getLikes());
            to.setScore(from.getScore());
        }
    }

    /**
     * The first loop stops as soon as the LRU map holds 200 entries. For example, with 199 cached
     * and 25 new links, only the first new link enters the LRU map. The second loop puts all 25
     * into LINK_CACHE.
     */
    private void storeLinks(LinkListing listing) {
        // Store all the stories.
        List<LinkWrapper> children  = listing.getData().getChildren();
        for (LinkWrapper linkWrapper: children) {
            Link link = linkWrapper.getData();
            linksById.put(link.getId36(), link);
            if (linksById.size() >= MAX_LINKS_TO_KEEP) {
                break;
            }
        }

        // try adding to the full cache
        for (LinkWrapper linkWrapper: children) {
            Link link = linkWrapper.getData();
            LINK_CACHE.put(link.getId36(),link);
        }

    }

    /**
     * Nulling the account and client forces init to build a new client even for the same account.
     * LINK_CACHE is left intact.
     */
    public void reset(Context context, Account account) {
        this.account = null;
        this.redditRetrofit = null;
        this.linksById.evictAll();
        this.init(context, account);
    }

    public void init(Context context) {
        // Uses whichever account ActiveAccount reports for this context, which may be null when no
        // one is signed in.
        this.init(context, ActiveAccount.get(context));
    }

    private void init(Context context, Account account) {
        // The application context is kept so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        if (account == null) {
            // The logged-out client is built only on first use or when moving from an account to
            // no account. Otherwise the current client is reused.
            if (this.account != null || this.redditRetrofit == null) {
                this.account = null;
                this.redditRetrofit = RedditRetrofitFactory.getLoggedOutInstance(context);
            }
        } else {
            // A new client with identity, read and vote scopes is built when the account differs
            // or no client exists yet.
            if (!account.equals(this.account) || this.redditRetrofit == null) {
                this.account = account;
                this.redditRetrofit =
                        RedditRetrofitFactory.getAccountInstance(
                                context,
                                this.account,
                                Scope.fromString(Scope.IDENTITY_READ_VOTE)
                        );
            }
        }
    }

    /**
     * Only the first caller's context initializes the instance. Later calls return it without
     * calling init again.
     */
    public static RedditDao getInstance(Context context) {
        if (instance == null) {
            instance = new RedditDao();
            instance.init(context.getApplicationContext());
        }
        return instance;
    }

    private boolean hasNetworkConnection() {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A cache hit calls success at once with a null Response. A miss fails immediately with a
     * network error when offline, otherwise it fetches the link by its "t3_" fullname.
     */
    public void getLink(final String linkId, final Callback<Link> cb) {
        Link link = linksById.get(linkId);
        if (link != null) {
            cb.success(link, null);
        } else {
            if (!hasNetworkConnection()) {
                cb.failure(RetrofitError.networkError("reddit://link/" + linkId, new IOException("No Internet Connection")));
            } else {
                Log.v(TAG, "Link " + linkId + " not found. Fetching from reddit.");

                redditRetrofit.getLink("t3_" + linkId,
                        new Callback<LinkListing>() {
                            @Override
                            public void success(LinkListing listing, Response response) {
                                List<LinkWrapper> children = listing.getData().getChildren();
                                // An empty listing reports failure instead of success with a null
                                // link.
                                if (children != null && children.size() > 0) {
                                    Link link = children.get(0).getData();
                                    // The link is cached under the requested id, not the id36
                                    // reported by the response.
                                    linksById.put(linkId, link);
                                    cb.success(link, response);
                                } else {
                                    cb.failure(RetrofitError.unexpectedError("Link not found", null));
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                cb.failure(error);
                            }
                        });
            }
        }
    }

    public void invalidateCachedLink(String linkId) {
        linksById.remove(linkId);
    }

    /**
     * Only non-null options are sent. For example, timeSpan "week" and limit 25 produce t=week and
     * limit=25, with no after key.
     */
    public void getSubredditListing(String subreddit, String sort, final String timeSpan, Integer limit, final String after, final Callback<LinkListing> cb) {
        final Map<String, String> options = new HashMap<>();
        if (timeSpan != null) {
            options.put("t", timeSpan);
        }
        if (limit != null) {
            options.put("limit", limit.toString());
        }
        // The after is used for the pagination
        if (after != null) {
            options.put("after", after);
        }
        redditRetrofit.getSubredditListing(subreddit, sort,
                options,
                new Callback<LinkListing>() {
                    @Override
                    public void success(LinkListing listing, Response response) {
                        storeLinks(listing);
                        cb.success(listing, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        cb.failure(error);
                    }
                }
        );
    }

    public void search(String query, Map<String, String> options, final Callback<LinkListing> cb) {
        // The subreddit is fixed to IAMA. Callers supply only the query and the extra options.
        redditRetrofit.searchSubreddit("IAMA", query, options,
                new Callback<LinkListing>() {
                    @Override
                    public void success(LinkListing listing, Response response) {
                        storeLinks(listing);
                        cb.success(listing, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        cb.failure(error);
                    }
                }
        );
    }

    public void getRelatedLinks(String linkId, final Callback<RecommendedLinks> cb) {
        redditRetrofit.getIAMARecommendations(linkId, new Callback<RecommendedLinks>() {
            @Override
            public void success(RecommendedLinks recommendedLinks, Response response) {
                // The recommended links arrive as a LinkListing and are stored like any other
                // listing.
                storeLinks(recommendedLinks.getRecommended_links());
                cb.success(recommendedLinks, response);
            }

            @Override
            public void failure(RetrofitError error) {
                cb.failure(error);
            }
        });

    }

    /**
     * Updates cached links before sending the vote, so the UI can reflect it at once. When
     * thingFullname is null, nothing is sent and cb is never called.
     */
    public void postVote(final String thingFullname, final Integer direction, final Callback<Void> cb) {
        if (thingFullname != null) {
            if (thingFullname.startsWith("t3_")) {
                // LINK_CACHE is keyed by id36, so the "t3_" prefix is stripped before the lookup.
                final Link link = LINK_CACHE.get(thingFullname.replaceFirst("t3_",""));
                if (link != null) {
                    Boolean likes = link.getLikes();
                    Integer score = link.getScore();
                    // A missing score is treated as 0 before it is adjusted.
                    if (score == null) {
                        score = 0;
                    }
                    // Worked examples: score 10 with no prior vote and direction 1 gives 11. Score
                    // 10 with an upvote and direction 0 gives 9. Score 10 with a prior vote and
                    // direction -1 gives 8.
                    switch (direction) {
                        case -1:
                            link.setScore(likes == null ? score - 1 : score - 2);
                            break;
                        case 0:
                            link.setScore(likes == null ? score : likes ? score - 1 : score + 1);
                            break;
                        case 1:
                            link.setScore(likes == null ? score + 1 : score + 2);
                            break;
                    }
                    // Likes is three-state: null means no vote, true an upvote and false a
                    // downvote.
                    if (direction == 0) {
                        link.setLikes(null);
                    } else {
                        link.setLikes(direction == 1);
                    }
                }

                final String linkId = thingFullname.replaceFirst("t3_", "");
                // For the LRU entry, only likes is set here. Its score is not adjusted.
                final Link storedLink = linksById.get(linkId);
                if (storedLink != null) {
                    if (direction == 0) {
                        storedLink.setLikes(null);
                    } else {
                        storedLink.setLikes(direction == 1);
                    }
                }
            }

            // The vote is sent whether or not a cached link was found, and the result goes
            // straight to cb.
            redditRetrofit.postVote(thingFullname, direction, new Callback<Void>() {
                @Override
                public void success(Void aVoid, Response response) {

                    cb.success(aVoid, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    cb.failure(error);
                }
            });
        }
    }

    public void postReport(String thingFullName, Callback<Void> callback) {
        redditRetrofit.postReport(thingFullName, callback);
    }

    public void postRequestPromo(final int qty, Callback<LinkListing> callback) {
        // The app's package name is sent with the requested quantity.
        String qualifiedName = context.getApplicationContext().getPackageName();
        redditRetrofit.postRequestPromo(qualifiedName, qty, callback);
    }

    public void postDeleteComment(String thingFullName, Callback<Response> callback) {
        redditRetrofit.postDeleteComment(thingFullName, callback);
    }

    public void postEditComment(String thingFullName, String text, Callback<PostedComment> callback) {
        // The literal "json" is passed ahead of the new text and the fullname.
        redditRetrofit.postEditComment("json", text, thingFullName, callback);
    }
}
