/*
 * Base for GL textures: idTexture holds the GL name once loaded, and internalCode is a number for
 * each instance.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl;

import android.content.Context;

public abstract class Texture {
    public int idTexture = -1;
    public int internalCode = -1;
    static int counter = 0;
    public abstract void loadTexture(final Context context, final int idTexture);
}
