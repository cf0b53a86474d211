package com.unity3d.player;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the Unity engine's player (the engine can't be had here). UnitySendMessage hands a
 * message to the game's scripts: it is queued, and the scripts' side takes it with poll().
 */
public class UnityPlayer {
	private static final Queue<String[]> messages = new ConcurrentLinkedQueue<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(new String[] { gameObject, method, message });
	}

	/** The oldest message not yet read: { game object, method, message }, or null. */
	public static String[] poll() {
		// Unity's player has no poll; only this stub's queue can be read back.
		return messages.poll();
	}
}
