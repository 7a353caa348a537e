/*
 * Hosts the game's OpenGL ES 1.x drawing and passes touch input to the game singleton. The view is
 * its own renderer. onSurfaceCreated sets fixed GL state and hands the texture manager to the
 * game, onSurfaceChanged sets an orthographic projection, and onDrawFrame applies pending texture
 * changes before it updates, draws and checks game events. When update asks for a snapshot, the
 * frame instead renders the game into an offscreen framebuffer, saves it as a JPEG on external
 * storage and posts onFinish to the main thread. Touches reach a scale detector first, and they
 * reach the tap detector and the game only when no pinch is in progress.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.jigsaw.puzzle.game.free.app.R;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.InGameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.utils.Listeners;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class MySurfaceView  extends GLSurfaceView implements GLSurfaceView.Renderer{

	/**
	 * While true, every touch is consumed and ignored; onSurfaceCreated sets it back to false.
	 */
	private boolean paused;
	/**
	 * Receives the surface-created, back-button and finish callbacks; the two constructors without
	 * a listener pass null here.
	 */
	private final Listeners.SurfaceListener listener;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector gestureDetector;
	private final TextureManager textureManager;

	public MySurfaceView(Context context) {
		this(context,(Listeners.SurfaceListener)null);
	}
	
	public MySurfaceView(Context context, AttributeSet attrs) {
		this(context,(Listeners.SurfaceListener)null);
	}

	public MySurfaceView(Context context,Listeners.SurfaceListener l) {
		super(context);

		listener = l;
		paused = false;
			
		// Requests an RGB565 surface with no alpha, depth or stencil bits, which fits the depth
		// and stencil tests being turned off later; GLSurfaceView needs the config chooser set
		// before setRenderer.
		this.setEGLConfigChooser(5, 6, 5, 0, 0, 0);
		// setRenderer starts the GL thread, and GLSurfaceView allows setRenderMode only after this
		// call.
		this.setRenderer(this);
	
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setId(R.id.glSurfaceId); // ¡Importante!
		this.setRenderMode(RENDERMODE_CONTINUOUSLY);
		
	    mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());   
	    // setQuickScaleEnabled exists only from API 19; turning it off stops a double-tap-and-drag
	    // from starting a scale.
	    if (Build.VERSION.SDK_INT>=19)
	    	mScaleDetector.setQuickScaleEnabled(false);
	    
		gestureDetector = new GestureDetector(context, new DoubleTapListener());
		textureManager = new TextureManager();
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // A new GL context has none of the old texture names, so reload queues every known texture
        // for a fresh upload and resets the cached units so the unit switches below really reach
        // GL.
        textureManager.reload();
        
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		// The viewport takes the fixed device size from Constants, not the size of the surface.
		GLES10.glViewport(0, 0, Constants.DEVICE_WIDTH, Constants.DEVICE_HEIGHT);

		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glShadeModel(GLES10.GL_FLAT);
		GLES10.glDisable(GLES10.GL_DEPTH_TEST);
		GLES10.glDepthMask(false);
		GLES10.glDisable(GLES10.GL_FOG);
		GLES10.glDisable(GLES10.GL_DITHER);

		GLES10.glDisable(GLES10.GL_STENCIL_TEST);
		GLES10.glEnable(GLES10.GL_CULL_FACE);
		GLES10.glDisable(GLES10.GL_NORMALIZE);
		// Standard alpha blending: result = src*alpha + dst*(1-alpha), so a source alpha of 0.25
		// keeps 75% of what was already drawn.
		GLES10.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glEnable(GLES10.GL_BLEND);
        
		// Both units use COMBINE with REPLACE for RGB, so colour comes straight from the texture.
		// The texture environment follows the active unit and client arrays the client-active
		// unit, so both are switched for each unit.
		textureManager.setClientActiveTexture(GLES10.GL_TEXTURE0);
		textureManager.setActiveTexture(GLES10.GL_TEXTURE0);
		GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE,GLES11.GL_COMBINE);
		GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB,GLES11.GL_REPLACE);
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);

		textureManager.setClientActiveTexture(GLES10.GL_TEXTURE1);
		textureManager.setActiveTexture(GLES10.GL_TEXTURE1);
		GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE,GLES11.GL_COMBINE);
		GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB,GLES11.GL_REPLACE);
		
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);

		textureManager.setClientActiveTexture(GLES10.GL_TEXTURE0);
		textureManager.setActiveTexture(GLES10.GL_TEXTURE0);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);

		GLES10.glClearColor(0, 0, 0, 1);

        paused = false;
        
        InGameClass.getInstance().loadTextures(getContext(),textureManager);
        
		listener.onSurfaceCreated();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Runs the queued unloads and loads on the GL thread before anything is drawn, so textures
		// queued since the last frame have GL ids in this frame.
		textureManager.unloadLoadLoop(getContext());
        
		// update() returns 2 when a snapshot of the puzzle has to be saved
		if (InGameClass.getInstance().update() != 2) {
			InGameClass.getInstance().draw(textureManager);
			Crashlytics.log("MySurface_onDraw3");
			
            // A true result from processEvents is passed on as a back-button press.
            if (InGameClass.getInstance().processEvents()) {
                listener.onBackButton();
            }
		}
        else {
        	
        	try{
        	       // The previous snapshot is deleted first, so a failed offscreen pass leaves no
        	       // old file behind.
        	       File t = new File(Environment.getExternalStorageDirectory() + "/snapshot.jpg");
        	       t.delete();
       	    	   drawOffscreen(gl);
         	}
         	catch(Exception e){
    			Crashlytics.logException(e);
         	}

    		// onDrawFrame runs on the GL thread, so onFinish is posted to the main looper; it is
    		// posted whether or not the snapshot worked.
    		new Handler(Looper.getMainLooper()).post(new Runnable() {
    		    @Override
    		    public void run() {
    				listener.onFinish();
    		    }
    		});
		}
	}

    private void drawOffscreen(GL10 gl)
    {
    	GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;

    	//Creates Offscreen Framebuffer + Renderbuffers
    	int[] frameBuffer = new int[1],renderBuffer=new int[1];
    	try{
        	// Sets the cached units to a value that no real unit has, so the next unit selection
        	// is not skipped by the cache check.
        	textureManager.setActiveTexture(0xffffffff);
        	textureManager.setClientActiveTexture(0xffffffff);
    		
    		//Generate Framebuffer
    		gl11ep.glGenFramebuffersOES(1, frameBuffer, 0);
    		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, frameBuffer[0]);

    		//Generate & Init renderbuffer
    		gl11ep.glGenRenderbuffersOES(1, renderBuffer, 0);
    		gl11ep.glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, renderBuffer[0]);
    		// The colour renderbuffer is RGB565 at 683 by 1024, the same size that is drawn into
    		// and read back below.
    		gl11ep.glRenderbufferStorageOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, GL11ExtensionPack.GL_RGB565_OES, 683, 1024);
    		
    		//Attach renderbuffer
    		gl11ep.glFramebufferRenderbufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL11ExtensionPack.GL_RENDERBUFFER_OES, renderBuffer[0]);

			//Check for errors
    		int status = gl11ep.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
    		// An incomplete framebuffer throws, and the catch below only logs it, so nothing is
    		// drawn or read for it.
    		if(GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES != status)
    		{
    			throw new RuntimeException("Framebuffer is not complete: " + Integer.toHexString(status));
    		}

    		//activate offscreen save screenshot
    		InGameClass.getInstance().mainGame.DrawOffscreen(683,1024,textureManager);

    		// Sends the queued drawing to GL before glReadPixels reads the framebuffer.
    		GLES10.glFlush();

    		SavePixels(683,1024,gl);
        }
        catch(Exception e){
			Crashlytics.logException(e);
        }
        // Whether the pass worked or not, the offscreen buffers go and framebuffer 0 is bound
        // again.
        finally{
    		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, frameBuffer[0]);
    		gl11ep.glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, renderBuffer[0]);
    		
    		gl11ep.glDeleteFramebuffersOES(1, frameBuffer, 0);
    		gl11ep.glDeleteRenderbuffersOES(1, renderBuffer, 0);

    	    //bind framebuffer 0!
    		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);

        	textureManager.setActiveTexture(0xffffffff);
        	textureManager.setClientActiveTexture(0xffffffff);
        }
    }

    /**
     * Reads the bottom-left w by h pixels of the bound framebuffer as RGBA bytes, reorders and
     * flips them into a bitmap, and writes that bitmap to snapshot.jpg on external storage as a
     * JPEG at quality 90; failures are logged.
     */
    private void SavePixels(int w, int h,GL10 gl)
    {
    	Bitmap bitmap = null;
        FileOutputStream fos = null;

	    // b holds the rows as GL returns them and bt the converted rows; each needs w*h ints, so
	    // 683*1024 = 699392.
	    int b[]=new int[w*h];
	    int bt[]=new int[w*h];
	    IntBuffer ib=IntBuffer.wrap(b);
	    ib.position(0);
	    gl.glReadPixels(0, 0, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, ib);

	    //adjust
	    for(int i=0; i<h; i++)//remember, that OpenGL bitmap is incompatible with Android bitmap
	    {//and so, some correction need.   
	        for(int j=0; j<w; j++)
	        {
	            int pix=b[i*w+j];
	            int pb=(pix>>16)&0xff;
	            int pr=(pix<<16)&0x00ff0000;
	            // Swaps the lowest byte with the third byte and keeps alpha and green, so the int
	            // built from the RGBA bytes gets the ARGB order that Bitmap takes; for example
	            // 0xFF112233 becomes 0xFF332211.
	            int pix1=(pix&0xff00ff00) | pr | pb;
	            // GL row 0 is the bottom row, while bitmap row 0 is the top, so rows are flipped.
	            bt[(h-i-1)*w+j]=pix1;
	        }
	    }

	    // The ARGB ints are stored as RGB565, which drops alpha and the low colour bits.
	    bitmap = Bitmap.createBitmap(bt, w, h, Bitmap.Config.RGB_565);

		try {
	    	fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/snapshot.jpg");
	    	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (Exception e) {
			Crashlytics.logException(e);
         }

		// The bitmap is recycled even if compress failed; fos is still null only when the stream
		// could not be opened.
		bitmap.recycle();

		try {
             if (fos != null)
                 fos.close();
 		} catch (Exception e) {
 			Crashlytics.logException(e);
         }
    }

	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
		//onSurfaceChanged se llama cuando el tamaño de la surfaceView cambia
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		// Orthographic projection with the origin at the bottom left and one unit per pixel of the
		// Constants size, with z from -1 to 1; the width and height arguments are not used.
		GLES10.glOrthof(0, Constants.DEVICE_WIDTH,0, Constants.DEVICE_HEIGHT, -1, 1);

		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadIdentity();

		GLES10.glColor4f(1, 1, 1, 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (paused) return true;

        // The scale detector sees every event, so it can notice a second finger that starts a
        // pinch.
        mScaleDetector.onTouchEvent(event);
        
        if (!mScaleDetector.isInProgress())
        {
            gestureDetector.onTouchEvent(event);
            InGameClass.getInstance().onTouchEvent(event);
            
            return true;
        }
        
        // During a pinch the event goes only to the base view, so the game and the tap detector
        // see none of it.
        return super.onTouchEvent(event);
	}

	/**
	 * Double taps go to the game with the touch coordinates; onDown reports every down as handled.
	 */
	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			InGameClass.getInstance().onDoubleTapEvent(e.getX(),e.getY());
			return true;
		}

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * mScaleFactor starts at the first step's factor and is multiplied by each later step, so the
     * game gets the total scale since the pinch began; after a start of 1.0, steps of 1.1 and then
     * 1.2 give 1.1 and then 1.32.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float mScaleFactor = 1f;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
        	mScaleFactor = detector.getScaleFactor();
			InGameClass.getInstance().onScaleEventBegin(detector.getFocusX(),detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            InGameClass.getInstance().onScaleEvent(mScaleFactor, detector.getFocusX(),detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            InGameClass.getInstance().onScaleEnd();
        }
    }

}
