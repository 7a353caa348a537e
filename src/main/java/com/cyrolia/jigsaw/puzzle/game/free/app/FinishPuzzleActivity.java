/*
 * Builds an empty RelativeLayout as the whole content view and passes it, with this activity, to a
 * new ViewFinishPuzzle, which fills it with the finish screen.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.cyrolia.jigsaw.puzzle.game.free.app.views.ViewFinishPuzzle;

/**
 * Shows the finish screen, ViewFinishPuzzle, whose Exit closes this activity.
 */
public class FinishPuzzleActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			RelativeLayout topViewGroup = new RelativeLayout(this);
			setContentView(topViewGroup);
			new ViewFinishPuzzle().entrar(topViewGroup, this);
		}
	

}
