// A plain stand-in for the Unity engine's player view, used by the stand-in for the Unity engine's
// player activity. It is an empty FrameLayout and holds only the members the project's code uses.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    /**
     * Renders nothing; Unity's player view runs the engine.
     */
    public UnityPlayer(Context context) {
        super(context);
    }
}
