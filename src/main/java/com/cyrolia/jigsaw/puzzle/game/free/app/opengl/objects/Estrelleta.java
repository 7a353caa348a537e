/*
 * Animates a textured unit quad at a fixed point that grows, then shrinks, while spinning one
 * degree per frame. move advances one frame and returns 1 once the animation is over. draw renders
 * the quad centred on its point with whatever texture is currently bound.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects;

import android.opengl.GLES10;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.utils.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class Estrelleta {
    private final ShortBuffer vertices;
    private final float posicioX;
    private final float posicioY;
    private float tamany;
    private final Color color;
    private int temps, rotation;

    public Estrelleta(float posX, float posY, Color col){
        short verticesSquare[] = new short[] {
                // X, Y,	  S, T
                0,0, 0,1, // Top left	(V2)
                1,0, 1,1, // Top right	(V4)
                0,1, 0,0, // Bottom left	(V1)
                1,1, 1,0  // Bottom right	(V3)
        };

        // Direct, native-order buffer as GL requires: 16 shorts × 2 bytes = 32 bytes, flipped so
        // the limit covers all four X, Y, S, T vertices.
        ByteBuffer vbb = ByteBuffer.allocateDirect(verticesSquare.length * Short.SIZE/8);
        vbb.order(ByteOrder.nativeOrder());
        vertices = vbb.asShortBuffer();
        vertices.put(verticesSquare);
        vertices.flip();
        // Random starting size in [0, DEVICE_WIDTH/32).
        tamany = (float) (Math.random()*1000)%(Constants.DEVICE_WIDTH/32);
        posicioX=posX;
        posicioY=posY;
        temps=0;
        color=col;
        rotation= (int) ((Math.random()*1000)%360);
    }
    public int move(){
        // Calls 1–49 add 1 to the size and calls 50–99 subtract 1. The 100th call returns 1,
        // leaving the size one below where it started.
        temps++;
        rotation=(rotation+1)%360;
        // Scales the alpha of the Color given to the constructor in place, so after two moves it
        // is 1% of its starting value.
        color.a*=.1;
        if(temps<50){
            tamany+=1.0f;
        }else if(temps>=100){
            return 1;
        }else{
            tamany-=1.0f;
            return 0;
        }
        return 0;
    }
    public void draw() {
        GLES10.glPushMatrix();
        // Loading identity inside the push/pop pair makes the position absolute. The final -0.5
        // shift centres the unit quad, so scaling and rotation pivot on posicioX, posicioY.
        GLES10.glLoadIdentity();

        GLES10.glColor4f(1.0f, 1.0f, 1.0f, color.a);
        GLES10.glTranslatef(posicioX, posicioY, 0);

        GLES10.glScalef(tamany, tamany, tamany);
        GLES10.glRotatef(rotation,0,0,1);
        GLES10.glTranslatef(-0.5f, -0.5f, 0.0f);
        vertices.position(0);
        GLES10.glVertexPointer(2, GLES10.GL_SHORT, 4 * 2, vertices);
        vertices.position(2);
        GLES10.glTexCoordPointer(2, GLES10.GL_SHORT, 4 * 2, vertices);
        // Draw the vertices as triangle strip
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertices.capacity() / 4);

        GLES10.glPopMatrix();
    }

}
