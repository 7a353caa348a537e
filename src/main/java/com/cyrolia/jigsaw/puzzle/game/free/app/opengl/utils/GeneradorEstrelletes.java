/*
 * Animates pieces and stars around an inset rectangle of the screen. The constructor builds seven
 * colours and the rectangle, and loadTextures must run before draw can bind the two textures.
 * Nothing moves or draws until start is called. After that, each move call advances a tick
 * counter, updates and prunes existing sprites, and for the first ticks walks a point around the
 * rectangle's edge where new ones may spawn. Calling reset stops the animation and drops all
 * sprites.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils;

import android.opengl.GLES10;
import android.opengl.GLES11;

import com.cyrolia.jigsaw.puzzle.game.free.app.R;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.Texture;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.TextureFromResource;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.TextureManager;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects.Estrelleta;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects.FinishFicha;
import com.cyrolia.jigsaw.puzzle.game.free.app.utils.Color;

import java.util.Vector;

public class GeneradorEstrelletes {
	
	private final Texture textureFicha;
	private final Texture textureEstrella;
	
	private final Vector<FinishFicha> fiches = new Vector<FinishFicha>();
	private final Vector<Estrelleta> estrelletes = new Vector<Estrelleta>();
	private final CGRect recorregut;
	private final Vector<Color> colors = new Vector<Color>();
	private int time;
	private boolean started;
	
	public GeneradorEstrelletes(){
				
		colors.addElement(new Color(0.26666668f, 0.5686275f, 0.7176471f, 1.0f));
		colors.addElement(new Color(0.7176471f, 0.25490198f, 0.54901963f, 1.0f));
		colors.addElement(new Color(0.78039217f, 0.25882354f, 0.40392157f, 1.0f));
		colors.addElement(new Color(0.8117647f, 0.45882353f, 0.28235295f, 1.0f));
		colors.addElement(new Color(0.8392157f, 0.78039217f, 0.24705882f, 1.0f));
		colors.addElement(new Color(0.41568628f, 0.65882355f, 0.3647059f, 1.0f));
		colors.addElement(new Color(0.3764706f, 0.62352943f, 0.95686275f, 1.0f));
		
		// The margin is a tenth of the device width on every side. For example, a width of 480
		// gives a margin of 48 and a rectangle at (48,48) that is 384 wide and the height minus 96
		// tall.
		float m = Constants.DEVICE_WIDTH/10.0f;
		recorregut = new CGRect(m, m, 
				Constants.DEVICE_WIDTH-2.0f*m, 
				Constants.DEVICE_HEIGHT-2.0f*m);
		
		textureFicha = new TextureFromResource(R.drawable.ficha_menu_3);
		textureEstrella = new TextureFromResource(R.drawable.estrella_finish);
		
	}
	
	public void loadTextures(TextureManager manager){
		
		manager.loadTexture(textureFicha);
		manager.loadTexture(textureEstrella);
	}
	
	public void move(){
		
		if(!started)
			return;
		
		time++;
		
		// Iterates from the end, so removing the current element never shifts one that has not
		// been visited yet.
		for(int i=fiches.size()-1;i>=0;i--){
			FinishFicha f = fiches.elementAt(i);
			int state = f.move();
			
			// 1: finished, 2: must be replaced by a new piece
			if(state == 1){
				fiches.remove(f);
			}else if(state == 2){
				
				// State 2 swaps the piece for a new one at the same position and colour. It is
				// appended past index i, so it is not moved again this tick.
				FinishFicha mini = new FinishFicha(f.posicioX, f.posicioY, f.color);
				fiches.addElement(mini);
				fiches.removeElement(f);
				
			}
			
		}
		
		for(int i=estrelletes.size()-1;i>=0;i--){
			Estrelleta e = estrelletes.elementAt(i);
			int state = e.move();
			
			// 1: finished
			if(state == 1)
				estrelletes.remove(e);
		}
		
		float x = 50.0f, y=50;
		
		// Gives an index from 0 to 6 into the seven colours, shared by any piece and star spawned
		// this tick.
		int idx = (int)((Math.random()*1000.0)%7);
		
		// Time is already at least 1 here, so ticks 1 to 9 fall on the first side, 10 to 19 on the
		// second, 20 to 29 on the third and 30 to 39 on the fourth. Each tick moves a tenth of the
		// side; tick 1 gives x = originX + sizeX/10. From tick 40 the method returns early, so
		// existing sprites keep moving but nothing new spawns.
		if(time/10 == 0){//Top side
			
			x = recorregut.originX + (time%10)*recorregut.sizeX/10.0f;
			y = recorregut.originY + recorregut.sizeY;
			
		}else if(time/10 == 1){//Right side
			
			x = recorregut.originX + recorregut.sizeX;
			y = recorregut.originY + recorregut.sizeY - (time%10)*recorregut.sizeY/10.0f;
			
		}else if(time/10 == 2){//Bottom side
			
			x = recorregut.originX + recorregut.sizeX - (time%10)*recorregut.sizeX/10.0f;
			y = recorregut.originY;
			
		}else if(time/10 == 3){//Left side
			
			x = recorregut.originX;
			y = recorregut.originY + (time%10)*recorregut.sizeY/10.0f;
			
		}else{
			return;
		}
		
		//Crear peça
		if((int)((Math.random()*1000.0)%3)==0){
			
			// When the roughly one-in-three chance hits, five pieces start at the same edge point.
			for(int i=0;i<5;i++){
						
				FinishFicha ficha = new FinishFicha(x, y, colors.elementAt(idx));
				fiches.addElement(ficha);
				
			}
		
		}
		
		//Crear estrella
		if((int)((Math.random()*1000.0)%5)==0){
		
			// About one tick in five adds a star at a random spot inside the rectangle. The offset
			// is a random value below 1000, taken modulo the truncated size; for example, size 384
			// turns 712.3 into 328.3.
			x = recorregut.originX + (((float)Math.random()*1000.0f)%(int)recorregut.sizeX);
			y = recorregut.originY + (((float)Math.random()*1000.0f)%(int)recorregut.sizeY);
		
			Estrelleta estrelleta = new Estrelleta(x, y, colors.elementAt(idx));	
			estrelletes.addElement(estrelleta);
		
		}
	}
	
	public void draw(TextureManager manager){
		
		if(!started)
			return;
		
		// Additive blending with modulate combine makes overlapping sprites brighten and take on
		// their colour. Each texture is bound once for its whole group.
		GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE);
		GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB, GLES10.GL_MODULATE);
		
		manager.bindTexture(textureFicha.idTexture);
		
		for(int i=0;i<fiches.size();i++){
			
			FinishFicha ficha = fiches.elementAt(i);
			ficha.draw();
		}
		
		manager.bindTexture(textureEstrella.idTexture);
		
		for(int i=0;i<estrelletes.size();i++){
			
			Estrelleta e = estrelletes.elementAt(i);
			e.draw();
		}
		
		// Restores normal alpha blending, replace combine and an opaque white colour, so later
		// drawing is not tinted or additive.
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB, GLES10.GL_REPLACE);
		
		GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}
	
	/**
	 * Restarts the edge sweep but keeps any sprites still alive; only reset clears them.
	 */
	public void start(){
		started = true;
		time = 0;
	}
	
	public void reset(){
		time = 0;
		started = false;
		fiches.clear();
		estrelletes.clear();
	}
}
