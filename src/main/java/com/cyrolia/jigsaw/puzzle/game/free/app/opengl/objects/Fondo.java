/*
 * Draws the background texture over a rectangle split into four quarter quads, each a four-vertex
 * triangle strip of X, Y, S, T shorts. Neighbouring quarters have mirrored texture coordinates: S
 * runs 0→1 in one half and 1→0 in the other, and T does the same along Y. So the texture fills
 * each quarter and the copies meet edge to edge at the centre lines. setRectangle rewrites only
 * the position entries and refills the direct buffers, so the rectangle can change while the
 * texture mapping stays fixed. draw binds the background texture and issues the four strips.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects;

import android.opengl.GLES10;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.InGameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.TextureManager;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.CGRect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class Fondo {
    /**
     * vertices covers the quarter at the origin, vertices2 the quarter offset in X, vertices3 the
     * quarter offset in Y and vertices4 the quarter offset in both.
     */
    private final ShortBuffer vertices;
    private final ShortBuffer vertices2;
    private final ShortBuffer vertices3;
    private final ShortBuffer vertices4;
    /**
     * Kept so setRectangle can overwrite indices 0, 1, 4, 5, 8, 9, 12 and 13 while the S, T
     * entries at the other indices stay as set in the constructor.
     */
    private final short[] shorts, shorts2, shorts3, shorts4;

    public Fondo(CGRect fondoRect){
        // Four shorts (8 bytes) per vertex times four vertices. The buffer holds zeros until
        // setRectangle fills it at the end of the constructor.
        ByteBuffer  vbb = ByteBuffer.allocateDirect(8*4);
        vbb.order(ByteOrder.nativeOrder());
        vertices = vbb.asShortBuffer();
        // Positions are cast to short, which drops any fraction and requires them to fit the short
        // range. Origin (0, 0) with size 720 × 1280 gives this quarter the corners (0, 0) to (360,
        // 640).
        shorts = new short[]{
                // X, Y,	  S, T
                (short) fondoRect.originX,(short) fondoRect.originY, 0,0,										//xy left
                (short) (fondoRect.originX+ fondoRect.sizeX/2), (short) fondoRect.originY, 1,0,//xy right
                (short) fondoRect.originX, (short) (fondoRect.originY+ fondoRect.sizeY/2), 0,1,//x bottom
                (short) (fondoRect.originX+ fondoRect.sizeX/2), (short) (fondoRect.originY+ fondoRect.sizeY/2), 1,1
        };
        vbb = ByteBuffer.allocateDirect(8*4);
        vbb.order(ByteOrder.nativeOrder());
        vertices2 = vbb.asShortBuffer();
        shorts2 = new short[]{
                // X, Y,	  S, T
                (short) (fondoRect.originX+ fondoRect.sizeX/2),(short) fondoRect.originY, 1,0,										//xy left
                (short) (fondoRect.originX+ fondoRect.sizeX), (short) fondoRect.originY, 0,0,//xy right
                (short) (fondoRect.originX+ fondoRect.sizeX/2), (short) (fondoRect.originY+ fondoRect.sizeY), 1,1,//x bottom
                (short) (fondoRect.originX+ fondoRect.sizeX), (short) (fondoRect.originY+ fondoRect.sizeY), 0,1
        };
        vbb = ByteBuffer.allocateDirect(8*4);
        vbb.order(ByteOrder.nativeOrder());
        vertices3 = vbb.asShortBuffer();
        shorts3 = new short[]{
                // X, Y,	  S, T
                (short) fondoRect.originX,(short) (fondoRect.originY+ fondoRect.sizeY/2), 0,1,										//xy left
                (short) (fondoRect.originX+ fondoRect.sizeX/2), (short) (fondoRect.originY+ fondoRect.sizeY/2), 1,1,//xy right
                (short) fondoRect.originX, (short) (fondoRect.originY+ fondoRect.sizeY), 0,0,//x bottom
                (short) (fondoRect.originX+ fondoRect.sizeX/2), (short) (fondoRect.originY+ fondoRect.sizeY), 1,0
        };
        vbb = ByteBuffer.allocateDirect(8*4);
        vbb.order(ByteOrder.nativeOrder());
        vertices4 = vbb.asShortBuffer();
        shorts4 = new short[]{
                // X, Y,	  S, T
                (short) (fondoRect.originX+ fondoRect.sizeX/2),(short) (fondoRect.originY+ fondoRect.sizeY/2), 1,1,										//xy left
                (short) (fondoRect.originX+ fondoRect.sizeX), (short) (fondoRect.originY+ fondoRect.sizeY/2), 0,1,//xy right
                (short) (fondoRect.originX+ fondoRect.sizeX/2), (short) (fondoRect.originY+ fondoRect.sizeY), 1,0,//x bottom
                (short) (fondoRect.originX+ fondoRect.sizeX), (short) (fondoRect.originY+ fondoRect.sizeY), 0,0
        };
        // This is the only place the buffers get data; without this call draw would send zeroed
        // vertices.
        setRectangle(fondoRect);
    }

    /**
     * Draws with the current modelview matrix and the caller's client-array state. Each buffer is
     * moved to position 0 for positions and 2 for texture coordinates with an 8-byte stride, and
     * capacity / 4 gives 4 vertices per strip.
     */
    public void draw(TextureManager mgr){

        mgr.bindTexture(InGameClass.getInstance().textureFondo.idTexture);
        vertices.position(0);
        GLES10.glVertexPointer(2, GLES10.GL_SHORT, 4 * 2, vertices);
        vertices.position(2);
        GLES10.glTexCoordPointer(2, GLES10.GL_SHORT, 4 * 2, vertices);
        // Draw the vertices as triangle strip
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertices.capacity() / 4);

        vertices2.position(0);
        GLES10.glVertexPointer(2, GLES10.GL_SHORT, 4 * 2, vertices2);
        vertices2.position(2);
        GLES10.glTexCoordPointer(2, GLES10.GL_SHORT, 4 * 2, vertices2);
        // Draw the vertices as triangle strip
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertices2.capacity() / 4);

        vertices3.position(0);
        GLES10.glVertexPointer(2, GLES10.GL_SHORT, 4 * 2, vertices3);
        vertices3.position(2);
        GLES10.glTexCoordPointer(2, GLES10.GL_SHORT, 4 * 2, vertices3);
        // Draw the vertices as triangle strip
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertices3.capacity() / 4);

        vertices4.position(0);
        GLES10.glVertexPointer(2, GLES10.GL_SHORT, 4 * 2, vertices4);
        vertices4.position(2);
        GLES10.glTexCoordPointer(2, GLES10.GL_SHORT, 4 * 2, vertices4);
        // Draw the vertices as triangle strip
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertices4.capacity() / 4);
    }
    /**
     * Recomputes the corners of all four quarters around the split point (originX + sizeX/2,
     * originY + sizeY/2). With origin (10, 20) and size 100 × 50, all four share the point (60,
     * 45).
     */
    public void setRectangle(CGRect fondoRect){
        shorts[0] = (short) fondoRect.originX;
        shorts[1] = (short) fondoRect.originY;
        shorts[4] = (short) (fondoRect.originX+ fondoRect.sizeX/2);
        shorts[5] = (short) fondoRect.originY;
        shorts[8] = (short) fondoRect.originX;
        shorts[9] = (short) (fondoRect.originY+ fondoRect.sizeY/2);
        shorts[12]= (short) (fondoRect.originX+ fondoRect.sizeX/2);
        shorts[13]= (short) (fondoRect.originY+ fondoRect.sizeY/2);
        // clear resets position and limit, put copies all 16 shorts, and flip sets the limit to 16
        // and the position to 0; the same sequence follows for each quarter.
        vertices.clear();
        vertices.put(shorts);
        vertices.flip();

        shorts2[0] = (short) (fondoRect.originX+ fondoRect.sizeX/2);
        shorts2[1] = (short) fondoRect.originY;
        shorts2[4] = (short) (fondoRect.originX+ fondoRect.sizeX);
        shorts2[5] = (short) fondoRect.originY;
        shorts2[8] = (short) (fondoRect.originX+ fondoRect.sizeX/2);
        shorts2[9] = (short) (fondoRect.originY+ fondoRect.sizeY/2);
        shorts2[12]= (short) (fondoRect.originX+ fondoRect.sizeX);
        shorts2[13]= (short) (fondoRect.originY+ fondoRect.sizeY/2);
        vertices2.clear();
        vertices2.put(shorts2);
        vertices2.flip();

        shorts3[0] = (short) fondoRect.originX;
        shorts3[1] = (short) (fondoRect.originY+ fondoRect.sizeY/2);
        shorts3[4] = (short) (fondoRect.originX+ fondoRect.sizeX/2);
        shorts3[5] = (short) (fondoRect.originY+ fondoRect.sizeY/2);
        shorts3[8] = (short) fondoRect.originX;
        shorts3[9] = (short) (fondoRect.originY+ fondoRect.sizeY);
        shorts3[12]= (short) (fondoRect.originX+ fondoRect.sizeX/2);
        shorts3[13]= (short) (fondoRect.originY+ fondoRect.sizeY);
        vertices3.clear();
        vertices3.put(shorts3);
        vertices3.flip();

        shorts4[0] = (short) (fondoRect.originX+ fondoRect.sizeX/2);
        shorts4[1] = (short) (fondoRect.originY+ fondoRect.sizeY/2);
        shorts4[4] = (short) (fondoRect.originX+ fondoRect.sizeX);
        shorts4[5] = (short) (fondoRect.originY+ fondoRect.sizeY/2);
        shorts4[8] = (short) (fondoRect.originX+ fondoRect.sizeX/2);
        shorts4[9] = (short) (fondoRect.originY+ fondoRect.sizeY);
        shorts4[12]= (short) (fondoRect.originX+ fondoRect.sizeX);
        shorts4[13]= (short) (fondoRect.originY+ fondoRect.sizeY);
        vertices4.clear();
        vertices4.put(shorts4);
        vertices4.flip();
    }
}
