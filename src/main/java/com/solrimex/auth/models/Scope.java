package com.solrimex.auth.models;

/**
 * Reddit operations may be grouped into subcategories, which correspond to specific permissions
 * required by a token. This class represents one or more of these scopes.
 */
public class Scope {
    public static final String IDENTITY = "identity";
    public static final String IDENTITY_READ_VOTE =
            IDENTITY + ",read,vote,report,submit,edit";

    private static final Scope NULL_SCOPE = new Scope(IDENTITY);
    private String[] mScopes;
    private String[] mSubreddits;

    public static Scope fromString(String scopeString) {
        if (scopeString == null)
            return NULL_SCOPE;

        String[] subreddits = null;
        if (scopeString.contains(":")) {
            String[] someParts = scopeString.split(":");
            subreddits = someParts[0].split("\\+");
            scopeString = someParts[1];
        }

        String[] scopes = scopeString.split(",");
        return new Scope(subreddits, scopes);
    }

    public Scope(String... scopes) {
        this(null, scopes);
    }

    public Scope(String[] subreddits, String[] scopes) {
        if (scopes == null) {
            throw new NullPointerException("scopes cannot be null");
        }

        mScopes = scopes;
        mSubreddits = subreddits;
    }

    @Override
    public String toString() {
        StringBuilder scope = new StringBuilder();
        String delimeter = "";
        if (mSubreddits != null) {
            for (String subreddit : mSubreddits) {
                scope.append(delimeter).append(subreddit);

                // reddit separates subreddits with +
                delimeter = "+";
            }

            // reddit separates reddits from scopes with :
            delimeter = ":";
        }

        for (String scopeElement : mScopes) {
            scope.append(delimeter).append(scopeElement);

            // reddit separates scopes with ,
            delimeter = ",";
        }

        return scope.toString();
    }
}
