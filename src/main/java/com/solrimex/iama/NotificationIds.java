/*
 * Distinct integer ids for the app's notifications; the private constructor prevents instances.
 */
package com.solrimex.iama;

/**
 * Enum of ids for notifications.
 * Keep a list here so they don't collide.
 */
public class NotificationIds {
    public static final int RISING_IAMA = 1;
    public static final int UPCOMING_SUBSCRIPTION = 2;


    private NotificationIds() {
        // Don't allow instances.
    }
}
