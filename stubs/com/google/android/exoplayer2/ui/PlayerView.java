// Stand-in for ExoPlayer 2.x's PlayerView (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/** A plain view holding the player it shows; it draws no video and has no controls. */
public class PlayerView extends FrameLayout {
    private Player player;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        // Only stores it; ExoPlayer's view also attaches its video surface and controls.
        this.player = player;
    }

    public void hideController() {
    }
}
