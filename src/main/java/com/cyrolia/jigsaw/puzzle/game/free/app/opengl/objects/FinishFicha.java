/*
 * Animates a tinted, spinning quad that is thrown from a start point at a random angle and speed
 * and pulled toward lower Y each frame. move adds the velocity to the position, lowers the Y
 * velocity by 0.05 and jitters the X velocity. It returns 1 once the quad has fallen more than its
 * own size below Y = 0. draw renders the unit quad scaled to a sixth of the device width, centred
 * on the current position, with the Color's RGB at full opacity.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects;

import android.opengl.GLES10;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.utils.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class FinishFicha {
    private final ShortBuffer vertices;
    public final Color color;
    private int rotation;
    public float posicioX,posicioY;
    private float velocitatX,velocitatY;
    private final float tamany;

    public FinishFicha(float posX, float posY, Color col){
        short verticesSquare[] = new short[] {
                // X, Y,	  S, T
                0,0, 0,1, // Top left	(V2)
                1,0, 1,1, // Top right	(V4)
                0,1, 0,0, // Bottom left	(V1)
                1,1, 1,0  // Bottom right	(V3)
        };

        ByteBuffer vbb = ByteBuffer.allocateDirect(verticesSquare.length * Short.SIZE/8);
        vbb.order(ByteOrder.nativeOrder());
        vertices = vbb.asShortBuffer();
        vertices.put(verticesSquare);
        vertices.flip();
        // With DEVICE_WIDTH 720 the side is 120, so move returns 1 once posicioY drops below -120.
        tamany = Constants.DEVICE_WIDTH/6f;
        posicioX=posX;
        posicioY=posY;
        int angulo = (int) ((Math.random()*1000)%360);
        // Speed per frame lies in [0, 5); for example, a random 437.2 gives 437.2 % 50 = 37.2,
        // which becomes 3.72.
        float velocidad = (float)((Math.random()*1000)%50)/10;
        velocitatX=(float) Math.cos((float) (angulo*Math.PI/180))*velocidad;
        velocitatY=velocidad*(float) Math.sin((float) (angulo*Math.PI/180));
        color=col;
        rotation= (int) ((Math.random()*1000)%360);
    }
    public int move(){
        posicioY+=velocitatY;
        velocitatY-=.05;
        // Adds a random drift in [-0.05, 0.05) to the X velocity each frame.
        velocitatX+=((Math.random()*1000)%10)/100 - .05f;
        posicioX+=velocitatX;
        rotation=(rotation+1)%360;
        // Changes the alpha of the shared Color in place; draw does not use it.
        color.a*=.1;

        if(posicioY<(-tamany)){
            return 1;
        }else{
            return 0;
        }
    }
    public void draw() {
        GLES10.glPushMatrix();
        // Uses absolute coordinates inside the push/pop pair: translate to the position, scale,
        // spin, then shift by -0.5 to centre the quad.
        GLES10.glLoadIdentity();

        GLES10.glColor4f(color.getFloatR(), color.getFloatG(), color.getFloatB(), 1.0f);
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
