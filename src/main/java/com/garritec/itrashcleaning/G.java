package com.garritec.itrashcleaning;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;

public final class G {

	// Current level
	public static byte level = 1;
	// Reference screen width the layout is designed for
	public static float width = 480.0f;
	// Reference screen height the layout is designed for
	public static float height = 320.0f;
	// Horizontal scaling factor
	public static float scaleX = 1.0f;
	// Vertical scaling factor
	public static float scaleY = 1.0f;
	// Relative Layout's Parameters
	public static RelativeLayout.LayoutParams params;
	// Game score
	public static int score = 0;
	// Number of hits
	public static byte hits = 0;
	// Background sound player
	public static MediaPlayer sdBackground;
	// Round number
	public static byte round = 1;
	
	// Creates the looping background player as Main does, for a screen shown before Main has run
	// in this process, as when the system restarts the process on that screen
	public static void loadBackground(Context context) {
		if (G.sdBackground == null) {
			G.sdBackground = MediaPlayer.create(context.getApplicationContext(), R.raw.back);
			G.sdBackground.setLooping(true);
			G.sdBackground.setVolume(1, 1);
		}
	}

	// Scales a horizontal value by scaleX
	public static int getX(float x) {
		// The cast truncates toward zero, e.g. scaleX 1.5 and x 101 give 151.
		return (int) (G.scaleX * x);
	}

	// Scales a vertical value by scaleY
	public static int getY(float y) {
		return (int) (G.scaleY * y);
	}

	// Builds scaled layout params with scaled left and top margins
	public static RelativeLayout.LayoutParams setParams(int width, int height,
			int leftMargin, int topMargin) {
		// The width and height here are the arguments, not the static reference fields. Each call
		// replaces the shared params with a new object.
		G.params = new RelativeLayout.LayoutParams(
				G.getX(width), G.getY(height));
		// Right and bottom margins stay zero.
		G.params.setMargins(G.getX(leftMargin),
				G.getY(topMargin), 0, 0);
		return G.params;
	};

}
