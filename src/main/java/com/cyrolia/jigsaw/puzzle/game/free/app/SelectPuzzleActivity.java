/*
 * Lists the puzzles of the selected collection and lets the user switch among five collections,
 * one per difficulty button. The chosen collection lives in the shared llistaPuzzles object of
 * GameClass, so each button only changes that selection, refreshes the adapter and restyles the
 * buttons through updateButtonsState. Picking a puzzle stores the difficulty and puzzle in the
 * same shared object and opens StartPuzzleActivity, which reads them back. The adapter also raises
 * rate, message and question callbacks, handled here by opening the store, a mail chooser or
 * refreshing the list.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.model.Collection;
import com.cyrolia.jigsaw.puzzle.game.free.app.utils.Listeners;
import com.cyrolia.jigsaw.puzzle.game.free.app.views.utils.PuzzleAdapter;

public class SelectPuzzleActivity extends Activity {
	
	PuzzleAdapter adapter;
	/**
	 * Background of an unselected difficulty button; selectedColor marks the current collection.
	 */
	private final int defaultColor=Color.parseColor("#ffe6dc");
	private final int selectedColor=Color.parseColor("#2EB6D7");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_selectpuzzle);
		
		ImageButton backButton = findViewById(R.id.selectpuzzle_BackButtonId);
		final Button dif1Button = findViewById(R.id.dif1);		
		final Button dif2Button = findViewById(R.id.dif2);		
		final Button dif3Button = findViewById(R.id.dif3);		
		final Button dif4Button = findViewById(R.id.dif4);		
		final Button dif5Button = findViewById(R.id.dif5);		
		RecyclerView puzzleRecycler = findViewById(R.id.selectpuzzle_ListPuzzles);		
				
		GameClass.getInstance().llistaPuzzles.getSelectedCollection();
				
		puzzleRecycler.setHasFixedSize(true);
		puzzleRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
		
		// The adapter reports a tapped row and other user actions through this listener.
		adapter = new PuzzleAdapter(new Listeners.OnSelectPuzzleListener(){

			@Override
			public void onSelect(int position)
			{
				
				Collection collection = GameClass.getInstance().llistaPuzzles.getSelectedCollection();						
				// The difficulty is the collection id read as an integer, so "002" gives 2;
				// StartPuzzleActivity uses it to compute the piece count.
				GameClass.getInstance().llistaPuzzles.selectedDificulty=Integer.parseInt(collection.idCollection);
				// The tapped position indexes the selected collection's puzzle list, so the
				// adapter's rows must follow that list's order.
				GameClass.getInstance().llistaPuzzles.selectedPuzzle=collection.puzzles.get(position);
				
				Intent startIntent =new Intent(SelectPuzzleActivity.this, StartPuzzleActivity.class);
				SelectPuzzleActivity.this.startActivity(startIntent);	

				
			}
				

			@Override
			public void onRate()
			{
				// The market scheme opens the store app directly on this package's page.
				String my_app_url = "market://details?id="+getApplicationContext().getPackageName();
				
	                	Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(my_app_url));
	                	rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
	                	Intent.FLAG_ACTIVITY_NO_HISTORY |
	                	Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	                	// If no app handles the market scheme, the same page is opened through the
	                	// web store address instead.
	                	try {
	                		startActivityForResult(rateIntent, 1);	  
	                		
	                	} catch (ActivityNotFoundException e) {
	                		startActivity(new Intent(Intent.ACTION_VIEW,
	                		Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
	                	}
	                	
	                	// A rating of 5 is logged whenever this callback runs, whichever store
	                	// route was taken.
	                	Answers.getInstance().logRating(new RatingEvent().putRating(5).putContentName("Rating App"));
				
			}
			@Override
			public void onMessage()
			{
				// The message/rfc822 type limits the chooser to mail apps, with recipient, subject
				// and body prefilled.
				Intent intent = new Intent(Intent.ACTION_SEND); 
				intent.setType("message/rfc822"); 
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@studio.example"});
				intent.putExtra(Intent.EXTRA_SUBJECT, "Jigsaw Puzzle Game for Android"); 
				intent.putExtra(Intent.EXTRA_TEXT, getApplicationContext().getResources().getString(R.string.RateMail)); 
				try { 
					SelectPuzzleActivity.this.startActivity(Intent.createChooser(intent, "Send mail...")); 
					} 
				catch (ActivityNotFoundException ex) {
					// A device with no mail app only logs the exception; the user sees nothing.
					Crashlytics.logException(ex);
					}
					
				// A rating of 1 is logged for this path even if no mail app could be opened.
				Answers.getInstance().logRating(new RatingEvent().putRating(1).putContentName("Rating App"));

			}

			@Override
			public void onFinishQuestions()
			{
				// Redraws the list after the adapter's questions end.
				adapter.notifyDataSetChanged();
			}

		});
		puzzleRecycler.setAdapter(adapter);
		
		// Styles the buttons for the collection already selected when the screen opens.
		updateButtonsState();
		
		backButton.setOnClickListener(new View.OnClickListener() {
        	
	    	public void onClick(View v) {   
	    		finish();
	    	}
		});
		
		// Buttons dif1 to dif5 select the collections with ids "000" to "004", in that order; each
		// then redraws the list and restyles the buttons.
		dif1Button.setOnClickListener(new View.OnClickListener() {
        	
	    	public void onClick(View v) {   
	    		GameClass.getInstance().llistaPuzzles.setSelectedCollectionById("000");
				
				adapter.notifyDataSetChanged();	    			
				updateButtonsState();
	    	}
		});
		
		dif2Button.setOnClickListener(new View.OnClickListener() {
        	
	    	public void onClick(View v) {   
	    		GameClass.getInstance().llistaPuzzles.setSelectedCollectionById("001");

				adapter.notifyDataSetChanged();	    			
				updateButtonsState();
	    	}
		});
		
		dif3Button.setOnClickListener(new View.OnClickListener() {
        	
	    	public void onClick(View v) {   
	    		GameClass.getInstance().llistaPuzzles.setSelectedCollectionById("002");
				
				adapter.notifyDataSetChanged();	    			
				updateButtonsState();

	    	}
		});
		
		dif4Button.setOnClickListener(new View.OnClickListener() {
        	
	    	public void onClick(View v) {   
	    		GameClass.getInstance().llistaPuzzles.setSelectedCollectionById("003");
				
				adapter.notifyDataSetChanged();	    			
				updateButtonsState();

	    	}
		});
		
		dif5Button.setOnClickListener(new View.OnClickListener() {
        	
	    	public void onClick(View v) {   
	    		GameClass.getInstance().llistaPuzzles.setSelectedCollectionById("004");
				
				adapter.notifyDataSetChanged();	    			
				updateButtonsState();

	    	}
		});
	}

	/**
	 * Resets all five buttons to the default look, then highlights the one whose id matches the
	 * selected collection; an id outside "000"–"004" leaves none highlighted. The buttons are
	 * looked up again on each call rather than kept in fields.
	 */
	private void updateButtonsState()
	{
		final Button dif1Button = findViewById(R.id.dif1);		
		final Button dif2Button = findViewById(R.id.dif2);		
		final Button dif3Button = findViewById(R.id.dif3);		
		final Button dif4Button = findViewById(R.id.dif4);		
		final Button dif5Button = findViewById(R.id.dif5);	
		final TextView collectionNameTextView = findViewById(R.id.selectpuzzle_CollectionNameId);	
		
		
    	dif1Button.setBackgroundColor(defaultColor);
    	dif2Button.setBackgroundColor(defaultColor);
    	dif3Button.setBackgroundColor(defaultColor);
    	dif4Button.setBackgroundColor(defaultColor);
    	dif5Button.setBackgroundColor(defaultColor);

    	dif1Button.setTextColor(Color.BLACK);
    	dif2Button.setTextColor(Color.BLACK);
    	dif3Button.setTextColor(Color.BLACK);
    	dif4Button.setTextColor(Color.BLACK);
    	dif5Button.setTextColor(Color.BLACK);
    	
    	dif1Button.setTypeface(null,Typeface.NORMAL);
    	dif2Button.setTypeface(null,Typeface.NORMAL);
    	dif3Button.setTypeface(null,Typeface.NORMAL);
    	dif4Button.setTypeface(null,Typeface.NORMAL);
    	dif5Button.setTypeface(null,Typeface.NORMAL);
    	
    	// The collection's name is shown above the list, whichever collection it is.
    	Collection collection = GameClass.getInstance().llistaPuzzles.getSelectedCollection();				    	
    	collectionNameTextView.setText(collection.name);
    	
    	
    	switch(collection.idCollection)
    	{
    	case "000":
    		dif1Button.setBackgroundColor(selectedColor);
    		dif1Button.setTextColor(Color.WHITE);
    		dif1Button.setTypeface(null,Typeface.BOLD);
    		break;
    	case "001":
    		dif2Button.setBackgroundColor(selectedColor);
    		dif2Button.setTextColor(Color.WHITE);
    		dif2Button.setTypeface(null,Typeface.BOLD);
    		break;
    	case "002":
    		dif3Button.setBackgroundColor(selectedColor);
    		dif3Button.setTextColor(Color.WHITE);
    		dif3Button.setTypeface(null,Typeface.BOLD);
    		break;
    	case "003":
    		dif4Button.setBackgroundColor(selectedColor);
    		dif4Button.setTextColor(Color.WHITE);
    		dif4Button.setTypeface(null,Typeface.BOLD);
    		break;
    	case "004":
    		dif5Button.setBackgroundColor(selectedColor);
    		dif5Button.setTextColor(Color.WHITE);
    		dif5Button.setTypeface(null,Typeface.BOLD);
    		break;
    	}
	}

	

}
