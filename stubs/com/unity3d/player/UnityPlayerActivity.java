package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity (the engine can't be had here): a plain
 * activity in which the game would run.
 */
public class UnityPlayerActivity extends Activity {
}
