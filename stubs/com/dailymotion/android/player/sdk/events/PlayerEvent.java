/*
 * Stand-in for the Dailymotion player SDK (not served): an event sent by the player page.
 */
package com.dailymotion.android.player.sdk.events;

public class PlayerEvent {
}
