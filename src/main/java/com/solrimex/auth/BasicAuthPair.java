/*
 * Builds an HTTP Basic Authorization value from a client id and secret once, at construction, and
 * returns it from toString.
 */
package com.solrimex.auth;

import android.util.Base64;

/**
 * Holds a Basic auth header's contents for this client's credentials.
 */
public class BasicAuthPair {

    private final String encoded;

    public BasicAuthPair(String id, String secret) {
        this.encoded = encode(id, secret);
    }

    @Override
    public String toString() {
        return this.encoded;
    }

    private static String encode(String id, String secret) {
        String userPass = id + ":" + secret;
        // getBytes uses the platform default charset; NO_WRAP keeps the Base64 text on one line.
        return "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);
    }

}
