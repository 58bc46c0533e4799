/*
 * Stand-in for the Dailymotion player SDK (not served): the player asked for full screen.
 */
package com.dailymotion.android.player.sdk.events;

public class FullScreenToggleRequestedEvent extends PlayerEvent {
    public static final String NAME = "fullscreen_toggle_requested";
}
