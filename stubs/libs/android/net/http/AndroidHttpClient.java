/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android 35 no longer has: an httpclient 4.5
 * client that sends the given User-Agent and keeps the settable parameters callers change. Like
 * the class it stands in for, it may be used from several threads at once.
 */
package android.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreProtocolPNames;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
    public static HttpClient newInstance(String userAgent) {
        DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        return client;
    }
}
