/*
 * Holds one jigsaw piece. The constructor works out the piece's solved screen position from its
 * grid cell and the board size. It also fills a direct float buffer with image and mask texture
 * coordinates for four triangles, one per side, chosen from the side codes in costats. Each frame,
 * draw (and optionally drawSombra) reads that buffer and places the piece with the intro-animation
 * transform while currentTime is below 3000, and with its real position and rotation afterwards.
 * Dragging depends on over storing the grab offset that moure later uses, and rotar orbits the
 * piece around the centre set by iniciarRotacio. encaixa, encaixarPosicio, inPlace and
 * updatePrecision compare the piece against a neighbour or its solved position, and save writes
 * its state as XML text.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.model;

import android.opengl.GLES10;
import android.opengl.GLES11;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.InGameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.TextureManager;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.CGRect;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.Costats;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.Encaixador;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

// Represents one puzzle piece with its texture coordinates, current position and target position.
class Ficha {
	// Current position.
	public float posicioX;
	public float posicioY;
	
	// Solved position. The piece is in place when it is here with rotacio 0.
	private float posicioFinalX;
	private float posicioFinalY;
	
	/**
	 * Where the intro animation draws the piece. It starts at the solved position and is moved
	 * toward posicioX/posicioY by moureAnimacioInicial.
	 */
	private float posicioAnimacioX;
	private float posicioAnimacioY;
	
	/**
	 * Grid column and row of the piece's cell in the picture. They pick its texture region, its
	 * solved position and the neighbour checks in encaixa.
	 */
	short coordenadaX;
	short coordenadaY;
	/**
	 * Side codes. The constructor decodes each one as code%4 for the mask orientation, (code/4)%2
	 * for the mask column and code/8 for the mask row. save writes them back unchanged.
	 */
	public Costats costats;
	/**
	 * Interleaved buffer of 12 vertices times 4 floats: image u, image v, mask u, mask v. It is
	 * read with a 16-byte stride.
	 */
	private FloatBuffer textureCoords;
	/**
	 * A second view of the same memory as textureCoords, starting 2 floats in, so that the same
	 * stride yields the mask pair of each vertex.
	 */
	private FloatBuffer textureMask;
	/**
	 * Rotation in degrees, kept in 0..359 by rotar. It is compared for exact equality in encaixa,
	 * encaixarPosicio and inPlace.
	 */
	public short rotacio;
	/**
	 * Rotation drawn during the intro. It eases from 0 toward rotacio.
	 */
	private short rotacioAnimacio;
	
	/**
	 * Countdown of highlight frames. It is set to 20 by encaixar or encaixarPosicio and
	 * decremented once per draw call.
	 */
	private short tempsClic = 0;
	
	/**
	 * Offset from the piece centre to the last point passed to over. moure subtracts it so the
	 * piece keeps the same grab point while dragged.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	
	// Centre the piece rotates around.
	float centreRotacioX;
	float centreRotacioY;
	
	/**
	 * Scratch rectangle reused by dins so that no new CGRect is created on each call.
	 */
	private CGRect aux;
	
	/**
	 * Leaves the buffers and aux null. draw, drawSombra, dins and destroy need a piece built with
	 * the full constructor.
	 */
	public Ficha(){
		super();
	}

	/**
	 * rotacio is truncated to a short, and x, y are assumed to lie inside the coordenadesXMaximes
	 * by coordenadesYMaximes grid. Texture coordinates are fractions of the whole picture, so cell
	 * (x, y) spans x/coordenadesXMaximes to (x+1)/coordenadesXMaximes horizontally.
	 */
	public Ficha(float origenX, float origenY, Costats costats, int x, int y, float rotacio, int coordenadesXMaximes, int coordenadesYMaximes) {
		coordenadaX = (short)x;
		coordenadaY = (short)y;
		posicioX = origenX;
		posicioY = origenY;
		
		// The board keeps its aspect ratio and is centred. This branch adds a horizontal margin,
		// the else branch a vertical one. Example: if DEVICE_WIDTH/(DEVICE_HEIGHT*2/3) is 1.2 and
		// the board is 400 wide, the margin is (480-400)/2 = 40. Cell column 0 then lands at 40 +
		// 0.5*TAMANY_INTERIOR.
		if(InGameClass.getInstance().mainGame.proporcioIphoneOMenor){
			float ampladaNegra=((float)Constants.DEVICE_WIDTH/((float)Constants.DEVICE_HEIGHT*2/3))*(coordenadesXMaximes*Constants.TAMANY_INTERIOR);
			ampladaNegra-=(coordenadesXMaximes*Constants.TAMANY_INTERIOR);
			ampladaNegra/=2;
			
			posicioFinalX=ampladaNegra+((coordenadaX+0.5f)*Constants.TAMANY_INTERIOR);
			// Y is flipped so that row 0 is at the top. Example with 4 rows: row 0 has its centre
			// at 4T - 0.5T = 3.5T, where T is TAMANY_INTERIOR.
			posicioFinalY=(coordenadesYMaximes*Constants.TAMANY_INTERIOR)-((coordenadaY+0.5f)*Constants.TAMANY_INTERIOR);
			
			posicioAnimacioX=ampladaNegra+((coordenadaX+0.5f)*Constants.TAMANY_INTERIOR);
			posicioAnimacioY=(coordenadesYMaximes*Constants.TAMANY_INTERIOR)-((coordenadaY+0.5f)*Constants.TAMANY_INTERIOR);
		}
		else{
			// Same centring on the other axis. The leftover height is split in half and added to
			// every solved Y, while X starts at 0.
			float alcadaNegra=((float)Constants.DEVICE_HEIGHT/((float)Constants.DEVICE_WIDTH*3/2))*(coordenadesYMaximes*Constants.TAMANY_INTERIOR);
			alcadaNegra-=(coordenadesYMaximes*Constants.TAMANY_INTERIOR);
			alcadaNegra/=2;
			
			posicioFinalX=((coordenadaX+0.5f)*Constants.TAMANY_INTERIOR);
			posicioFinalY=(coordenadesYMaximes*Constants.TAMANY_INTERIOR)+alcadaNegra-((coordenadaY+0.5f)*Constants.TAMANY_INTERIOR);
			
			posicioAnimacioX=((coordenadaX+0.5f)*Constants.TAMANY_INTERIOR);
			posicioAnimacioY=(coordenadesYMaximes*Constants.TAMANY_INTERIOR)+alcadaNegra-((coordenadaY+0.5f)*Constants.TAMANY_INTERIOR);
		}
		
		this.costats = costats;
		this.rotacio = (short) rotacio;
		
        // Decodes each side code. Example: code 13 gives orientation 13%4 = 1, column (13/4)%2 = 1
        // and row 13/8 = 1, so that side samples the mask quadrant u 0.5..1, v 0.5..1.
        int nord = costats.nord%4;
        int primitiva = (costats.nord/4)%2;
        int caixa = costats.nord/8;
        
        int est = costats.est%4;
        int primitivaEst = (costats.est/4)%2;
        int caixaEst = costats.est/8;
        
        int sud = costats.sud%4;
        int primitivaSud = (costats.sud/4)%2;
        int caixaSud = costats.sud/8;
        
        int oest = costats.oest%4;
        int primitivaOest = (costats.oest/4)%2;
        int caixaOest = costats.oest/8;
        
        // 4 sides, 3 vertices each, 4 floats per vertex (image and mask coordinates).
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(4 * 12 * 4);
        // GL reads the buffer as raw memory, so the floats must be stored in the device's native
        // byte order.
        byteBuf.order(ByteOrder.nativeOrder());
        
        // Filled by four consecutive puts of 12 floats each, north, east, south and west, for 48
        // floats. The order must match the 12 vertices drawn by draw.
        textureCoords = byteBuf.asFloatBuffer();
        
        // Converts 17 board units into a texture fraction: one cell is 1/coordenadesXMaximes of
        // the texture and TAMANY_INTERIOR units wide. Each triangle edge reaches this far outside
        // its cell, so the picture continues under the side's tab.
        float pixelsX = (1 / (float) coordenadesXMaximes) * 17f;
        pixelsX /= Constants.TAMANY_INTERIOR; 
        
        float pixelsY = 17f * (1 / (float) coordenadesYMaximes);
		pixelsY /= Constants.TAMANY_INTERIOR; 
		
        // Each side is one triangle. Its first two vertices are the side's two cell corners,
        // pushed outward by pixelsX/pixelsY, and its third is the point shared by all four sides.
        // The orientation value 0..3 only changes which corners of the mask quadrant (column
        // primitiva, row caixa, each half of the mask) go to the two edge vertices. This turns the
        // same mask cell to face the right way.
        if(nord == 0) {        	
        	float array[] = {(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX, 
        					this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,  (primitiva+1) / (float) 2,  caixa / (float) 2,
        					this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX,
        					this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
        					primitiva / (float) 2, caixa / (float) 2,
        					(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX, 
        					(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
        					(primitiva+0.5f) / (float) 2, (caixa+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        else if(nord == 1) {
        	float array[] = {
        			(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX, 
					this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
					(primitiva+1) / (float) 2, (caixa+1) / (float) 2,
					this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX, 
					this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
					(primitiva+1) / (float) 2, (caixa) / (float) 2,
					(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX,
					(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
					(primitiva+0.5f) / (float) 2, (caixa+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        else if(nord == 2)   {
        	float array[] = {
        			(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX,
        			this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
        			(primitiva) / (float) 2, (caixa+1) / (float) 2,
        			this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX, 
        			this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
        			(primitiva+1) / (float) 2, (caixa+1) / (float) 2,
        			(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX,
        			(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitiva+0.5f) / (float) 2, (caixa+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        else {
        	float array[] = {
        			(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY, 
	        		primitiva / (float) 2, caixa / (float) 2,
	        		this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX, 
	        		this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
	        		primitiva / (float) 2, (caixa+1) / (float) 2,
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitiva+0.5f) / (float) 2, (caixa+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        // East side: image corners (x+1, y+1) then (x+1, y). Orientation cases mirror the north
        // side.
        if(est == 0) {
        	float array[] = {
        			(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaEst+1) / (float) 2, caixaEst / (float) 2,
	        		(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX, 
	        		this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
	        		primitivaEst / (float) 2, caixaEst / (float) 2,
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX, 
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaEst+0.5f) / (float) 2, (caixaEst+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        else if(est == 1) {
        	float array[] = {
        			(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX,
       				(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaEst+1) / (float) 2, (caixaEst+1) / (float) 2,
	        		(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX, 
	        		this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
	        		(primitivaEst+1) / (float) 2, caixaEst / (float) 2,
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX, 
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaEst+0.5f) / (float) 2, (caixaEst+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        else if(est == 2) {
        	float array[] = {
        			(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX,
       				(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaEst) / (float) 2, (caixaEst+1) / (float) 2,
	        		(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX, 
	        		this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
	        		(primitivaEst+1) / (float) 2, (caixaEst+1) / (float) 2,
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX, 
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaEst+0.5f) / (float) 2, (caixaEst+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        else {
        	float array[] = { 
        			(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX, 
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY, 
	        		primitivaEst / (float) 2, caixaEst / (float) 2, 
	        		(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX, 
	        		this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
	        		primitivaEst / (float) 2, (caixaEst+1) / (float) 2, 
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX, 
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY, 
	        		(primitivaEst+0.5f) / (float) 2, (caixaEst+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        // South side: image corners (x, y+1) then (x+1, y+1).
        if(sud == 0) {
        	float array[] = {
        			this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX,
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaSud+1) / (float) 2, caixaSud / (float) 2,
	        		(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		primitivaSud / (float) 2, caixaSud / (float) 2,
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaSud+0.5f) / (float) 2, (caixaSud+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        else if(sud == 1) {
        	float array[] = {
        			this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX,
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaSud+1) / (float) 2, (caixaSud+1) / (float) 2,
	        		(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaSud+1) / (float) 2, caixaSud / (float) 2,
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaSud+0.5f) / (float) 2, (caixaSud+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        else if(sud == 2) {
        	float array[] = {
        			this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX,
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		primitivaSud / (float) 2, (caixaSud+1) / (float) 2,
	        		(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaSud+1) / (float) 2, (caixaSud+1) / (float) 2,
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaSud+0.5f) / (float) 2, (caixaSud+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        else {
        	float array[] = {
        			this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX,
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		primitivaSud / (float) 2, caixaSud / (float) 2,
	        		(this.coordenadaX+1) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		primitivaSud / (float) 2, (caixaSud+1) / (float) 2,
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaSud+0.5f) / (float) 2, (caixaSud+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        // West side: image corners (x, y) then (x, y+1). Together the four sides go round the cell
        // once.
        if(oest == 0) {
        	float array[] = {
        			this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX, 
	        		this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
	        		(primitivaOest+1) / (float) 2, caixaOest / (float) 2,
	        		this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX, 
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY, 
	        		primitivaOest / (float) 2, caixaOest / (float) 2,
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX, 
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY, 
	        		(primitivaOest+0.5f) / (float) 2, (caixaOest+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        else if(oest == 1) {
        	float array[] = {
        			this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX, 
	        		this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
	        		(primitivaOest+1) / (float) 2, (caixaOest+1) / (float) 2,
	        		this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX, 
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY, 
	        		(primitivaOest+1) / (float) 2, caixaOest / (float) 2,
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY, 
	        		(primitivaOest+0.5f) / (float) 2, (caixaOest+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        else if(oest == 2) {
        	float array[] = {
        			this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX,
	        		this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY,
	        		primitivaOest / (float) 2, (caixaOest+1) / (float) 2,
	        		this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX,
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaOest+1) / (float) 2, (caixaOest+1) / (float) 2,
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaOest+0.5f) / (float) 2, (caixaOest+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }
        
        else {
        	float array[] = {
        			this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX, 
	        		this.coordenadaY * (1 / (float) coordenadesYMaximes) - pixelsY, 
	        		primitivaOest / (float) 2, caixaOest / (float) 2,
	        		this.coordenadaX * (1 / (float) coordenadesXMaximes) - pixelsX, 
	        		(this.coordenadaY+1) * (1 / (float) coordenadesYMaximes) + pixelsY, 
	        		primitivaOest / (float) 2, (caixaOest+1) / (float) 2,
	        		(this.coordenadaX+0.25f) * (1 / (float) coordenadesXMaximes) + pixelsX,
	        		(this.coordenadaY+0.25f) * (1 / (float) coordenadesYMaximes) + pixelsY,
	        		(primitivaOest+0.5f) / (float) 2, (caixaOest+0.5f) / (float) 2
        	};
        	textureCoords.put(array);
        }

        // Sets the limit to 48 floats and the position back to 0, so GL reads from the first
        // vertex.
        textureCoords.flip();

        // The mask coordinates follow the image coordinates in each vertex.
        textureMask = textureCoords.duplicate();
    	// With the 16-byte stride used in draw, starting at float 2 makes GL read floats 2-3, 6-7,
    	// 10-11 and so on, the mask pair of each vertex.
    	textureMask.position(2);
    	 
    	aux=new CGRect();
	}

    /**
     * Draws the piece's 12 vertices with whatever vertex array is already set in the GL state.
     * This method only supplies texture coordinates and the modelview transform. It is meant to be
     * called once per frame, because each call spends one highlight frame, even when the piece is
     * culled.
     */
    public void draw(int multitexturing, TextureManager textureManager, long currentTime, CGRect limits){
    	// Update the tile click.
    	if(tempsClic!=0) tempsClic--;
    	
    	// After the intro animation, skip the pieces outside the visible area.
    	if(currentTime>3000 && !limits.containsPoint(posicioX, posicioY, 50f))
    		return;
 
    	// If there's been a click, make the piece brighter.
    	if(tempsClic != 0){
    		// The highlight switches unit 0's combine mode to add the current colour to the texel.
    		// It is undone after the draw call below.
    		textureManager.setActiveTexture(GLES10.GL_TEXTURE0);
    		GLES11.glTexEnvi(GLES10.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB, GLES10.GL_ADD);
    		// Brightness fades with the countdown. Example: the first frame after encaixar sees 19
    		// and adds 19/32*0.4 = about 0.24 to each channel; the last lit frame sees 1 and adds
    		// 0.0125.
    		GLES11.glColor4f((float)tempsClic/32f*0.4f,(float)tempsClic/32f*0.4f,(float)tempsClic/32f*0.4f,1);
    	}

        // Set the image texture and grey-white mask.
        if(multitexturing%2 == 0){
            // Both branches give unit 0 the image coordinates and unit 1 the mask coordinates. The
            // parity only decides which unit is left as the client-active texture afterwards: unit
            // 1 for even values and unit 0 for odd ones.
            textureManager.setClientActiveTexture(GLES10.GL_TEXTURE0);
            GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, 16, textureCoords);
            textureManager.setClientActiveTexture(GLES10.GL_TEXTURE1);
            GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, 16, textureMask);
            
        }else{
            textureManager.setClientActiveTexture(GLES10.GL_TEXTURE1);
            GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, 16, textureMask);          
            textureManager.setClientActiveTexture(GLES10.GL_TEXTURE0);
            GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, 16, textureCoords);
            
        }
        
        // Each piece replaces the modelview matrix, so no transform carries over from the previous
        // piece.
        GLES10.glLoadIdentity();
        
        // During the intro animation, use the animated position.
        if(currentTime<3000){
        	// Translate first and then rotate, so the piece turns about its own centre. A negative
        	// angle turns it clockwise for positive rotacio.
        	GLES10.glTranslatef(posicioAnimacioX, posicioAnimacioY, 0);
	        if(rotacioAnimacio!=0){
	        	GLES10.glRotatef(-rotacioAnimacio, 0, 0, 1);
	        }
        }
        
        // The intro animation has finished. Translate and rotate.
        else{

            GLES10.glTranslatef(posicioX, posicioY, 0);
	        if(rotacio!=0){
	        	GLES10.glRotatef(-rotacio, 0, 0, 1);
	        }
       
        }
        
        // Draw the piece figure: 4 triangles, one per side (12 vertices).
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 12);
        
        // Release the click on the tile.
        if(tempsClic==20 || tempsClic==0)
        	tempsClic=0;
        
        // Restore the normal colour and texture mode.
        if(tempsClic != 0){
    		// Only runs while the highlight is active, putting back the white colour and the
    		// replace mode that other pieces are drawn with.
    		textureManager.setActiveTexture(GLES10.GL_TEXTURE0);
    		GLES11.glColor4f(1,1,1,1);
        	GLES11.glTexEnvi(GLES10.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB, GLES10.GL_REPLACE );
    	}
	}

    // Draws its own shadow.
    public void drawSombra(TextureManager textureManager){       
    	GLES10.glLoadIdentity();
    	// The shadow is the piece shape shifted 5 units right and 5 down, with the same rotation.
    	GLES10.glTranslatef(posicioX+5, posicioY-5, 0);
    	if(rotacio != 0){
    		GLES10.glRotatef(-rotacio, 0, 0, 1);
    	}
    	
    	// Only the mask coordinates are set for the shadow.
    	textureManager.setClientActiveTexture(GLES10.GL_TEXTURE1);
        // Only unit 1 gets new coordinates here. Unit 0 keeps whatever pointer the previous draw
        // left.
        GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, 16, textureMask);
        
        // 4 triangles, one per side (12 vertices).
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 12);

    }
    
    /**
     * Always records the grab offset, even on a miss, so it must be called with the touch point
     * before moure. The hit area is a square of 82.5 units centred on the piece, and it ignores
     * rotation.
     */
    public boolean over(float posicioXClic, float posicioYClic){
    	offsetX=posicioXClic-posicioX;
    	offsetY=posicioYClic-posicioY;
    	if( posicioXClic>posicioX-41.25f &&
    		posicioXClic<posicioX+41.25 &&
    		posicioYClic>posicioY-41.25 &&
    		posicioYClic<posicioY+41.25f				
    		)
    		return true;
    	else
    		return false;
    }
    
    /**
     * Example: grabbed at (110, 95) with the piece at (100, 100) gives offsets (10, -5). Moving
     * the finger to (200, 50) puts the piece at (190, 55).
     */
    public void moure(float posicioXClic, float posicioYClic){
    	posicioX=posicioXClic-offsetX;
    	posicioY=posicioYClic-offsetY;
    }
    
    /**
     * Only stores the pivot. rotar then orbits around it, so this must be called before a series
     * of rotar calls.
     */
    public void iniciarRotacio(float x, float y){
    	centreRotacioX=x;
    	centreRotacioY=y;
    }
    
    /**
     * One 10-degree step. It turns the piece and moves its centre 10 degrees clockwise around the
     * pivot at the same distance. It returns true while the rotation is between quarter turns, so
     * a caller can repeat it until false: 9 calls per 90 degrees.
     */
    public boolean rotar(){
    	rotacio+=10;
    	rotacio%=360;
    	
    	float difX=posicioX-centreRotacioX;
    	float difY=posicioY-centreRotacioY;
    	
    	// A piece sitting exactly on the pivot does not move, so only the quarter-turn check is
    	// left.
    	if(difX==0 && difY==0 && rotacio%90==0)
    		return false;
    	
    	// Recovers the current polar angle in degrees. acos gives 0..180, and a negative sine
    	// (difY < 0) mirrors it to 180..360.
    	float distancia=(float)Math.sqrt(difX*difX+difY*difY);
    	if(distancia!=0){
    		// Cosinus.
        	float cosinus=difX/distancia;
        	
        	// Cosinus inverse.
        	float angle=(float)(Math.acos(cosinus)*180/Math.PI);
        	
        	// Sinus.
        	float sinus=difY/distancia;
        	
        	// Sinus inverse.
        	float angleSinus=(float)(Math.asin(sinus)*180/Math.PI);
        	
        	// Depends on the sign
        	if(angleSinus<0)
        		angle=360-angle;
    	
	    	// Example: pivot (0, 0), piece at (100, 0). The angle goes from 0 to -10 and the new
	    	// position is about (98.48, -17.36). Negative angles work directly with cos and sin.
	    	angle-=10;
	    	if(angle>360)
	    		angle-=360;
	    	
	    	// New position around the rotation centre.
	    	posicioX=(float) (centreRotacioX+distancia*Math.cos(Math.PI*2*angle/360));
	    	posicioY=(float) (centreRotacioY+distancia*Math.sin(Math.PI*2*angle/360));
    	
    	}

    	// Example: rotacio 80 becomes 90 and returns false. 350 wraps to 0 and also returns false.
    	if(rotacio%90==0)
    		return false;
    	return true;
    }
    
    /**
     * Grows the limits by TAMANY_INTERIOR on every side, then asks aux.containsRect about the 100
     * by 100 square centred on the piece. limits itself is never modified.
     */
    public boolean dins(CGRect limits){
    	aux.originX=limits.originX;
    	aux.originY=limits.originY;
    	aux.sizeX=limits.sizeX;
    	aux.sizeY=limits.sizeY;
    	
    	aux.originX-=Constants.TAMANY_INTERIOR;
    	aux.originY-=Constants.TAMANY_INTERIOR;
    	aux.sizeX+=2*Constants.TAMANY_INTERIOR;
    	aux.sizeY+=2*Constants.TAMANY_INTERIOR;
    	
    	return aux.containsRect(posicioX-50, posicioY-50, 100, 100);
    }
    
	// Moves a puzzle piece to keep it inside the drawing area. 
	public void moureDinsEscenari(float minX, float maxX, float minY, float maxY, CGRect limits){
		if(maxX<limits.originX){
			// Moves the piece just far enough that the far edge of the given span touches the
			// boundary. Example: maxX = -30 with originX = 0 moves the piece right by 30. Each
			// axis moves at most once, and a span already overlapping the area is left alone.
			posicioX+=Math.abs(maxX-(limits.originX));
		}
		else if(minX>(limits.originX+limits.sizeX)){
			posicioX-=Math.abs(minX-(limits.originX+limits.sizeX));
		}
		if(maxY<limits.originY){
			posicioY+=Math.abs(maxY-(limits.originY));
		}
		else if(minY>(limits.originY+limits.sizeY)){
			posicioY-=Math.abs(minY-(limits.originY+limits.sizeY));
		}
	}
	
	// Intro animation moving the piece from its solved place to its current position.
	public void moureAnimacioInicial(long currentTime){
		// Time is counted from the end of DURACIO_MOSTRA. Outside the window the animated values
		// are not touched, so they keep whatever was last set.
		currentTime=currentTime-Constants.DURACIO_MOSTRA;
		if(currentTime>0 && currentTime<Constants.DURACIO_ANIMACIO){
			// proporcio runs from 0 to 1 across DURACIO_ANIMACIO.
			float proporcio=(float)currentTime/Constants.DURACIO_ANIMACIO;
			// (1 - sin(pi*p + pi/2))/2 equals (1 - cos(pi*p))/2, an ease-in-out from 0 to 1.
			// Example: p = 0.5 gives 0.5, halfway between the solved and current positions.
			float coeficient=(1f-(float) Math.sin((float) (Math.PI*proporcio+Math.PI/2)))/2;
			posicioAnimacioX=posicioFinalX+(posicioX-posicioFinalX)*coeficient;
			posicioAnimacioY=posicioFinalY+(posicioY-posicioFinalY)*coeficient;
			// The rotation eases from 0 up to the real rotacio in step with the position. It is
			// truncated to a short.
			rotacioAnimacio=(short) (coeficient*rotacio);
		}
	}
	
	// Try to fit the tile to another one.
	public void encaixa(Ficha ficha, Encaixador encaixador){
		// Resets the result first, so every early return reports no fit with zero offset.
		encaixador.encaixa=false;
		encaixador.offsetX=0;
		encaixador.offsetY=0;
		
		// Same tile rotation.
		if(ficha.rotacio!=rotacio){
			// Pieces only join when their rotations are exactly equal.
			return ;
		}
		
		// Next column after the other tile.
		if(coordenadaX==ficha.coordenadaX+1 && coordenadaY==ficha.coordenadaY){
	    	// rotacio/90 is integer division on a short, so 0..359 gives indices 0..3. The vector
	    	// at that index, times TAMANY_INTERIOR, points from this piece to where the other
	    	// piece must sit. The other three cases add 1, 2 or 3 quarter turns for the other
	    	// directions.
	    	float ciclica=rotacio/90;
	    	float posXActual=posicioX+Constants.vecRotacioX[(int) ciclica]*Constants.TAMANY_INTERIOR;
	    	float posYActual=posicioY+Constants.vecRotacioY[(int) ciclica]*Constants.TAMANY_INTERIOR;
	    	
	    	float difX=ficha.posicioX-posXActual;
	    	float difY=ficha.posicioY-posYActual;
	    	
	    	double distancia=Math.sqrt(difX*difX+difY*difY);
	    	// Snap tolerance of 25 units. The offset is how far the other piece must move to line
	    	// up exactly. Example: expected at (300, 200), found at (310, 190), giving offset (10,
	    	// -10) and a distance of about 14.1, so it fits.
	    	if(distancia<25){
				encaixador.offsetX=difX;
				encaixador.offsetY=difY;
				encaixador.encaixa=true;
				return ;
	    	}
		}
		
		// Next row after the other tile.
		if(coordenadaX==ficha.coordenadaX && coordenadaY==ficha.coordenadaY+1){
	    	// The coordinate tests of the four cases cannot both hold at once, so at most one case
	    	// applies per call.
	    	float ciclica=((rotacio/90)+1)%4;
	    	float posXActual=posicioX+Constants.vecRotacioX[(int) ciclica]*Constants.TAMANY_INTERIOR;
	    	float posYActual=posicioY+Constants.vecRotacioY[(int) ciclica]*Constants.TAMANY_INTERIOR;
	    	
	    	float difX=ficha.posicioX-posXActual;
	    	float difY=ficha.posicioY-posYActual;
	    	
	    	double distancia=Math.sqrt(difX*difX+difY*difY);
	    	if(distancia<25){
				encaixador.offsetX=difX;
				encaixador.offsetY=difY;
				encaixador.encaixa=true;
				return ;
	    	}
		}
		
		// Column before the other tile.
		if(coordenadaX==ficha.coordenadaX-1 && coordenadaY==ficha.coordenadaY){
	    	float ciclica=((rotacio/90)+2)%4;
	    	float posXActual=posicioX+Constants.vecRotacioX[(int) ciclica]*Constants.TAMANY_INTERIOR;
	    	float posYActual=posicioY+Constants.vecRotacioY[(int) ciclica]*Constants.TAMANY_INTERIOR;
	    	
	    	float difX=ficha.posicioX-posXActual;
	    	float difY=ficha.posicioY-posYActual;
	    	
	    	double distancia=Math.sqrt(difX*difX+difY*difY);
	    	if(distancia<25){
				encaixador.offsetX=difX;
				encaixador.offsetY=difY;
				encaixador.encaixa=true;
				return ;
	    	}
		}
		
		// Row before the other tile.
		if(coordenadaX==ficha.coordenadaX && coordenadaY==ficha.coordenadaY-1){
	    	float ciclica=((rotacio/90)+3)%4;
	    	float posXActual=posicioX+Constants.vecRotacioX[(int) ciclica]*Constants.TAMANY_INTERIOR;
	    	float posYActual=posicioY+Constants.vecRotacioY[(int) ciclica]*Constants.TAMANY_INTERIOR;
	    	
	    	float difX=ficha.posicioX-posXActual;
	    	float difY=ficha.posicioY-posYActual;
	    	
	    	double distancia=Math.sqrt(difX*difX+difY*difY);
	    	if(distancia<25){
				encaixador.offsetX=difX;
				encaixador.offsetY=difY;
				encaixador.encaixa=true;
				return ;
	    	}
		}
	}
	
	// Starts the click highlight on the tile.
	public void encaixar(){
		// The next draw call decrements this to 19 before lighting the piece.
		tempsClic =20;
	}
	
	/**
	 * Appends one tagged block to the caller's buffer. Only the side codes, grid coordinates,
	 * rotation and current position are written. The solved position and animation state are
	 * recomputed by the constructor.
	 */
	public void save(StringBuffer xml){

        xml.append("\t\t<ficha>\n"); 
        
        xml.append("\t\t\t<costats>"); 
        xml.append(costats.nord); 
        xml.append(" ");
        xml.append(costats.est); 
        xml.append(" ");
        xml.append(costats.sud); 
        xml.append(" ");
        xml.append(costats.oest); 
        xml.append("</costats>\n");
        
        xml.append("\t\t\t<coordenades>"); 
        xml.append(coordenadaX); 
        xml.append(" ");
        xml.append(coordenadaY); 
        xml.append("</coordenades>\n");
        
        xml.append("\t\t\t<rotacio>"); 
        xml.append(rotacio); 
        xml.append("</rotacio>\n");
        
        xml.append("\t\t\t<posicio>"); 
        xml.append(posicioX); 
        xml.append(" ");
        xml.append(posicioY); 
        xml.append("</posicio>\n");       

        xml.append("\t\t</ficha>\n"); 
        
	}

	/**
	 * Puts the piece exactly at its solved position with no rotation, so inPlace returns true
	 * afterwards.
	 */
	public void resoldre() {
		posicioX=posicioFinalX;
		posicioY=posicioFinalY;
		rotacio=0;
	}
	
	/**
	 * clear only resets the buffers' position and limit. Dropping the references is what releases
	 * them, and draw or drawSombra must not be called afterwards.
	 */
	public void destroy(){
		textureCoords.clear();
		textureCoords=null;
		textureMask.clear();
		textureMask=null;
	}

	/**
	 * Snaps to the solved position when the piece is closer than 25 units and unrotated, and
	 * returns whether it did. mostrarClic only controls whether the 20-frame highlight starts.
	 */
	public boolean encaixarPosicio(boolean mostrarClic) {
		float difX=posicioFinalX-posicioX;
		float difY=posicioFinalY-posicioY;
		double hipotenusa=Math.sqrt(difX*difX+difY*difY);
		
		// Example: 15 units right and 20 down gives a distance of exactly 25, which is not below
		// 25, so the piece stays.
		if(hipotenusa<25 && rotacio==0){
			posicioX=posicioFinalX;
			posicioY=posicioFinalY;
			if(mostrarClic)
				tempsClic=20;
			return true;
		}
		return false;
	}

	/**
	 * Uses exact float equality, so it relies on the piece having been snapped by encaixarPosicio,
	 * resoldre or updatePrecision.
	 */
	public boolean inPlace() {
		if(rotacio==0 && posicioX==posicioFinalX && posicioY==posicioFinalY){
			return true;
		}
		return false;
	}
	
	// Snaps the piece to its solved position when it is only off by rounding error.
	public void updatePrecision() {
		float difX=Math.abs(posicioX-posicioFinalX);
		float difY=Math.abs(posicioY-posicioFinalY);

		// Rotation is not checked here. Only position drift below 0.0001 on both axes is removed,
		// so inPlace can then match exactly.
		if(difX<0.0001 && difY<0.0001){
			posicioX=posicioFinalX;
			posicioY=posicioFinalY;
		}
	}
	
}
