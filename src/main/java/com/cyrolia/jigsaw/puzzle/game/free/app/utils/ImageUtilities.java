/*
 * Prepares bitmaps for use as GL textures. resizeBitmapIfNecessary scales a bitmap to power-of-two
 * sides, capped by the reported maximum texture size. decodeSampledBitmapFromResource decodes a
 * resource at a power-of-two subsample chosen from its bounds. The size query needs a current GL
 * context on the calling thread; without one the array stays 0 and the lower cap of 512 applies.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES10;

public class ImageUtilities {

	/**
	 * Powers of two from 16 to 2048 come back unchanged, and other values between 17 and 2047
	 * round up to the next one. Anything else goes through the logarithm; for example, 10 gives
	 * floor(3.32)+1 = 4, which is 16.
	 */
	private static int getNextPowerOfTwoValue(int dimensio){
		
		int dim2 = dimensio;
		
		if(dimensio == 16 || dimensio == 32 || dimensio == 64 ||
			dimensio == 128 || dimensio == 256 || dimensio == 512 ||
			dimensio == 1024 || dimensio == 2048)
			return dimensio;
		
		if(dimensio > 16 && dimensio< 32)
			dim2 = 32;
		else if(dimensio > 32 && dimensio < 64)
			dim2 = 64;
		else if(dimensio > 64 && dimensio < 128)
			dim2 = 128;
		else if(dimensio > 128 && dimensio < 256)
			dim2 = 256;
		else if(dimensio > 256 && dimensio < 512)
			dim2 = 512;
		else if(dimensio > 512 && dimensio < 1024)
			dim2 = 1024;
		else if(dimensio > 1024 && dimensio < 2048)
			dim2 = 2048;
		else{
			dim2 = (int) Math.pow(2, Math.floor((Math.log(dimensio) / Math.log(2))) + 1);
		}
		
		return dim2;
	}
	
	public static Bitmap resizeBitmapIfNecessary(Bitmap b){
		
		if(b == null)
			return null;
		
		int height = b.getHeight();
		int width = b.getWidth();
		
		int[] maxSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
		
		int h2 = getNextPowerOfTwoValue(height);
		int w2 = getNextPowerOfTwoValue(width);
		
		// For example, a 700x1500 bitmap with a limit of 2048 rounds to 1024x2048, and the width
		// is then clamped to 1024.
		if(maxSize[0] >= 1024){
			h2 = h2>1024?1024:h2;
			w2 = w2>1024?1024:w2;
		}else{
			h2 = h2>512?512:h2;
			w2 = w2>512?512:w2;
		}
		
		// Returns the same object when no change is needed. Otherwise b is recycled, so the caller
		// must use only the returned bitmap.
		if(height == h2 && width == w2)
			return b;
		
		Bitmap dst = resizeBitmap(b, h2, w2);
		b.recycle();
		
		return dst;		
	}
	
	/**
	 * Takes the height before the width. Each axis is scaled on its own, so the aspect ratio can
	 * change, and filtering smooths the result.
	 */
	private static Bitmap resizeBitmap(Bitmap b, float newh, float neww){
		
		int width = b.getWidth();
		int height = b.getHeight();
		
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		float scaleWidth = neww / width;
		float scaleHeight = newh / height;
		
		matrix.postScale(scaleWidth, scaleHeight);
		
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, 
						width, height, matrix, true);
		
		return resizedBitmap;
	}

	/**
	 * For example, 2000x1500 with 500x500 requested: halves 1000 and 750 both exceed 500, so the
	 * size doubles to 2, and then 1000/2 = 500 stops the loop. The decode comes out at 1000x750.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, 
						int reqWidth, int reqHeight){
		final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps 
	        //both height and width larger than the requested 
	        //height and width.
	        while ((halfHeight / inSampleSize) > reqHeight &&
	                (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
		
		return inSampleSize;
	}
	
	public static Bitmap decodeSampledBitmapFromResource(Resources res, 
			int resId, int reqWidth, int reqHeight){
		
		// First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass fills only outWidth and outHeight, without allocating pixels, so the
	    // sample size can be chosen before the real decode.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);

	    // Calculate inSampleSize
	    options.inSampleSize =  calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(res, resId, options);		
	}
}
