/*
 * Shows the puzzle chosen in SelectPuzzleActivity, read from the shared llistaPuzzles object, with
 * its image, name and piece count. It offers either Play or Continue and Restart, depending on
 * whether the puzzle has recorded time. Each choice sets the shared restart flag, records the
 * puzzle id as the last one selected and opens InGameActivity, which reads this state.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.model.PuzzleHdr;
import com.cyrolia.jigsaw.puzzle.game.free.app.utils.ImageUtilities;

public class StartPuzzleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.screen_startpuzzle);
		
		ImageButton backButton = findViewById(R.id.startpuzzle_BackButtonId);
		ImageView puzzleImgView = findViewById(R.id.startpuzzle_ImageViewId);
		final TextView puzzleTitleTextView = findViewById(R.id.startpuzzle_PuzzleTitleId);		
		Button playButton = findViewById(R.id.startpuzzle_PlayButtonId);		
		Button continueButton = findViewById(R.id.startpuzzle_ContinueButtonId);		
		Button restartButton = findViewById(R.id.startpuzzle_RestartButtonId);		
		TextView piecesTextView = findViewById(R.id.startpuzzle_PiecesTextId);		

		final PuzzleHdr puzzleSelected=GameClass.getInstance().llistaPuzzles.selectedPuzzle;
		   		 
	
		// The image is resolved by its drawable name from imgFile and decoded down-sampled against
		// a 320×480 target to limit memory use.
		Bitmap imageBitmap=ImageUtilities.decodeSampledBitmapFromResource(getApplicationContext().getResources(), getApplicationContext().getResources().getIdentifier(puzzleSelected.imgFile, "drawable", getApplicationContext().getPackageName()), 320, 480);
		
		puzzleImgView.setImageBitmap(imageBitmap);		
		puzzleTitleTextView.setText(puzzleSelected.name);
		// Pieces: (difficulty + 2) * 6 * (difficulty + 2)
		piecesTextView.setText(String.format(getApplicationContext().getResources().getString(R.string.pieces), (GameClass.getInstance().llistaPuzzles.selectedDificulty + 2) * 6 * (GameClass.getInstance().llistaPuzzles.selectedDificulty + 2)));		

		// A nonzero tempsActual shows Continue and Restart in place of Play; the hidden buttons
		// stay INVISIBLE, so they still hold their place in the layout.
		if(puzzleSelected.tempsActual!=0){
			playButton.setVisibility(View.INVISIBLE);
			continueButton.setVisibility(View.VISIBLE);
			restartButton.setVisibility(View.VISIBLE);
		}else{
			playButton.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.INVISIBLE);
			restartButton.setVisibility(View.INVISIBLE);
		}
		
		
		backButton.setOnClickListener(new View.OnClickListener() {
        	
	    	public void onClick(View v) {   
	    		finish();
	    	}
		});
		
		playButton.setOnClickListener(new View.OnClickListener() {
        	
	    	public void onClick(View v) {   

				// Play and Continue run the same steps; only Restart sets the flag to true.
				GameClass.getInstance().llistaPuzzles.restart=false;
				GameClass.getInstance().preferences.lastSelectedPuzzleId=puzzleSelected.idPuzzle;

				Intent playIntent =new Intent(StartPuzzleActivity.this, InGameActivity.class);
				StartPuzzleActivity.this.startActivity(playIntent);	

	    	}
		});
		continueButton.setOnClickListener(new View.OnClickListener() {
        	
	    	public void onClick(View v) {   


				GameClass.getInstance().llistaPuzzles.restart=false;
				GameClass.getInstance().preferences.lastSelectedPuzzleId=puzzleSelected.idPuzzle;

				Intent playIntent =new Intent(StartPuzzleActivity.this, InGameActivity.class);
				StartPuzzleActivity.this.startActivity(playIntent);	

	    	}
		});
		restartButton.setOnClickListener(new View.OnClickListener() {
        	
	    	public void onClick(View v) {   


				// A true restart flag tells the game screen to start this puzzle over rather than
				// continue it.
				GameClass.getInstance().llistaPuzzles.restart=true;
				GameClass.getInstance().preferences.lastSelectedPuzzleId=puzzleSelected.idPuzzle;

				Intent playIntent =new Intent(StartPuzzleActivity.this, InGameActivity.class);
				StartPuzzleActivity.this.startActivity(playIntent);	

	    	}
		});
	}
	

}
