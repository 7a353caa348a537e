package com.cyrolia.jigsaw.puzzle.game.free.app.opengl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import com.cyrolia.jigsaw.puzzle.game.free.app.R;
import com.cyrolia.jigsaw.puzzle.game.free.app.utils.ImageUtilities;

/**
 * Texture decoded from a drawable resource. Only masks and fondo0 get mipmaps.
 */
public class TextureFromResource extends Texture {
	private final int idResource;

	public TextureFromResource(final int idResource) {
        this.idResource = idResource;
        internalCode = counter++;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by resource id and exact class. An id of -1 never matches.
        if ( (o == null) || (!o.getClass().equals(TextureFromResource.class)) || (idResource == -1) ) {
            return false;
        }
        return ((TextureFromResource)o).idResource != -1 && idResource == ((TextureFromResource)o).idResource;
    }

	@Override
	public void loadTexture(final Context context, final int idTexture) {
        final Resources resources = context.getResources();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the resource's pixel size whatever the screen density is.
        options.inScaled = false;
        
		Bitmap bitmap=ImageUtilities.resizeBitmapIfNecessary(BitmapFactory.decodeResource(resources, idResource, options));
   
        if(bitmap!=null)
        {
        	//Asociar a textura actual recien generada
        	GLES10.glBindTexture(GLES11.GL_TEXTURE_2D, idTexture);

        	//Load Bitmap
        	GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);

            GLES10.glTexParameterf(GLES11.GL_TEXTURE_2D,
                    GLES11.GL_TEXTURE_WRAP_S,
                    GLES11.GL_CLAMP_TO_EDGE);
            GLES10.glTexParameterf(GLES11.GL_TEXTURE_2D,
                    GLES11.GL_TEXTURE_WRAP_T,
                    GLES11.GL_CLAMP_TO_EDGE);

            // Only these two resources use LINEAR_MIPMAP_NEAREST minification. All others use
            // nearest filtering without mipmaps.
            if  ((idResource==R.drawable.masks) || (idResource==R.drawable.fondo0))
            {
        		//ENABLE MIPMAP
			    GLES10.glTexParameterf(GLES11.GL_TEXTURE_2D,
		                GLES11.GL_GENERATE_MIPMAP,
		                GLES11.GL_TRUE);

			    GLES10.glTexParameterf(GLES11.GL_TEXTURE_2D,
		                GLES11.GL_TEXTURE_MAG_FILTER,
		                GLES11.GL_NEAREST);
			    GLES10.glTexParameterf(GLES11.GL_TEXTURE_2D,
		                GLES11.GL_TEXTURE_MIN_FILTER,
		                GLES11.GL_LINEAR_MIPMAP_NEAREST);
			   

        		//BUILT MIPMAP
        		int level=0;
        		int height = bitmap.getHeight();
        		int width = bitmap.getWidth();
        		// Each pass halves both sides with integer division, no side below 1, and uploads
        		// the result as the next level. The loop stops after the 1x1 level. For example,
        		// 1024x512 uploads levels 1 to 10, from 512x256 down to 1x1.
        		while (height >= 1 || width >= 1) {
        		    //First mip level generated when level = 1
        			if(level!=0)
        			{
	        		    //Upload the scaled bitmap as mip map level #level
	        			GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, level, bitmap, 0);
        			}
        		    if (height == 1 && width == 1) {
        		        break;
        		    }

        		    //Increasing Level
        		    level++;

        		    //Scale down by 2
        		    height = Math.max(1, height / 2);
        		    width = Math.max(1, width / 2);
        		    Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
        		    // Each replaced scale is recycled here; the last one is recycled after the
        		    // branch.
        		    bitmap.recycle();
        		    bitmap = bitmap2;
        		}
            }
            else {
            	//DISABLE MIPMAP
				GLES10.glTexParameterf(GLES11.GL_TEXTURE_2D,
			            GLES11.GL_TEXTURE_MIN_FILTER,
			            GLES11.GL_NEAREST);

				GLES10.glTexParameterf(GLES11.GL_TEXTURE_2D,
			            GLES11.GL_TEXTURE_MAG_FILTER,
			            GLES11.GL_NEAREST);

				GLES10.glTexParameterf(GLES11.GL_TEXTURE_2D,
						GLES11.GL_GENERATE_MIPMAP,
						GLES11.GL_FALSE);
            }
   
        	//Cargar textura OpenGL y luego liberar textura.
        	bitmap.recycle();

            this.idTexture = idTexture;
        }
	}
}
