package com.cyrolia.jigsaw.puzzle.game.free.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows no layout; onCreate only calls through to Activity.
 */
public class FinishPuzzleActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
	

}
