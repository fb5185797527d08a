/*
 * Keeps two static values shared across the app; each constructor call overwrites them for every
 * reader.
 */
package com.obbetia.connect.healthmanager.core.json;

public class InAppReview {

    public static int categoryOpenCount;
    public static long RequestAfterDays;

    public InAppReview(int categoryOpenCount, long requestAfterDays) {
        InAppReview.categoryOpenCount = categoryOpenCount;
        InAppReview.RequestAfterDays = requestAfterDays;
    }
}
