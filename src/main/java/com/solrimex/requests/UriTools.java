package com.solrimex.requests;

import android.net.Uri;

import java.util.List;

import retrofit.client.Response;

public class UriTools {

    /**
     * The system property that points the app's servers at another one, such as
     * http://127.0.0.1:8089; unset, they stay as written.
     */
    public static final String SERVER_PROPERTY = "solrimex.server";

    /**
     * The given server URL, with the scheme, host and port of the solrimex.server setting when
     * it is set.
     */
    public static String endpoint(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri given = Uri.parse(url);
        Uri to = Uri.parse(server);
        return given.buildUpon().scheme(to.getScheme()).encodedAuthority(to.getEncodedAuthority())
                .build().toString();
    }

    /**
     * The link id in a comments URL such as /r/IAmA/comments/abc12/some_title/, or null.
     */
    public static String extractLinkIdFromCommentsUrl(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int comments = segments.indexOf("comments");
        if (comments < 0 || comments + 1 >= segments.size()) {
            return null;
        }
        return segments.get(comments + 1);
    }

    public static boolean responseOk(Response response) {
        return response.getStatus() >= 200 && response.getStatus() < 300;
    }
}
