package com.ralnomex.justiceleague_google;

import com.unity3d.player.UnityPlayerActivity;

/** The game's Unity player activity, on which JLAActivity opens. */
public class FenvorixUnityPlayerActivity extends UnityPlayerActivity
{
}
