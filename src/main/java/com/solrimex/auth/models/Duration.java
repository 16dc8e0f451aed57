package com.solrimex.auth.models;

/**
 * Durations for which a reddit token may be issued.
 */
public class Duration {
    public static final String PERMANENT = "permanent";
    public static final String TEMPORARY = "temporary";
}
