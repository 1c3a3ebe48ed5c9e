// A plain stand-in for the Unity engine's player activity: it only hosts an empty player view so
// that the project's activity can run. It holds only the members the project's code uses.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unity's activity also passes lifecycle and input events to its view.
 */
public class UnityPlayerActivity extends Activity {

    /** The player view, set as the content view. */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
