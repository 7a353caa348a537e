/*
 * Draws the puzzle texture as one quad filling previewRect, with T running from 1 at originY to 0
 * at originY + sizeY. draw resets the modelview and selects texture unit 0 through the
 * TextureManager to bind the puzzle texture. Afterwards it disables texturing on unit 0 and leaves
 * unit 1 active with 2D texturing enabled.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects;

import android.opengl.GLES10;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.InGameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.TextureManager;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.CGRect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class Preview {
    private final ShortBuffer vertices;
    public Preview(CGRect previewRect) {
        short verticesSquare[] = new short[] {
                // X, Y,	  S, T
                (short) previewRect.originX,                     (short) previewRect.originY,0,1, //x top
                (short) (previewRect.originX+ previewRect.sizeX), (short) previewRect.originY,1,1, //x,xy right
                (short) previewRect.originX,                     (short) (previewRect.originY+ previewRect.sizeY),0,0, //x left
                (short) (previewRect.originX+ previewRect.sizeX), (short) (previewRect.originY+ previewRect.sizeY),1,0  //x bottom right
        };

        // 32-byte direct buffer in native order holding four X, Y, S, T vertices; flip sets the
        // limit to 16 shorts.
        ByteBuffer vbb = ByteBuffer.allocateDirect(verticesSquare.length * Short.SIZE/8);
        vbb.order(ByteOrder.nativeOrder());
        vertices = vbb.asShortBuffer();
        vertices.put(verticesSquare);
        vertices.flip();
    }

    public void draw(TextureManager mgr) {
        // Loads identity without a push, so the caller's modelview is replaced and not restored.
        GLES10.glLoadIdentity();

        // glDisable acts on whichever unit is active on entry, before unit 0 is selected and
        // enabled for this quad.
        GLES10.glDisable(GLES10.GL_TEXTURE_2D);
        mgr.setActiveTexture(GLES10.GL_TEXTURE0);
        mgr.setClientActiveTexture(GLES10.GL_TEXTURE0);
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        mgr.bindTexture(InGameClass.getInstance().texturePuzzle.idTexture);

        vertices.position(0);
        GLES10.glVertexPointer(2, GLES10.GL_SHORT, 4 * 2, vertices);
        vertices.position(2);
        GLES10.glTexCoordPointer(2, GLES10.GL_SHORT, 4 * 2, vertices);
        // Draw the vertices as triangle strip
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertices.capacity() / 4);

        // Ends with unit 0 disabled and unit 1 active and enabled, so drawing that follows
        // inherits that texture state.
        GLES10.glDisable(GLES10.GL_TEXTURE_2D);
        mgr.setActiveTexture(GLES10.GL_TEXTURE1);
        mgr.setClientActiveTexture(GLES10.GL_TEXTURE1);
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
    }

}
