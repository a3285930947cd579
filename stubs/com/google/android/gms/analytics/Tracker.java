/*
 * Stand-in for Google Analytics' Tracker: MainActivity.getTracker keeps one per kind.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
