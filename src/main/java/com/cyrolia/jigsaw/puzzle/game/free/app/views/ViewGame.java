/*
 * Collects touch, scale and double-tap input into a fixed queue of 20 reusable GameCustomEvent
 * objects, with each access synchronized on the events array. Each input method writes into the
 * first slot whose enabled_events flag is false and sets that flag. It drops the input when all
 * slots are taken or when the slot just before holds an equal event of the same type. Y
 * coordinates are flipped against Constants.DEVICE_HEIGHT, so they count up from the bottom edge.
 * In this class, only onResume clears slots; onPause stops queuing until that happens.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.views;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.GameCustomEvent;

import static com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.GameCustomEvent.*;

public class ViewGame extends GameView{
	/**
	 * Input states; of these, only ESTAT_INICIAL is assigned, by onResume.
	 */
	private final static int ESTAT_INICIAL=0;
	private final static int ESTAT_FICHA_MOVE=1;
	private final static int ESTAT_SCREEN_MOVE=3;
	private final static int ESTAT_ZOOM=4;

    /**
     * Queue capacity. When all 20 flags are true, the search loop finds no free slot and the input
     * is lost without notice.
     */
    private final int MAX_EVENTS = 20;
    // Event types: 0 down, 1 move, 2 up, 3 cancel, 4 double tap, 5 scale begin, 6 scale, 7 scale end
    private final GameCustomEvent [] events = new GameCustomEvent[MAX_EVENTS];
    {
        // Slots are allocated once, so the input methods only overwrite fields and never allocate
        // per event.
        for (int i = 0; i < MAX_EVENTS; i++)
            events[i] = new GameCustomEvent(0,0,0,0);
    }
    /**
     * Slot i holds a pending event only while its flag is true; flags and slots are read and
     * written only inside synchronized(events).
     */
    private final boolean [] enabled_events = new boolean[MAX_EVENTS];

    /**
     * Set to true by backButton; nothing in this class resets it.
     */
    private boolean backButtonPressed;
    private int estat;
    /**
     * Set to -1 by pause and to 0 by resume; while it is -1, every input method returns without
     * queuing.
     */
    private long deltaTime;
    
    private float offsetX=0, offsetY=0;
    
    /**
     * Last touch position, with y already flipped against DEVICE_HEIGHT.
     */
    private float eventX=0, eventY=0;
    
	/**
	 * Builds nothing; ViewController attaches the OpenGL view itself when id 6 is entered.
	 */
	public void entrar(ViewGroup topViewGroup, Context context) {
	}

	public void backButton() {
        backButtonPressed = true;
    }
    
    /**
     * Always reports true, and ViewController.update passes this value on.
     */
    public boolean update() {
        return true;
    }

    public void draw() {
    }

    public void onPause() {
        deltaTime = -1;
    }

    /**
     * Slots are cleared under the lock, and deltaTime returns to 0 only afterwards, so input
     * methods keep returning early until the queue is empty.
     */
    public void onResume(){

        estat = ESTAT_INICIAL;
        synchronized (events) {
            for(int i=0; i < MAX_EVENTS; i++)
                enabled_events[i] = false;
        }
        deltaTime = 0;
    }
	
	/**
	 * Returns true even when the input is dropped. Example with DEVICE_HEIGHT 1920: a begin at
	 * (100, 400) is stored as (100, 1520), and a second identical begin arriving while that slot
	 * is the last filled one is dropped. valor starts at 1.0.
	 */
	public boolean onScaleEventBegin(float posicioX, float posicioY){
		 if (deltaTime == -1)
	            return true;
		    synchronized (events) {
	            for(int i=0;i<MAX_EVENTS;i++) {
	                if(!enabled_events[i]) {
	                	
	                    if(i>0 && enabled_events[i-1] && events[i-1].tipus==EVENT_ACTION_SCALE_BEGIN &&
	                    		events[i-1].posicioX==posicioX && events[i-1].posicioY==(Constants.DEVICE_HEIGHT-posicioY))
	                       break;
	                    
	                    enabled_events[i]= true;
	                    events[i].tipus = EVENT_ACTION_SCALE_BEGIN;
	                    events[i].posicioX = posicioX;
	                    events[i].posicioY = Constants.DEVICE_HEIGHT -posicioY;
	                    events[i].valor = 1.0f;
	                    break;
	                }
	            }
	        }
	        return true;
	}
	
	/**
	 * Same queuing as a scale begin, but keeps the caller's valor. Only the previous slot is
	 * compared, so an equal event separated by another is queued again.
	 */
	public boolean onScaleEvent(float valor, float posicioX, float posicioY){
		if (deltaTime == -1)
            return true;
	    synchronized (events) {
            for(int i=0;i<MAX_EVENTS;i++) {
                if(!enabled_events[i]) {
                	
                    if(i>0 && enabled_events[i-1] && events[i-1].tipus==EVENT_ACTION_SCALE &&
                    		events[i-1].posicioX==posicioX && events[i-1].posicioY==(Constants.DEVICE_HEIGHT-posicioY))
                       break;
                    
                    enabled_events[i] = true;
                    events[i].tipus = EVENT_ACTION_SCALE;
                    events[i].posicioX = posicioX;
                    events[i].posicioY = Constants.DEVICE_HEIGHT -posicioY;              
                    events[i].valor = valor;
                    break;
                }
            }
        }
        return true;
	}
	
	/**
	 * No position is stored, so any end directly after a queued end is dropped whatever its
	 * coordinates.
	 */
	public boolean onScaleEnd(){
		if (deltaTime == -1)
            return true;
		synchronized (events) {
            for(int i=0;i<MAX_EVENTS;i++) {
                if(!enabled_events[i]) {
                	
                    if(i>0 && enabled_events[i-1] && events[i-1].tipus==EVENT_ACTION_SCALE_END)
                       break;
                    
                    enabled_events[i] = true;
                    events[i].tipus = EVENT_ACTION_SCALE_END;
                    break;
                }
            }
        }
        return true;
	}

	/**
	 * valor is not written, so the slot keeps whatever value it last held.
	 */
	public void onDoubleTapEvent(float posicioX, float posicioY) {
		if (deltaTime == -1)
            return;
		synchronized (events) {
            for(int i=0;i<MAX_EVENTS;i++) {
                if(!enabled_events[i]) {
                	
                    if(i>0 && enabled_events[i-1] && events[i-1].tipus==EVENT_ACTION_DOUBLE_TAP &&
                    		events[i-1].posicioX==posicioX && events[i-1].posicioY==(Constants.DEVICE_HEIGHT-posicioY))
                       break;
                    
                    enabled_events[i] = true;
                    events[i].tipus = EVENT_ACTION_DOUBLE_TAP;
                    events[i].posicioX = posicioX;
                    events[i].posicioY = Constants.DEVICE_HEIGHT -posicioY;
                    break;
                }
            }
        }
		
	}
	
	/**
	 * Masking strips the pointer-index bits from the action; pointer-down, pointer-up and other
	 * actions match no branch and are not queued, though eventX and eventY are still updated.
	 * Example: getY 300 on a 1920-high device gives eventY 1620. The method always returns true,
	 * so the touch is consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
        if (deltaTime == -1)
            return true;
        
        eventX = event.getX();
        eventY = Constants.DEVICE_HEIGHT - event.getY();
        
        int tipusEvent = event.getAction() & MotionEvent.ACTION_MASK;
        if (tipusEvent == MotionEvent.ACTION_DOWN) {
            synchronized (events) {
                for(int i=0;i<MAX_EVENTS;i++) {
                    if(!enabled_events[i]) {
                    	
                        if(i>0 && enabled_events[i-1] && events[i-1].tipus==EVENT_ACTION_DOWN &&
                        		events[i-1].posicioX==eventX && events[i-1].posicioY==eventY)
                           break;
                        
                        enabled_events[i] = true;
                        events[i].tipus = EVENT_ACTION_DOWN;
                        events[i].posicioX = eventX;
                        events[i].posicioY = eventY;
                        break;
                    }
                }
            }
        } else 
        if (tipusEvent == MotionEvent.ACTION_MOVE) {
            synchronized (events) {
                for(int i=0;i<MAX_EVENTS;i++) {
                    if(!enabled_events[i]) {
                    	
                        if(i>0 && enabled_events[i-1] && events[i-1].tipus == EVENT_ACTION_MOVE &&
                        		events[i-1].posicioX==eventX && events[i-1].posicioY==eventY)
                        break;
                        
                        enabled_events[i] = true;
                        events[i].tipus = EVENT_ACTION_MOVE;
                        events[i].posicioX = eventX;
                        events[i].posicioY = eventY;
                        break;
                    }
                }
            }
        } else
        if (tipusEvent == MotionEvent.ACTION_UP) {
            synchronized (events) {
                for(int i=0;i<MAX_EVENTS;i++) {
                    if(!enabled_events[i]) {
                    	
                        if(i>0 && enabled_events[i-1] && events[i-1].tipus==EVENT_ACTION_UP &&
                        		events[i-1].posicioX==eventX && events[i-1].posicioY==eventY)
                           break;
                        
                        enabled_events[i] = true;
                        events[i].tipus = EVENT_ACTION_UP;
                        events[i].posicioX = eventX;
                        events[i].posicioY = eventY;
                        break;
                    }
                }
            }
        } else
        if (tipusEvent == MotionEvent.ACTION_CANCEL) {
            synchronized (events) {
                for(int i=0;i<MAX_EVENTS;i++) {
                    if(!enabled_events[i]) {
                    	
                        if(i>0 && enabled_events[i-1] && events[i-1].tipus==EVENT_ACTION_CANCEL &&
                        		events[i-1].posicioX==eventX && events[i-1].posicioY==eventY)
                           break;
                        
                        enabled_events[i] = true;
                        events[i].tipus = EVENT_ACTION_CANCEL;
                        events[i].posicioX = eventX;
                        events[i].posicioY = eventY;
                        break;
                    }
                }
            }
        }
        return true;
    }
	
	/**
	 * Returns the fixed value 2 to ViewController.processEvents.
	 */
	public int processEvents() {
        return 2;
    }

	/**
	 * The ad is attached at the bottom centre but hidden with GONE, so it takes no space on the
	 * game screen.
	 */
	@Override
	public void addAds(ViewGroup topViewGroup, View ad) {
		ad.setVisibility(View.GONE);
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		topViewGroup.addView(ad, params3);
	}
	
}
