/*
 * Holds the app's persistent settings and moves them to and from the private SharedPreferences
 * file named PREFERENCES. load reads each stored key into a public field, applying a default where
 * the key is absent, and on a first launch creates the jigsaws folder under the app's files
 * directory. save writes the same five keys back. Both methods are synchronized on the instance,
 * so a load and a save on it cannot interleave.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.main;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class Preferences {

	private static final String KEY_RATING_QUESTIONS = "RatingQuestions";	    	    
	private static final String KEY_FIRST_TIME = "firstTime2";
	private static final String KEY_FULL_VERSION = "fullVersion";
	private static final String KEY_PREFERED_PREVIEW = "PreferedPreview";
	private static final String KEY_LAST_SELECTED_PUZZLE_ID = "LastSelectedPuzzleId";


	public int ratingQuestions;  		//valors : 0, vol respondre, 1 ja he respost, i 2: no vull valorar	    
	public boolean firstTime; 		    // primera vegada?
    public boolean fullVersion; 		// versio completa?
    public int imatgeFondo;			//arrel, caixa o pissarra
	public int preferedPreview;		//0 medium, 1 large
	public String lastSelectedPuzzleId;					
												
	public synchronized void load (Context context) {
		  SharedPreferences sharedPrefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);		  
		  // imatgeFondo is not among the saved keys, so it goes back to 0 on every load.
		  imatgeFondo = 0;  //sempre comencem amb arrels 
		  
		  this.ratingQuestions = sharedPrefs.getInt(KEY_RATING_QUESTIONS, 0);
		  // 0 sense respondre, o ja valorat (0, 1, 2)
		  if (this.ratingQuestions!=0 && ratingQuestions != 1 && ratingQuestions != 2) {this.ratingQuestions = 7;}
          
		  firstTime = sharedPrefs.getBoolean(KEY_FIRST_TIME, true);	  
		  fullVersion = sharedPrefs.getBoolean(KEY_FULL_VERSION, false);	      
		  preferedPreview = sharedPrefs.getInt(KEY_PREFERED_PREVIEW, 1);
		  lastSelectedPuzzleId = sharedPrefs.getString(KEY_LAST_SELECTED_PUZZLE_ID, null);

		  if (firstTime) {      
		        //cal crear la carpeta jigsaws
			    File f = new File(context.getFilesDir(), "jigsaws");
		        // mkdir returns false when the folder already exists or cannot be made; firstTime
		        // then stays true and creation is tried again on the next load. The cleared flag
		        // is kept only once save runs.
		        if (f.mkdir()) {
		        	//si ha anat be ja no es 1a vegada	        	
		        	firstTime = false;     
		        }
	      }
	   }		    
	    
	    
	    public synchronized void save (Context context) {
			    
	    	SharedPreferences sharedPrefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = sharedPrefs.edit();
		    editor.putInt(KEY_RATING_QUESTIONS, ratingQuestions);
		    editor.putBoolean(KEY_FIRST_TIME, firstTime);
		    editor.putBoolean(KEY_FULL_VERSION, fullVersion);
		    editor.putInt(KEY_PREFERED_PREVIEW, preferedPreview);
		    editor.putString(KEY_LAST_SELECTED_PUZZLE_ID, lastSelectedPuzzleId);
		    // apply updates the in-memory preferences at once and writes to disk in the
		    // background, reporting no failure.
		    editor.apply(); 
		    
		}

	    
}
