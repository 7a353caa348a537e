/*
 * Hosts the puzzle game by inflating the game layout, adding an OpenGL surface beneath its
 * controls and wiring callbacks between them and the InGameClass and GameClass singletons.
 * onCreate must build the options bar and call createObjects before the surface exists, because
 * the surface's creation callback is what starts the game. Exiting from the bar, the back button
 * or completing the puzzle all end the activity; completion also opens FinishPuzzleActivity. Pause
 * and resume forward to the surface and to the singletons.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.InGameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.MySurfaceView;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects.BarraOpcions;
import com.cyrolia.jigsaw.puzzle.game.free.app.utils.Listeners;

public class InGameActivity extends Activity {
	
	private MySurfaceView glSurfaceView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View v = LayoutInflater.from(this).inflate(R.layout.screen_game, null);
		
		// Screen size is read once and cached in Constants; it is only measured while either
		// dimension is still zero, and if no WindowManager is returned the values stay zero.
		if(Constants.DEVICE_WIDTH==0 || Constants.DEVICE_HEIGHT==0){
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			if(wm!=null){
				wm.getDefaultDisplay().getMetrics(dm);			
				Constants.setDimensions(dm.widthPixels, dm.heightPixels,dm.density);
			}
		}
		// The bar receives the options-bar container and the main button from the inflated layout,
		// and reports Exit and preview changes back through this listener.
		BarraOpcions barraOpcions = new BarraOpcions(v.findViewById(R.id.barraOpcionsConstraintLayout), v.findViewById(R.id.MainButtonId), new Listeners.GameListener(){
			@Override
			public void onExit()
			{ 	
				finish();
			}
			
			@Override
			public void onSetPreview(int preferedPreview)
			{
				// The preview mode always reaches the running game, even when it is not saved as a
				// preference.
				InGameClass.getInstance().mainGame.setEstatPreview(preferedPreview);
				if(preferedPreview!=2){
					//Only store the preference if we are setting preview or hiding it.
					GameClass.getInstance().preferences.preferedPreview=preferedPreview;
				}
			}
		});	
		
		// Game objects are created here, before the surface, so they already exist when
		// onSurfaceCreated calls start.
		InGameClass.getInstance().createObjects(this,barraOpcions);
		
		final InGameActivity context=this;
		glSurfaceView= new MySurfaceView(this,new Listeners.SurfaceListener(){

			@Override
			public void onSurfaceCreated()
			{
				InGameClass.getInstance().start(context);			
			}

			@Override
			public void onBackButton()
			{
				finish();			
			}

			// Puzzle completion opens the finish screen and leaves the game.
			@Override
			public void onFinish() {
				startActivity(new Intent(context, FinishPuzzleActivity.class));
				finish();
			}});		
		((ConstraintLayout) v).addView(glSurfaceView,0);
				 
		int idGlview=glSurfaceView.getId();
		// The four edge connections pin the GL view to the parent on every side, so it fills the
		// whole layout.
		ConstraintSet constraintSet = new ConstraintSet();
    	constraintSet.clone((ConstraintLayout) v);
	    constraintSet.centerHorizontally(idGlview, ConstraintSet.PARENT_ID);
	    constraintSet.connect(idGlview, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
	    constraintSet.connect(idGlview, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
    	constraintSet.connect(idGlview, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
    	constraintSet.connect(idGlview, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
    	constraintSet.applyTo((ConstraintLayout) v);
		
		// The content view is set only after the GL view and its constraints are in place.
		setContentView(v);
		}

	
	@Override
	protected void onPause() {

		super.onPause();

   	    // The GL view is paused first, then the game state and then the global state, each of
   	    // which is given this activity as context.
   	    glSurfaceView.onPause();
   	    InGameClass.getInstance().onPause(this);
   	    GameClass.getInstance().onPause(this);
		
	}
		
	@Override
	protected void onResume() {

		super.onResume();

   	    // On resume only the GL view and the game singleton are notified; GameClass gets no resume
   	    // call here.
   	    glSurfaceView.onResume();
   	    InGameClass.getInstance().onResume();
		
	    }
	
	
}
