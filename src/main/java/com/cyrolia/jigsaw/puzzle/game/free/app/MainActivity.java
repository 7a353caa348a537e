/*
 * Inflates the launcher layout and gives each of its two buttons a click listener that starts one
 * screen; neither listener finishes this activity, so it stays beneath what it opens.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Launcher screen: Play opens SelectPuzzleActivity and Instructions opens InstructionsActivity.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_main);

		// Both lookups depend on setContentView having run first; otherwise they return null and
		// the listener calls below throw.
		Button playButton = findViewById(R.id.main_PlayButtonId);
		Button instructionsButton = findViewById(R.id.main_InstructionsButtonId);

		playButton.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {
	    		startActivity(new Intent(MainActivity.this, SelectPuzzleActivity.class));
	    	}
		});

		instructionsButton.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {
	    		startActivity(new Intent(MainActivity.this, InstructionsActivity.class));
	    	}
		});
	}

}
