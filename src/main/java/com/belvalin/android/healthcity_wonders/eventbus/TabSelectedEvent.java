/*
 * Carries one tab index in a public mutable field, so receivers can read it or change it.
 */
package com.belvalin.android.healthcity_wonders.eventbus;

/**
 * Posted on the activity's bus when a bottom tab is selected again.
 */
public class TabSelectedEvent {
    public int position;

    public TabSelectedEvent(int position) {
        this.position = position;
    }
}
