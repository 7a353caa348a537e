/*
 * Keeps a set of puzzle pieces that have been joined, so they are moved, drawn, rotated, snapped,
 * saved and destroyed together by forwarding each call to every piece in the shared vector.
 * Merging happens in encaixar: it asks the shared Encaixador whether any piece pair fits, shifts
 * this group by the offset found, then takes over the other group's pieces and empties that group.
 * The seleccionat flag is set by moure and cleared by deseleccionar, and it gates shadow drawing.
 * iniciarRotacio gives every piece the group's centre before rotar steps the rotation.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.model;

import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.TextureManager;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.CGRect;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.Encaixador;

import java.util.Vector;

class GrupFiches {
    /**
     * One shared instance reused by every group; encaixar clears it first, so its fields only
     * describe the latest test.
     */
    private final Encaixador encaixa = Encaixador.getInstance();

    /**
     * Stays true after a drag until deseleccionar, and only then does drawSombras draw anything.
     */
    public boolean seleccionat;

    /**
     * Order matters: the first piece supplies the rotation centre given to merged pieces and the
     * inPlace answer, and firstElement on an empty vector throws NoSuchElementException.
     */
    public final Vector<Ficha> fiches = new Vector<Ficha>();

    public void addFicha(Ficha ficha){
        fiches.addElement(ficha);
    }

    public void drawSombras(TextureManager t){
        if(seleccionat)
            for(int i = 0; i < fiches.size(); i++){
                fiches.elementAt(i).drawSombra(t);
            }
    }

    public void draw(int nivellZoom,  TextureManager t, long timeElapsed, CGRect limits){
        for(int i = 0; i < fiches.size(); i++){
            fiches.elementAt(i).draw(nivellZoom, t, timeElapsed, limits);
        }
    }

    /**
     * Every piece is tested, with no early exit; the result is true if any piece reports the point
     * as over it.
     */
    public boolean over(float x, float y){
        boolean over = false;
        for(int i = 0; i < fiches.size(); i++)
            if(fiches.elementAt(i).over(x, y))
                over = true;
        return over;
    }

    public void deseleccionar(){
        seleccionat = false;
    }

    public void moure(float x, float y){
        seleccionat = true;
        for(int i = 0; i < fiches.size(); i++)
            fiches.elementAt(i).moure(x, y);
    }

    /**
     * The group is pulled back only when no piece lies inside limits. Every piece then gets the
     * same bounding box of all positions. For pieces at (-50,20) and (30,80), that box is minX
     * -50, maxX 30, minY 20, maxY 80.
     */
    public void moureAlCentre(CGRect limits){
        boolean alguna = false;

        for(int i = 0; i < fiches.size(); i++){
            // Once alguna is true it stays true, and the short-circuit skips the dins calls for
            // the remaining pieces.
            if(alguna || fiches.elementAt(i).dins(limits)){
                alguna = true;
            }
        }

        if(!alguna){
            // Sentinels for a min/max scan, so positions must lie within ±10000.
            float maxX = -10000;
            float maxY = -10000;
            float minX = 10000;
            float minY = 10000;

            for(int i = 0; i < fiches.size(); i++){
                Ficha ficha = fiches.elementAt(i);

                if(ficha.posicioX < minX){
                    minX = ficha.posicioX;
                }

                if(ficha.posicioX > maxX){
                    maxX = ficha.posicioX;
                }

                if(ficha.posicioY < minY){
                    minY = ficha.posicioY;
                }

                if(ficha.posicioY > maxY){
                    maxY = ficha.posicioY;
                }
            }

            for(int i = 0; i < fiches.size(); i++){
                fiches.elementAt(i).moureDinsEscenari(minX, maxX, minY, maxY, limits);
            }
        }
    }

    public void moureAnimacioInicial(long timeElapsed){
        for(int i = 0; i < fiches.size(); i++)
            fiches.elementAt(i).moureAnimacioInicial(timeElapsed);
    }

    public void finishAnimacioInicial(long timeElapsed){
        for(int i = 0; i < fiches.size(); i++)
            fiches.elementAt(i).moureAnimacioInicial(timeElapsed);
    }

    /**
     * Steps every piece's rotation. When the flag left by the loop is false, it runs the same
     * out-of-bounds recovery as moureAlCentre, then calls moureDinsEscenari again.
     */
    public boolean rotar(CGRect limits){
        boolean rotant = false;
        for(int i = 0; i < fiches.size(); i++)
            rotant = fiches.elementAt(i).rotar();

        if(!rotant){
            boolean alguna = false;
            for(int i = 0; i < fiches.size(); i++){
                if(alguna || fiches.elementAt(i).dins(limits)){
                    alguna = true;
                }
            }

            if(!alguna){

                float maxX = -10000;
                float maxY = -10000;
                float minX = 10000;
                float minY = 10000;

                for(int i = 0; i < fiches.size(); i++){
                    Ficha ficha = fiches.elementAt(i);

                    if(ficha.posicioX < minX){
                        minX = ficha.posicioX;
                    }

                    if(ficha.posicioX > maxX){
                        maxX = ficha.posicioX;
                    }

                    if(ficha.posicioY < minY){
                        minY = ficha.posicioY;
                    }

                    if(ficha.posicioY > maxY){
                        maxY = ficha.posicioY;
                    }
                }

                for(int i = 0; i < fiches.size(); i++)
                    fiches.elementAt(i).moureDinsEscenari(minX, maxX, minY, maxY, limits);

                alguna = false;
                for(int i = 0; i < fiches.size(); i++){
                    if(alguna || fiches.elementAt(i).dins(limits)){
                        alguna = true;
                    }
                }
                
                // This box has zero size, placed at the first piece's position.
                float minX2 = fiches.firstElement().posicioX;
                float maxX2 = fiches.firstElement().posicioX;
                float minY2 = fiches.firstElement().posicioY;
                float maxY2 = fiches.firstElement().posicioY;

                for(int i = 0; i < fiches.size(); i++)
                    fiches.elementAt(i).moureDinsEscenari(minX2, maxX2, minY2, maxY2, limits);
            }
        }
        return rotant;
    }

    /**
     * The centre is the midpoint of the position bounding box. For x from 10 to 50 and y from 0 to
     * 40, every piece gets the centre (30,20).
     */
    public void iniciarRotacio(){
        float maxX = -10000;
        float maxY = -10000;
        float minX = 10000;
        float minY = 10000;

        for(int i = 0; i < fiches.size(); i++){
            if(fiches.elementAt(i).posicioX < minX)minX = fiches.elementAt(i).posicioX;
            if(fiches.elementAt(i).posicioX > maxX)maxX = fiches.elementAt(i).posicioX;
            if(fiches.elementAt(i).posicioY < minY)minY = fiches.elementAt(i).posicioY;
            if(fiches.elementAt(i).posicioY > maxY)maxY = fiches.elementAt(i).posicioY;
        }

        // Centre de rotacio del grup
        for(int i = 0; i < fiches.size(); i++){
            fiches.elementAt(i).iniciarRotacio((maxX - minX) / 2f + minX, (maxY - minY) / 2f + minY);
        }      
    }

    /**
     * Stops calling Ficha.encaixa after the first fitting pair, so the offset in encaixa comes
     * from that pair alone.
     */
    public boolean encaixar(GrupFiches fiches2){
        encaixa.clear();
        boolean enc = false;
        for(int i = 0; i < fiches.size(); i++){
            for(int j = 0; j < fiches2.fiches.size(); j++){
                if(!enc){
                    fiches.elementAt(i).encaixa(fiches2.fiches.elementAt(j), encaixa);

                    if(encaixa.encaixa)enc = true;
                }
            }
        }

        // No pair fits, so neither group is changed.
        if(!enc)return false;        

        for(int i = 0; i < fiches.size(); i++){
            // Only this group moves; fiches2 stays where it is and this group snaps onto it.
            fiches.elementAt(i).posicioX += encaixa.offsetX;
            fiches.elementAt(i).posicioY += encaixa.offsetY;
        }

        for(int i = 0; i < fiches2.fiches.size(); i++){
            // Merged pieces take this group's rotation centre, so later rotations of the joined
            // group turn about one point.
            fiches2.fiches.elementAt(i).centreRotacioX = fiches.get(0).centreRotacioX;
            fiches2.fiches.elementAt(i).centreRotacioY = fiches.get(0).centreRotacioY;
        }
        
        fiches.addAll(fiches2.fiches);
        
        // The other group is left empty, so each piece belongs to only one group.
        fiches2.fiches.removeAllElements();

        // Runs after the merge, so every piece, old and new, gets the call.
        for(int i = 0; i < fiches.size(); i++){
            fiches.elementAt(i).encaixar();
        }  

        return true;
    }

    public void resoldre(){
        for(int i = 0; i < fiches.size(); i++){
            fiches.elementAt(i).resoldre();
        }
    }

    /**
     * Writes a tab-indented grup element that wraps each piece's own output, in vector order.
     */
    public void save(StringBuffer data){
        data.append("\t<grup>\n");

        for(int i = 0; i < fiches.size(); i++){
            fiches.elementAt(i).save(data);
        }

        data.append("\t</grup>\n");
    }

    public void destroy(){
        for(int i = 0; i < fiches.size(); i++){
            fiches.elementAt(i).destroy();
        }
    }

    /**
     * Judged from the first piece only; throws on an empty group.
     */
    public boolean inPlace(){
        return fiches.firstElement().inPlace();
    }

    /**
     * Every piece gets the same flag; the value returned is what the last piece reported, or false
     * for an empty group.
     */
    public boolean encaixarPosicio(boolean inicial){
        boolean canvi = false;
        for(int i = 0; i < fiches.size(); i++){
            canvi = fiches.elementAt(i).encaixarPosicio(inicial);
        }
        return canvi;
    }

    public void updatePrecision(){
        for(int i = 0; i < fiches.size(); i++){
            fiches.elementAt(i).updatePrecision();
        }
    }
}
