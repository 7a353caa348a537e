/*
 * Keeps a fixed list of seven screen objects, indexed by view id, and switches what the shared top
 * ViewGroup shows. setViewActual clears the previous screen, lets the new one build itself, and
 * shows the OpenGL view only for the game screen (id 6), attaching it to the top group. Id 7 is a
 * restart request that becomes a fresh entry into id 6. Input, update, draw and pause/resume calls
 * are forwarded to the game screen at index 6. onCreate must run before anything else, because it
 * builds the list and stores the views the other methods use.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.views;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewController {
	// View ids: 0 init, 1 menu, 2 select puzzle, 3 start puzzle, 4 finish puzzle,
	// 5 instructions, 6 game, 7 game restart
	private int actualViewId;
    /**
     * Id that was current before the last switch. It is -1 until the first switch and 7 right
     * after a restart.
     */
    private int lastViewId;
    private ViewGroup topView;
    private Context appContext;
    private ArrayList<GameView> views;
    private View openGlView;
    
    /**
     * Starts on id 0 without entering it; onStart does the entering.
     */
    public void onCreate(ViewGroup topView, Context appContext, View openGlView) {
        this.openGlView = openGlView;
        this.topView = topView;
        this.appContext = appContext;
        createViews();
        lastViewId = -1;
        actualViewId = 0;
    }
    
    /**
     * Enters the init screen only while id 0 is still current; setViewActual(0) then leaves
     * lastViewId at 0.
     */
    public void onStart() {
        if(actualViewId==0) {
        	setViewActual(actualViewId);
        	if(lastViewId!=0)
            	setViewActual(actualViewId);
        }
    }
    
    private void createViews() {
        views = new ArrayList<GameView>();
        views.add(new ViewInit());
        views.add(new ViewMenu());
        views.add(new ViewSelectPuzzle());
        views.add(new ViewStartPuzzle());
        views.add(new ViewFinishPuzzle());
        views.add(new ViewInstruccions());
        views.add(new ViewGame());
    }
    
    /**
     * Records the old id, clears the old screen, then lets the new one build itself. Clearing is
     * skipped when switching to id 0 and when coming from 7, because views holds indices 0 to 6
     * only and get(7) would throw.
     */
    public void setViewActual(int id) {
        lastViewId=actualViewId;
    	actualViewId = id;
        if(actualViewId!=0)
        	if(lastViewId!=7)
        		views.get(lastViewId).sortir(topView);
        
        // Restart: re-enter the game view
        if(actualViewId==7){
            try {
                // Trace for a restart from id 4: screen 4 is cleared, then the recursive call sets
                // lastViewId to 7 and actualViewId to 6, skips clearing and enters the game; the
                // return keeps the outer call from reaching views.get(7).
                setViewActual(6);
            } catch (Exception e) {
                setViewActual(6);
            }
            return;
        }
        
        views.get(actualViewId).entrar(topView, appContext);
        
        // The game screen builds nothing itself, so the OpenGL view is made visible and added to
        // the top group here; the game's sortir removes it again along with every other child.
        if(actualViewId==6){
        	openGlView.setVisibility(View.VISIBLE);
        	topView.addView(openGlView);
        }
        else{
        	// Every screen other than the game only hides the OpenGL view.
        	openGlView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns false on ids -1, 0 and 1 so the caller handles the key. Any other screen except the
     * game goes back to the menu, and on the game screen it returns true without switching.
     */
    public boolean backButton() {
        if(actualViewId==-1)
            return false;
        if(actualViewId==0)
            return false;
        if(actualViewId==1)
            return false;
        if(actualViewId!=6)
            setViewActual(1);
        return true;
    }
    
    /**
     * This and the methods through onDoubleTapEvent forward to index 6 cast to ViewGame; the cast
     * holds because createViews adds a ViewGame seventh.
     */
    public boolean update() {
        return ((ViewGame)views.get(6)).update();
    }
    
    public void draw() {
    	((ViewGame)views.get(6)).draw();
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        return ((ViewGame)views.get(6)).onTouchEvent(event);
    }
    
    public boolean onScaleEventBegin(float posicioX, float posicioY){
    	return ((ViewGame)views.get(6)).onScaleEventBegin(posicioX,posicioY);
    }
    
    public boolean onScaleEvent(float valor, float posicioX, float posicioY){
    	return ((ViewGame)views.get(6)).onScaleEvent(valor, posicioX,posicioY);
    }
    
    public boolean onScaleEnd(){
    	return ((ViewGame)views.get(6)).onScaleEnd();
    }
    
    public int processEvents() {
        return ((ViewGame)views.get(6)).processEvents();
    }

	public void onDoubleTapEvent(float posicioX, float posicioY) {
		((ViewGame)views.get(6)).onDoubleTapEvent(posicioX,posicioY);
	}
    
    public int getActualViewId() {
        return actualViewId;
    }
    
    public void restartPuzzle(){
    	setViewActual(6);
    }
    
	public boolean onActivityResult(int requestCode, int resultCode, Intent data){return false;}
	
	/**
	 * Pause and resume reach the game only while it is the current screen, so input queuing is
	 * stopped or restarted only then.
	 */
	public void onPause(){
		if(actualViewId==6){
			((ViewGame)views.get(6)).onPause();
		}
	}

	public void onResume() {
		if(actualViewId==6){
			((ViewGame)views.get(6)).onResume();
		}
	}
    
    // Ad Methods
	public void showAds() {
	}
	public void hideAds() {
	}
	public void loadAds(Context context) {
	}
	public void removeAds() {
	}
}
