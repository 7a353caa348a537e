/*
 * Loads an image file as an OpenGL texture. The file is decoded as RGB565 without density scaling
 * and passed through the resize helper. It is then uploaded to the given texture id as level 0,
 * with nearest filtering and no mipmap generation, and the bitmap is recycled. idTexture is set
 * only when decoding gives a bitmap; errors are logged and leave idTexture unchanged.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.jigsaw.puzzle.game.free.app.utils.ImageUtilities;

public class TextureFromFile extends Texture {
    private final String filePath;

    public TextureFromFile(final String filePath) {
        this.filePath = filePath;
        // Each instance takes the next value of the shared counter, so internalCode tells apart
        // instances that compare equal.
        internalCode = counter++;
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs the exact class and the same file path; an instance with a null path
        // equals nothing, not even itself, so TextureManager never lets it share another entry's
        // GL texture.
        if ( (o == null) || (!o.getClass().equals(TextureFromFile.class)) || (filePath == null) ) {
            return false;
        }
        return ((TextureFromFile)o).filePath != null && filePath.equals(((TextureFromFile)o).filePath);
    }

    @Override
    public void loadTexture(final Context context, final int idTexture) {
        try {
        	BitmapFactory.Options opciones = new BitmapFactory.Options();
        	opciones.inScaled = false;
        	opciones.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap imagen= BitmapFactory.decodeFile(filePath,opciones);
            imagen = ImageUtilities.resizeBitmapIfNecessary( imagen );

            if (imagen != null) {
                GLES10.glBindTexture(GLES11.GL_TEXTURE_2D, idTexture);
                GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, imagen, 0);

                GLES10.glTexParameterf(GLES11.GL_TEXTURE_2D,
                        GLES11.GL_TEXTURE_MIN_FILTER,
                        GLES11.GL_NEAREST);

                GLES10.glTexParameterf(GLES11.GL_TEXTURE_2D,
                        GLES11.GL_TEXTURE_MAG_FILTER,
                        GLES11.GL_NEAREST);

                GLES10.glTexParameterf(GLES11.GL_TEXTURE_2D,
                        GLES11.GL_GENERATE_MIPMAP,
                        GLES11.GL_FALSE);

                imagen.recycle();

                this.idTexture = idTexture;
            }
        }
		catch(Exception e) {
			Crashlytics.logException(e);
		}
    }
}
