// Stand-in for the Unity engine's host activity: a plain Activity whose lifecycle the game's launcher activity extends.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
