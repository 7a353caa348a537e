/*
 * Tracks the textures loaded through it and caches texture state in GL. Callers queue textures
 * with loadTexture and unLoadTexture. unloadLoadLoop, called at the start of each frame on the GL
 * thread, then applies both queues: equal Texture instances share one GL texture, and that texture
 * is deleted only when no equal entry is left in the list. The cached units and the binding cached
 * for each unit let the setters and bindTexture skip calls that would not change GL state. reload
 * queues everything again after the GL context is recreated.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl;

import android.content.Context;
import android.opengl.GLES10;

import java.util.ArrayList;
import java.util.Collections;

public final class TextureManager {

    /**
     * The last id bound on unit 0 and on unit 1; a value of -1 makes the next bind reach GL.
     */
    private int idTexturaChanel1 = -1;
    private int idTexturaChanel2 = -1;
    private int activeTexture = -1;
    private int clientActiveTexture = -1;
    /**
     * May hold several equal instances, one for each load, and each of them carries the shared GL
     * id.
     */
    private final ArrayList<Texture> textures = new ArrayList<>();
    private final ArrayList<Texture> texturesToLoad = new ArrayList<>();
    private final ArrayList<Texture> texturesToUnLoad = new ArrayList<>();

    public void reload() {
        reloadAllTextures ();
    }

    private static int newTextureID() {
        final int[] ret = new int[1];
        GLES10.glGenTextures( 1, ret, 0 );
        return ret[0];
    }

    private synchronized void reloadAllTextures () {
        // Walking backwards and inserting at index 0 keeps the original order, placed before
        // anything already queued; ids become -1 because the names from the old context are gone.
        for (int i=textures.size()-1; i>=0; --i) {
            final Texture texture = textures.get(i);
            texture.idTexture = -1;
            texturesToLoad.add(0, texture);
            textures.remove(i);
        }
        textures.clear();
        idTexturaChanel1 = -1;
        idTexturaChanel2 = -1;
        // The units are cached as unit 1, so a following switch to unit 0 is really sent to GL.
        activeTexture = GLES10.GL_TEXTURE1;
        clientActiveTexture = GLES10.GL_TEXTURE1;
    }

    public void setClientActiveTexture( final int value ) {
        if ( value != clientActiveTexture ) {
            clientActiveTexture = value;
            GLES10.glClientActiveTexture( clientActiveTexture );
        }
    }

    public void setActiveTexture( final int value ) {
        if (value!=activeTexture) {
            activeTexture = value;
            GLES10.glActiveTexture( value );
        }
    }

    public void bindTexture(final int idTexture) {
        // Any unit other than GL_TEXTURE0 uses the unit 1 cache.
        if(activeTexture== GLES10.GL_TEXTURE0) {
            if(idTexture!=idTexturaChanel1) {
                idTexturaChanel1 = idTexture;
                GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, idTexture);
            }
        } else {
            //if GL_TEXTURE1
            if(idTexture!=idTexturaChanel2) {
                idTexturaChanel2 = idTexture;
                GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, idTexture);
            }
        }
    }

    public void unLoadTexture (final Texture texture) {
        if (texture != null) {
            texturesToUnLoad.add(texture);
        }
    }

    public void loadTexture (final Texture texture) {
        texturesToLoad.add(texture);
    }

    public void unloadLoadLoop (final Context context) {
        if ( (texturesToLoad.size()==0) && (texturesToUnLoad.size()==0) ) {
            return;
        }
        for (int i=texturesToUnLoad.size()-1; i>=0; --i) {
            final Texture texture = texturesToUnLoad.get(i);
            // This pass deletes the GL texture only when the texture is not being loaded again in
            // this pass and exactly one equal entry exists; remove then drops that equal entry.
            if ( !texturesToLoad.contains(texture) && Collections.frequency(textures, texture) == 1 ) {
                GLES10.glDeleteTextures(1, new int[]{texture.idTexture}, 0);
                textures.remove(texture);
            }
        }
        for (int i=texturesToLoad.size()-1; i>=0; --i) {
            final Texture texture = texturesToLoad.get(i);
            // When an equal entry exists, its GL id is copied and the image is not uploaded again;
            // otherwise a new id is generated and the texture uploads itself.
            if (textures.contains(texture)) {
                //uso la textura ya existente En Vez De crearla de nuevo.
                for (int j=0; j<textures.size(); ++j) {
                    if (textures.get(j).equals(texture)) {
                        texture.idTexture = textures.get(j).idTexture;
                        break;
                    }
                }
            } else {
                //dibujo la textura y guardo el valor en idTexture
                texture.loadTexture(context, newTextureID());
            }
            textures.add(texture);
            // A cached binding that matches the loaded id is cleared so the next bindTexture for
            // that id reaches GL, since uploading binds textures directly and a new name may reuse
            // one that was freed.
            if (idTexturaChanel1 == texture.idTexture) {
                idTexturaChanel1 = -1;
            }
            if (idTexturaChanel2 == texture.idTexture) {
                idTexturaChanel2 = -1;
            }
        }
        // Removes the unloaded instance itself, matched by internalCode, so equal entries of other
        // instances stay. Once no equal entry is left, its GL texture is deleted too.
        for (int i=texturesToUnLoad.size()-1; i>=0; --i) {
            for (int k=0; k<textures.size(); ++k) {
                if (texturesToUnLoad.get(i).internalCode == textures.get(k).internalCode) {
                    final Texture texture = textures.remove(k);
                    if (!textures.contains(texture)) {
                        GLES10.glDeleteTextures(1, new int[]{texture.idTexture}, 0);
                    }
                    break;
                }
            }
        }
        texturesToUnLoad.clear();
        texturesToLoad.clear();
    }
}
