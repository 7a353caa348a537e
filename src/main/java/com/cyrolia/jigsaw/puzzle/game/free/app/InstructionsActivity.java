/*
 * Shows the instructions string resource as text, with a Back button that finishes the activity.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class InstructionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_instructions);

		final TextView textView = findViewById(R.id.instructions_TextViewId);		
		Button button1 = findViewById(R.id.options_BackButtonId);		
		
		CharSequence texte=getApplicationContext().getText(R.string.instructions_text);
		// Every literal "SPACE" in the resource becomes the platform line separator; the pattern
		// has no regex metacharacters, so replaceAll matches it as plain text.
		textView.setText((""+texte).replaceAll("SPACE", System.getProperty("line.separator")));	
		
		button1.setOnClickListener(new View.OnClickListener() {
	        	
	    	public void onClick(View v) {   
	    		finish();
	    	}
		});
	}

	
}
