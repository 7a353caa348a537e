/*
 * Runs one jigsaw play session on OpenGL ES 1.x. It keeps a camera rectangle, areaVisible, in
 * puzzle coordinates, animates it during the opening zoom-out and after gestures, and passes
 * touches to the shared Puzzle after converting them from screen to puzzle coordinates. update()
 * advances the per-frame logic and draw() renders. Both share the redraw countdowns
 * timeRedrawEscenari and timeRedrawFiches: update() reports from them whether a redraw is needed,
 * and draw() decrements them. startPuzzle or restartPuzzle must run before update, draw or any
 * gesture, because they assign puzzle and size every area rectangle. The public time field drives
 * all timing, and this class only resets it, in restartPuzzle.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl;

import android.content.Context;
import android.opengl.GLES10;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LevelEndEvent;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.InGameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.model.Puzzle;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects.BarraOpcions;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects.Fondo;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects.Preview;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.CGRect;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.GeneradorEstrelletes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MainGame {

    // estatPreview: 0 = sense preview, 1 = preview subtil sota les fitxes, 2 = preview a pantalla completa
    private int estatPreview;
    /**
     * Set true by update() once the finish animation has run its course. While tempsResolt is set
     * but this flag is still false, every input method returns early. iniciarAreas also reads it
     * to lay out an already solved board.
     */
    public boolean puzzleResolt;
    /**
     * True when the screen's height/width ratio is at most 1.5. It is computed in init and not
     * read anywhere else in this class.
     */
    public boolean proporcioIphoneOMenor = true;
    /**
     * Offsets that center the board inside the screen-proportioned area, as computed by
     * iniciarAreas; DrawOffscreen uses them to frame exactly the board.
     */
    private float offsetExacteX = 0f;
    private float offsetExacteY = 0f;
    /**
     * Corner coordinates (x,y pairs for 4 vertices) of the horizontal and vertical scroll-bar
     * strips in screen pixels; drawEscenari rewrites them and copies them into the matching direct
     * buffers each time it draws.
     */
    private final float[] verticesX = new float[8];
    private final float[] verticesY = new float[8];
    private FloatBuffer vertexBufferScrollX;
    private FloatBuffer vertexBufferScrollY;
    /**
     * Frame countdowns: update() returns 1 ("no redraw") only when both reach zero, draw()
     * decrements each by one per call, and the scroll bars are drawn only while timeRedrawEscenari
     * is above 1, with alpha 8*value/255.
     */
    private int timeRedrawEscenari = 3;
    private int timeRedrawFiches = 3;
    /**
     * -1 means the puzzle is not finished; otherwise it holds the time at which finishPuzzle was
     * called, and update() compares against it plus DURACIO_FINISH.
     */
    private long tempsResolt = -1;
    public long time = 0;
    /**
     * Pinch baseline kept between zoom() calls; being static, it is shared by every instance.
     */
    private static float lastScale;
    private static float lastX;
    private static float lastY;
    private static float mult = 1;
    /**
     * Puzzle-space position of the current drag, or -1 when no finger is down; update() replays it
     * into the puzzle every frame.
     */
    private float movedPosX = -1;
    private float movedPosY = -1;
    private int estat = GAME_STATE_CAP;
    /**
     * Width and height of the smallest screen-proportioned area that contains the whole board.
     */
    private float tamanyXReal, tamanyYReal;
    /**
     * Return animation state: retornant arms it, and tempsRetorn counts its frames from 0 to 10.
     */
    private boolean retornant;
    private int tempsRetorn;

    private final BarraOpcions barraOpcions;
    private final GeneradorEstrelletes generadorEstrelletes = new GeneradorEstrelletes();

    /**
     * areaVisible is the camera; areaVisibleMax is the pan bound (a 30% margin on each side, 1.6x
     * size); areaVisibleMaxOutside caps zoom-out (1.8x); areaVisibleSaved holds the camera during
     * full-screen preview; the Retorn pair are the start and end of the eased return.
     */
    private CGRect areaVisible, areaVisibleMax, areaVisibleMaxOutside, areaVisibleSaved;
    private CGRect areaVisibleIniciRetorn, areaVisibleFinalRetorn;
    private Fondo fondo;
    private Preview preview1, preview2;

    private static final int GAME_STATE_INITIALSHOW = 0;
    private static final int GAME_STATE_SHUFFLING = 1;
    private static final int GAME_STATE_CAP = 2;
    private static final int GAME_STATE_MOVENTSE = 3;
    /**
     * False until update() has started the opening sequence. startPuzzle sets it true when the
     * selected puzzle already has elapsed time, so update() skips disabling the options bar for a
     * resumed game.
     */
    private boolean shuffled;

    public MainGame(BarraOpcions barraOpcions) {
        this.barraOpcions = barraOpcions;
        init();
    }

    public void loadTextures(TextureManager textureManager) {
        generadorEstrelletes.loadTextures(textureManager);
    }

    /**
     * Computes the aspect flag, builds native-order direct float buffers (4 bytes per float, as
     * glVertexPointer reads them) holding placeholder geometry for the two scroll bars, and
     * allocates the empty area rectangles that iniciarAreas fills later.
     */
    public void init() {
        float proporcio = (float) Constants.DEVICE_HEIGHT / Constants.DEVICE_WIDTH;
        this.proporcioIphoneOMenor = proporcio <= (480.0f / 320.0f); // iPhone o menor (inclosa iPod)
        this.fondo = new Fondo(new CGRect());
        timeRedrawEscenari = 1;
        timeRedrawFiches = 2;

        // fes vertexBufferScrollX i vertexBufferScrollY
        verticesX[0] = 0;
        // Placeholder horizontal strip: 4 units tall, from y = DEVICE_HEIGHT-6 to DEVICE_HEIGHT-2,
        // and spanning x from 0 to DEVICE_WIDTH-10.
        verticesX[1] = Constants.DEVICE_HEIGHT - 6;
        verticesX[2] = Constants.DEVICE_WIDTH - 10;
        verticesX[3] = Constants.DEVICE_HEIGHT - 6;
        verticesX[4] = 0;
        verticesX[5] = Constants.DEVICE_HEIGHT - 2;
        verticesX[6] = Constants.DEVICE_WIDTH - 10;
        verticesX[7] = Constants.DEVICE_HEIGHT - 2;
        ByteBuffer vbb = ByteBuffer.allocateDirect(verticesX.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        this.vertexBufferScrollX = vbb.asFloatBuffer();
        vertexBufferScrollX.put(verticesX);
        // Rewinds the buffer after put() so that GL reads from the first vertex.
        vertexBufferScrollX.position(0);

        // Placeholder vertical strip: x from 2 to 6 over the full screen height.
        verticesY[0] = 2;
        verticesY[1] = 0;
        verticesY[2] = 6;
        verticesY[3] = 0;
        verticesY[4] = 2;
        verticesY[5] = Constants.DEVICE_HEIGHT;
        verticesY[6] = 6;
        verticesY[7] = Constants.DEVICE_HEIGHT;
        vbb = ByteBuffer.allocateDirect(verticesY.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        this.vertexBufferScrollY = vbb.asFloatBuffer();
        vertexBufferScrollY.put(verticesY);
        vertexBufferScrollY.position(0);

        this.estatPreview = 0;
        areaVisible = new CGRect();
        areaVisibleMax = new CGRect();
        areaVisibleMaxOutside = new CGRect();
        areaVisibleSaved = new CGRect();
        areaVisibleIniciRetorn = new CGRect();
        areaVisibleFinalRetorn = new CGRect();
    }

    /**
     * Takes the shared puzzle from InGameClass, starts it and lays out the areas. time is not
     * reset here, so a resumed session continues from its current clock.
     */
    public void startPuzzle(Context context) {
        this.tempsResolt = -1;
        this.puzzle = InGameClass.getInstance().puzzle;
        puzzle.startPuzzle(context);
        iniciarAreas();
        shuffled = GameClass.getInstance().llistaPuzzles.selectedPuzzle.tempsActual != 0;
    }

    /**
     * Same as startPuzzle, but it zeroes time and clears shuffled, so update() replays the full
     * opening animation.
     */
    public void restartPuzzle(Context context) {
        this.tempsResolt = -1;
        this.time = 0;
        this.puzzle = InGameClass.getInstance().puzzle;
        puzzle.startPuzzle(context);
        iniciarAreas();
        shuffled = false;
    }

    /**
     * Fits the board into a screen-proportioned area. Example: a 480x800 screen, a 4x6 board and
     * TAMANY_INTERIOR 100 first give a height of 600 and width 600/800*480=360 (offsetX -20).
     * Because 800/480 > 1.5, the width-fitting branch then gives 400 x 666.67 with offsetY
     * (666.67-600)/2 = 33.33.
     */
    private void iniciarAreas() {
        // configura area inicial (ha de tenir la proporcio de l'ecran)
        tamanyXReal = puzzle.numeroFichesY * Constants.TAMANY_INTERIOR;
        float offsetX = 0;
        float offsetY = 0;
        tamanyYReal = puzzle.numeroFichesY * Constants.TAMANY_INTERIOR;
        tamanyXReal /= Constants.DEVICE_HEIGHT;
        tamanyXReal *= Constants.DEVICE_WIDTH;
        offsetX = (tamanyXReal - puzzle.numeroFichesX * Constants.TAMANY_INTERIOR) / 2;

        if (((float) Constants.DEVICE_HEIGHT / Constants.DEVICE_WIDTH) > (480.0f / 320.0f)) {
            tamanyXReal = puzzle.numeroFichesX * Constants.TAMANY_INTERIOR;
            offsetX = 0;
            offsetY = tamanyXReal;
            offsetY /= Constants.DEVICE_WIDTH;
            offsetY *= Constants.DEVICE_HEIGHT;
            tamanyYReal = offsetY;
            offsetY = (tamanyYReal - puzzle.numeroFichesY * Constants.TAMANY_INTERIOR) / 2;
        }
        offsetExacteX = offsetX;
        offsetExacteY = offsetY;

        // Every camera rectangle starts at a 30% margin around the real area, so 1.6x its size;
        // the outside limit uses a 0.4 margin, giving 1.8x.
        areaVisibleSaved.setValues(-tamanyXReal * 0.3f, -tamanyYReal * 0.3f, tamanyXReal * 1.6f, tamanyYReal * 1.6f);
        areaVisible.setValues(-tamanyXReal * 0.3f, -tamanyYReal * 0.3f, tamanyXReal * 1.6f, tamanyYReal * 1.6f);
        areaVisibleMax.setValues(-tamanyXReal * 0.3f, -tamanyYReal * 0.3f, tamanyXReal * 1.6f, tamanyYReal * 1.6f);
        areaVisibleMaxOutside.setValues(-tamanyXReal * 0.39999998f, -tamanyYReal * 0.39999998f, tamanyXReal * 1.8f, tamanyYReal * 1.8f);
        areaVisibleIniciRetorn.setValues(-tamanyXReal * 0.3f, -tamanyYReal * 0.3f, tamanyXReal * 1.6f, tamanyYReal * 1.6f);
        areaVisibleFinalRetorn.setValues(-tamanyXReal * 0.3f, -tamanyYReal * 0.3f, tamanyXReal * 1.6f, tamanyYReal * 1.6f);

        // Fondo
        this.fondo.setRectangle(areaVisibleMax);

        timeRedrawEscenari = 1;
        timeRedrawFiches = 1;
        tempsResolt = -1;
        barraOpcions.restart();
        estatPreview = GameClass.getInstance().preferences.preferedPreview;
        // preview1 covers exactly the board; preview2 is the largest 2:3 rectangle centered in
        // areaVisibleMax. With the 640x1066.67 max from the example above, it is 640x960 shifted
        // down by gruix 53.33.
        preview1 = new Preview(new CGRect(offsetX, offsetY, puzzle.numeroFichesX * Constants.TAMANY_INTERIOR, puzzle.numeroFichesY * Constants.TAMANY_INTERIOR));
        if (((float) Constants.DEVICE_HEIGHT / Constants.DEVICE_WIDTH) > (480.0f / 320.0f)) {
            float gruix = (areaVisibleMax.sizeY - (areaVisibleMax.sizeX * 1.5f)) / 2;
            preview2 = new Preview(new CGRect(areaVisibleMax.originX, areaVisibleMax.originY + gruix, areaVisibleMax.sizeX, areaVisibleMax.sizeX * 1.5f));
        } else if (((float) Constants.DEVICE_HEIGHT / Constants.DEVICE_WIDTH) < (480f / 320f)) {
            float gruix = (areaVisibleMax.sizeX - (areaVisibleMax.sizeY * (320f / 480f))) / 2;
            preview2 = new Preview(new CGRect(areaVisibleMax.originX + gruix, areaVisibleMax.originY, areaVisibleMax.sizeY * (320f / 480f), areaVisibleMax.sizeY));
        } else {
            preview2 = new Preview(new CGRect(areaVisibleMax.originX, areaVisibleMax.originY, areaVisibleMax.sizeX, areaVisibleMax.sizeY));
        }

        // An already solved puzzle is shown assembled, with the camera framing exactly the real
        // area.
        if (puzzleResolt) {
            puzzle.resoldre();
            this.areaVisible.originX = 0;
            this.areaVisible.originY = 0;
            this.areaVisible.sizeX = tamanyXReal;
            this.areaVisible.sizeY = tamanyYReal;
        }
    }

    /**
     * Assigned only by startPuzzle and restartPuzzle; draw and every gesture method dereference
     * it.
     */
    private Puzzle puzzle;

    // Retorna 2 si el puzzle s'ha acabat, 1 si no cal redibuixar i 0 si cal redibuixar
    public int update() {
        // Stars advance on every call, including during the finish animation.
        generadorEstrelletes.move();
        // Once DURACIO_FINISH has elapsed after finishPuzzle, the puzzle is marked solved and 2 is
        // returned; puzzleResolt then blocks this branch from firing again.
        if (!puzzleResolt && this.tempsResolt != -1 && this.time > tempsResolt + Constants.DURACIO_FINISH) {
            this.puzzleResolt = true;
            this.barraOpcions.disable();
            this.estatPreview = 0;
            this.timeRedrawFiches = 1;
            return 2;
        }

        if (!shuffled) {
            shuffled = true;
            estat = GAME_STATE_INITIALSHOW;
            barraOpcions.disable();
            timeRedrawFiches = 1;
        }

        // Opening phase, first 3000 time units: a subtle preview is shown until DURACIO_MOSTRA,
        // after which the puzzle plays its initial animation.
        if (time < 3000) {
            if (time < Constants.DURACIO_MOSTRA) {
                estatPreview = 1;
            } else {
                puzzle.moureAnimacioInicial(time);
            }
            estat = GAME_STATE_SHUFFLING;
            // (1 - sin(x + pi/2))/2 equals (1 - cos x)/2, an ease from 0 to 1, which is multiplied
            // again by time/3000 below. At time 1500 the ease is 0.5, so originX is -0.3*0.5*0.5 =
            // -0.075 of tamanyXReal and sizeX is 1.15x; at 3000 the camera reaches areaVisibleMax.
            double interpolador = 1 - Math.sin(((this.time) / 3000f) * Math.PI + Math.PI / 2);
            interpolador /= 2.0;

            this.areaVisible.originX = -tamanyXReal * 0.3f * (float) interpolador * this.time / 3000.0f;
            this.areaVisible.originY = -tamanyYReal * 0.3f * (float) interpolador * this.time / 3000.0f;
            this.areaVisible.sizeX = tamanyXReal + tamanyXReal * 0.6f * (float) interpolador * this.time / 3000.0f;
            this.areaVisible.sizeY = tamanyYReal + tamanyYReal * 0.6f * (float) interpolador * this.time / 3000.0f;
            timeRedrawFiches = 1;
        } else {
            // The first update past 3000 snaps the camera to the max area, restores the preferred
            // preview, re-enables the bar and switches to GAME_STATE_CAP, so this runs once.
            if (estat == GAME_STATE_SHUFFLING) {
                this.areaVisible.originX = areaVisibleMax.originX;
                this.areaVisible.originY = areaVisibleMax.originY;
                this.areaVisible.sizeX = areaVisibleMax.sizeX;
                this.areaVisible.sizeY = areaVisibleMax.sizeY;
                estatPreview = GameClass.getInstance().preferences.preferedPreview;
                this.barraOpcions.enable();

                estat = GAME_STATE_CAP;
                puzzle.finishAnimacioInicial(time);
                timeRedrawFiches = 1;
            } else {
                // Normal play: the puzzle moves each frame, and an active drag is re-applied so
                // that pieces follow the finger even when no touch event arrives.
                puzzle.moure(estatPreview == 1, areaVisibleMax);
                if (movedPosX != -1 || movedPosY != -1) {
                    puzzle.touchesMoved(movedPosX, movedPosY);
                }

                if (retornant) {
                    // The return runs over 11 frames: frame 0 only computes the target, frames 1
                    // to 9 ease toward it (the interpolator is 0.5 at frame 5), and frame 10 snaps
                    // to it exactly.
                    if (tempsRetorn < 11) { // frames del 0 al 10
                        double interpolador = 1 - Math.sin((tempsRetorn / 10f) * Math.PI + Math.PI / 2);
                        interpolador /= 2.0d;

                        if (tempsRetorn == 0) {
                            // guardar area final i apoyar-la
                            this.areaVisibleFinalRetorn.originX = areaVisible.originX;
                            this.areaVisibleFinalRetorn.originY = areaVisible.originY;
                            this.areaVisibleFinalRetorn.sizeX = areaVisible.sizeX;
                            this.areaVisibleFinalRetorn.sizeY = areaVisible.sizeY;

                            // The target keeps the camera's size unless that size exceeds the max
                            // area, in which case it is clamped to it.
                            if (areaVisible.sizeX > areaVisibleMax.sizeX) {
                                this.areaVisibleFinalRetorn.sizeX = areaVisibleMax.sizeX;
                            }
                            if (areaVisible.sizeY > areaVisibleMax.sizeY) {
                                this.areaVisibleFinalRetorn.sizeY = areaVisibleMax.sizeY;
                            }

                            // ara que tenim l'area final de retorn (tinc la seva mida, ara em falta la seva posicio
                            // li preservare la posicio de quan estava quiet, si surt es corregiran amb el seguent codi
                            if (areaVisibleIniciRetorn.originX < areaVisibleMax.originX) {
                                this.areaVisibleFinalRetorn.originX = areaVisibleMax.originX;
                            }
                            if (areaVisibleIniciRetorn.originY < areaVisibleMax.originY) {
                                this.areaVisibleFinalRetorn.originY = areaVisibleMax.originY;
                            }
                            if (areaVisibleIniciRetorn.originX + areaVisibleIniciRetorn.sizeX > areaVisibleMax.originX + areaVisibleMax.sizeX) {
                                this.areaVisibleFinalRetorn.originX = areaVisibleMax.originX + areaVisibleMax.sizeX - areaVisibleFinalRetorn.sizeX;
                            }
                            if (areaVisibleIniciRetorn.originY + areaVisibleIniciRetorn.sizeY > areaVisibleMax.originY + areaVisibleMax.sizeY) {
                                this.areaVisibleFinalRetorn.originY = areaVisibleMax.originY + areaVisibleMax.sizeY - areaVisibleFinalRetorn.sizeY;
                            }
                        } else if (tempsRetorn == 10) {
                            this.areaVisible.sizeX = areaVisibleFinalRetorn.sizeX;
                            this.areaVisible.sizeY = areaVisibleFinalRetorn.sizeY;
                            this.areaVisible.originX = areaVisibleFinalRetorn.originX;
                            this.areaVisible.originY = areaVisibleFinalRetorn.originY;
                        } else {
                            this.areaVisible.sizeX = areaVisibleIniciRetorn.sizeX + (areaVisibleFinalRetorn.sizeX - areaVisibleIniciRetorn.sizeX) * (float) interpolador;
                            this.areaVisible.sizeY = areaVisibleIniciRetorn.sizeY + (areaVisibleFinalRetorn.sizeY - areaVisibleIniciRetorn.sizeY) * (float) interpolador;
                            this.areaVisible.originX = areaVisibleIniciRetorn.originX + (areaVisibleFinalRetorn.originX - areaVisibleIniciRetorn.originX) * (float) interpolador;
                            this.areaVisible.originY = areaVisibleIniciRetorn.originY + (areaVisibleFinalRetorn.originY - areaVisibleIniciRetorn.originY) * (float) interpolador;
                        }
                        tempsRetorn++;
                        // Keeps the scroll bars visible and fading while the camera moves.
                        timeRedrawEscenari = 10;
                    } else {
                        retornant = false;
                    }
                }
            }
        }

        if (timeRedrawEscenari == 0 && timeRedrawFiches == 0) {
            return 1;
        }
        return 0;
    }

    public void draw(TextureManager textureManager) {
        // Nothing is drawn until a puzzle with rows is loaded.
        if (puzzle.numeroFichesY == 0) {
            return;
        }

        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);

        // update projection matrix
        GLES10.glMatrixMode(GLES10.GL_PROJECTION);
        GLES10.glLoadIdentity();
        // Maps the camera rectangle onto the viewport, so zoom and pan are purely a projection
        // change.
        GLES10.glOrthof(areaVisible.originX,
                areaVisible.originX + areaVisible.sizeX,
                areaVisible.originY,
                areaVisible.originY + areaVisible.sizeY,
                -1.0f, 1.0f);

        // update model view matrix
        GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
        GLES10.glLoadIdentity();

        if (estatPreview != 2) {
            // The background is drawn with blending off; blending is then turned on for the
            // translucent preview and the pieces.
            GLES10.glDisable(GLES10.GL_BLEND);
            fondo.draw(textureManager);
            GLES10.glEnable(GLES10.GL_BLEND);

            if (estatPreview == 1) {
                // The subtle preview is drawn at 25% alpha, and the color is reset to opaque white
                // so that the pieces are not tinted.
                GLES10.glColor4f(1, 1, 1, 0.25f);
                preview1.draw(textureManager);
                GLES10.glColor4f(1, 1, 1, 1);
            }

            // Dibuixa el puzzle
            puzzle.draw(textureManager, time, areaVisible);

        } else {
            // update projection matrix
            GLES10.glOrthof(areaVisible.originX,
                    areaVisible.originX + areaVisible.sizeX,
                    areaVisible.originY,
                    areaVisible.originY + areaVisible.sizeY,
                    -1.0f, 50.0f);

            // update model view matrix
            GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
            GLES10.glLoadIdentity();

            // Full-screen preview replaces both the background and the pieces.
            preview2.draw(textureManager);
        }

        // Switches to a screen-pixel projection for the overlays: scroll bars and stars.
        GLES10.glMatrixMode(GLES10.GL_PROJECTION);
        GLES10.glLoadIdentity();
        {
            GLES10.glOrthof(
                    0,
                    Constants.DEVICE_WIDTH,
                    0,
                    Constants.DEVICE_HEIGHT,
                    -1.0f, 1.0f);
        }

        GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
        GLES10.glLoadIdentity();

        // Dibuixa escenari (scrolls)
        if (timeRedrawEscenari > 1) {
            drawEscenari();
        }

        // Actualitza refrescos
        if (timeRedrawEscenari > 0) {
            timeRedrawEscenari--;
        }
        if (timeRedrawFiches > 0) {
            timeRedrawFiches--;
        }

        // Dibuixa estrellettes
        generadorEstrelletes.draw(textureManager);
    }

    /**
     * Renders the solved board into a width x height viewport framed exactly to the board
     * rectangle, then restores the full-screen viewport for normal drawing.
     */
    public void DrawOffscreen(int width, int height, TextureManager textureManager) {
        CGRect areaVisible1 = new CGRect(this.offsetExacteX, this.offsetExacteY, InGameClass.getInstance().puzzle.numeroFichesX * Constants.TAMANY_INTERIOR, InGameClass.getInstance().puzzle.numeroFichesY * Constants.TAMANY_INTERIOR);
        GLES10.glViewport(0, 0, width, height);
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);

        // update projection matrix
        GLES10.glMatrixMode(GLES10.GL_PROJECTION);
        GLES10.glLoadIdentity();
        GLES10.glOrthof(areaVisible1.originX,
                areaVisible1.originX + areaVisible1.sizeX,
                areaVisible1.originY,
                areaVisible1.originY + areaVisible1.sizeY,
                -1.0f, 1.0f);

        // update model view matrix
        GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
        GLES10.glLoadIdentity();
        puzzle.drawResolt(textureManager, time, areaVisible);

        GLES10.glViewport(0, 0, Constants.DEVICE_WIDTH, Constants.DEVICE_HEIGHT);
    }

    /**
     * Draws proportional scroll bars in screen pixels. It skips the opening phase and the case
     * where the camera is exactly as wide as the max area.
     */
    private void drawEscenari() {
        if (time < 3000) {
            return;
        }

        if (areaVisible.sizeX == areaVisibleMax.sizeX) {
            return;
        }

        // Bar thickness is scaled from a 320-pixel-wide base, so it is 4 pixels at width 320.
        float width = 4 * Constants.DEVICE_WIDTH / 320.0f;
        // Bar length and offset are the visible fraction of the max area. Example: at DEVICE_WIDTH
        // 320, a camera half as wide as the max area starting a quarter in gives length 160 and
        // offset 80, so the bar spans x 84 to 236.
        float sx1 = areaVisible.sizeX / areaVisibleMax.sizeX;
        float sx2 = (areaVisible.originX - areaVisibleMax.originX) / areaVisibleMax.sizeX;
        float sx3 = sx1 * Constants.DEVICE_WIDTH;
        float desp = sx2 * Constants.DEVICE_WIDTH;

        float sy1 = areaVisible.sizeY / areaVisibleMax.sizeY;
        float sy2 = (areaVisible.originY - areaVisibleMax.originY) / areaVisibleMax.sizeY;
        float sy3 = sy1 * Constants.DEVICE_HEIGHT;
        float desp2 = sy2 * Constants.DEVICE_HEIGHT;

        verticesX[0] = desp + width;
        verticesX[1] = Constants.DEVICE_HEIGHT - width * 1.5f;
        verticesX[2] = desp + sx3 - width;
        verticesX[3] = Constants.DEVICE_HEIGHT - width * 1.5f;
        verticesX[4] = desp + width;
        verticesX[5] = Constants.DEVICE_HEIGHT - width * 0.5f;
        verticesX[6] = desp + sx3 - width;
        verticesX[7] = Constants.DEVICE_HEIGHT - width * 0.5f;

        vertexBufferScrollX.clear();
        vertexBufferScrollX.put(verticesX);
        vertexBufferScrollX.position(0);

        verticesY[0] = width * 0.5f;
        verticesY[1] = desp2 + width;
        verticesY[2] = width * 1.5f;
        verticesY[3] = desp2 + width;
        verticesY[4] = width * 0.5f;
        verticesY[5] = desp2 + sy3 - width;
        verticesY[6] = width * 1.5f;
        verticesY[7] = desp2 + sy3 - width;

        vertexBufferScrollY.clear();
        vertexBufferScrollY.put(verticesY);
        vertexBufferScrollY.position(0);

        // Bars turn grey when the camera passes the max edge and stay black otherwise; alpha fades
        // with the countdown, for example 160/255 at 20.
        if (areaVisible.originY + areaVisible.sizeY > areaVisibleMax.originY + areaVisibleMax.sizeY) {
            GLES10.glColor4f(0.5f, 0.5f, 0.5f, (8 * timeRedrawEscenari) / 255.0f);
        } else {
            GLES10.glColor4f(0.0f, 0.0f, 0.0f, (8 * timeRedrawEscenari) / 255.0f);
        }

        // Texturing is off for the untextured quads, then color and texturing are restored for
        // later drawing.
        GLES10.glDisable(GLES10.GL_TEXTURE_2D);
        GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBufferScrollX);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);

        if (areaVisible.originX < areaVisibleMax.originX) {
            GLES10.glColor4f(0.5f, 0.5f, 0.5f, (8 * timeRedrawEscenari) / 255.0f);
        } else {
            GLES10.glColor4f(0.0f, 0.0f, 0.0f, (8 * timeRedrawEscenari) / 255.0f);
        }
        GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBufferScrollY);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);

        GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
    }

    /**
     * Ends a pinch. If the camera lies in any way outside the max area, it records the start
     * rectangle and arms the return animation that update() plays.
     */
    public void zoomEnd() {
        estat = GAME_STATE_CAP;
        this.tempsRetorn = 0;
        this.retornant = false;
        if (areaVisible.sizeX > areaVisibleMax.sizeX || areaVisible.sizeY > areaVisibleMax.sizeY || areaVisible.originX < areaVisibleMax.originX || areaVisible.originY < areaVisibleMax.originY || areaVisible.originX + areaVisible.sizeX > areaVisibleMax.originX + areaVisibleMax.sizeX || areaVisible.originY + areaVisible.sizeY > areaVisibleMax.originY + areaVisibleMax.sizeY) {
            areaVisibleIniciRetorn.originX = areaVisible.originX;
            areaVisibleIniciRetorn.originY = areaVisible.originY;
            areaVisibleIniciRetorn.sizeX = areaVisible.sizeX;
            areaVisibleIniciRetorn.sizeY = areaVisible.sizeY;
            retornant = true;
        }
    }

    /**
     * Pinch zoom and pan, ignored during the opening phase and the finish animation. A new gesture
     * (nou) resets the baseline, and mult scales the response by the current zoom.
     */
    public void zoom(float newlastScale, boolean nou, float x, float y) {
        if (time < 3000) {
            return;
        }

        if (!puzzleResolt && tempsResolt != -1) {
            return;
        }

        if (nou) {
            lastScale = 1;
            lastX = x;
            lastY = y;
            mult = areaVisibleMax.sizeX / areaVisible.sizeX;
        }

        // Example: with mult 2 (camera half the max width) and the scale going from 1 to 1.1,
        // scale = (-0.1/2)*2+1 = 0.9, so the camera shrinks 10% and the view zooms in.
        float scale = ((lastScale - newlastScale) / 2.0f) * mult + 1.0f;
        float midaXVella = areaVisible.sizeX, midaYVella = areaVisible.sizeY;
        areaVisible.sizeX *= scale;
        areaVisible.sizeY *= scale;

        // Finger movement as a fraction of the screen, times the camera size, pans the camera in
        // puzzle units.
        float despX = (lastX - x) / Constants.DEVICE_WIDTH, despY = (lastY - y) / Constants.DEVICE_HEIGHT;
        areaVisible.originX += despX * areaVisible.sizeX;
        areaVisible.originY += despY * areaVisible.sizeY;

        // Origins are not clamped here, so zoom may leave the max area; zoomEnd brings the camera
        // back.
        reubicar();

        // Ajusta per despresnt el sentre
        areaVisible.originX += (midaXVella - areaVisible.sizeX) / 2.0f;
        areaVisible.originY += (midaYVella - areaVisible.sizeY) / 2.0f;

        reubicar();

        timeRedrawEscenari = 20;

        lastScale = newlastScale;
        lastX = x;
        lastY = y;
    }

    /**
     * Clamps only sizes: at most the outside limit (taking both dimensions from it) and at least
     * 200 puzzle units wide, with the height derived from the screen ratio.
     */
    private void reubicar() {
        if (areaVisible.sizeX > areaVisibleMaxOutside.sizeX) {
            areaVisible.sizeX = areaVisibleMaxOutside.sizeX;
            areaVisible.sizeY = areaVisibleMaxOutside.sizeY;
        }
        if (areaVisible.sizeX < 200) {
            areaVisible.sizeX = 200;
            areaVisible.sizeY = areaVisible.sizeX * ((float) Constants.DEVICE_HEIGHT / Constants.DEVICE_WIDTH);
        }
    }

    /**
     * Clamps only origins so the camera stays inside the max area; when the camera is larger than
     * the max area, the right and bottom checks win because they run last.
     */
    private void reubicarScroll() {
        if (areaVisible.originX < areaVisibleMax.originX) {
            areaVisible.originX = areaVisibleMax.originX;
        }

        if (areaVisible.originX + areaVisible.sizeX > areaVisibleMax.originX + areaVisibleMax.sizeX) {
            areaVisible.originX = areaVisibleMax.originX + areaVisibleMax.sizeX - areaVisible.sizeX;
        }

        if (areaVisible.originY < areaVisibleMax.originY) {
            areaVisible.originY = areaVisibleMax.originY;
        }

        if (areaVisible.originY + areaVisible.sizeY > areaVisibleMax.originY + areaVisibleMax.sizeY) {
            areaVisible.originY = areaVisibleMax.originY + areaVisibleMax.sizeY - areaVisible.sizeY;
        }
    }

    /**
     * Pans by a screen-pixel delta converted to puzzle units, and clamps immediately; unlike zoom,
     * scrolling never leaves the max area.
     */
    public void scroll(float dx, float dy) {
        if (!puzzleResolt && tempsResolt != -1) {
            return;
        }

        this.areaVisible.originX += (dx) * (this.areaVisible.sizeX / Constants.DEVICE_WIDTH);
        this.areaVisible.originY += (dy) * (this.areaVisible.sizeY / Constants.DEVICE_HEIGHT);
        this.timeRedrawEscenari = 20;
        reubicarScroll();
    }

    /**
     * Same end-of-gesture check as zoomEnd, arming the eased return when the camera is out of
     * bounds.
     */
    public void scrollEnd() {
        estat = GAME_STATE_CAP;
        this.tempsRetorn = 0;
        this.retornant = false;
        if (areaVisible.sizeX > areaVisibleMax.sizeX || areaVisible.sizeY > areaVisibleMax.sizeY || areaVisible.originX < areaVisibleMax.originX || areaVisible.originY < areaVisibleMax.originY || areaVisible.originX + areaVisible.sizeX > areaVisibleMax.originX + areaVisibleMax.sizeX || areaVisible.originY + areaVisible.sizeY > areaVisibleMax.originY + areaVisibleMax.sizeY) {
            areaVisibleIniciRetorn.originX = areaVisible.originX;
            areaVisibleIniciRetorn.originY = areaVisible.originY;
            areaVisibleIniciRetorn.sizeX = areaVisible.sizeX;
            areaVisibleIniciRetorn.sizeY = areaVisible.sizeY;
            retornant = true;
        }
    }

    /**
     * Linear screen-to-puzzle mapping with no axis flip. Example: with DEVICE_WIDTH 320, sizeX 640
     * and originX -120, x=160 maps to -120+2*160 = 200.
     */
    private float getRealPosX(float x) {
        float multi = areaVisible.sizeX / Constants.DEVICE_WIDTH;
        return this.areaVisible.originX + multi * x;
    }

    private float getRealPosY(float y) {
        float multi = areaVisible.sizeY / Constants.DEVICE_HEIGHT;
        return this.areaVisible.originY + multi * y;
    }

    /**
     * Stores the drag position instead of moving pieces directly; update() applies it each frame.
     * Ignored during the finish animation and full preview.
     */
    public void touchesMoved(float x, float y) {
        if (!puzzleResolt && tempsResolt != -1) {
            return;
        }

        if (estatPreview == 2) {
            return;
        }

        movedPosX = getRealPosX(x);
        movedPosY = getRealPosY(y);
        if (timeRedrawFiches < 2) {
            timeRedrawFiches = 2;
        }
    }

    // Retorna 0 si s'ha agafat una peca, 2 si s'ha d'ignorar el toc i 1 si no s'ha de propagar
    public int touchesBegan(float x, float y) {
        barraOpcions.touchesBegan();
        if (estatPreview == 2) {
            return 1;
        }

        if (!puzzleResolt && tempsResolt != -1) {
            return 2;
        }

        if (time < 3000) {
            return 2;
        }

        int resultat = puzzle.touchesBegan(getRealPosX(x), getRealPosY(y), estatPreview == 1);
        if (resultat == 1) {
            if (timeRedrawFiches == 0) {
                timeRedrawFiches = 1;
            }
            estat = GAME_STATE_MOVENTSE;
            return 0;
        }

        return (resultat == 0 ? 2 : 1);
    }

    /**
     * Clearing the drag first stops update() from replaying a stale position. A true result from
     * the puzzle keeps redrawing for at least 20 frames, otherwise for at least 2.
     */
    public void touchesEnded() {
        movedPosX = -1;
        movedPosY = -1;
        if (estatPreview == 2) {
            if (timeRedrawFiches == 0) {
                timeRedrawFiches = 1;
            }
            return;
        }

        boolean ret = puzzle.touchesEnded(estatPreview == 1, estatPreview == 1, areaVisibleMax);
        if (ret) {
            if (timeRedrawFiches < 20) {
                timeRedrawFiches = 20;
            }
            estat = GAME_STATE_CAP;
        } else {
            if (timeRedrawFiches < 2) {
                timeRedrawFiches = 2;
            }
            estat = GAME_STATE_CAP;
        }
    }

    /**
     * Double tap under the same guards as touchesBegan; a true puzzle result keeps redrawing for
     * at least 30 frames.
     */
    public boolean doubleTap(float x, float y) {
        if (estatPreview == 2) {
            return false;
        }

        if (!puzzleResolt && tempsResolt != -1) {
            return false;
        }

        if (time < 3000) {
            return false;
        }

        boolean ret = puzzle.doubleTap(getRealPosX(x), getRealPosY(y), estatPreview == 1);
        if (ret) {
            if (timeRedrawFiches < 30) {
                timeRedrawFiches = 30;
            }
            estat = GAME_STATE_MOVENTSE;
            return true;
        }
        return false;
    }

    /**
     * Shows the solved board framed exactly, starts the stars, and sets tempsResolt so that
     * update() flags completion after DURACIO_FINISH; until then input is blocked. It also logs a
     * successful level-end event through Answers, using the puzzle id and difficulty.
     */
    public void finishPuzzle() {
        generadorEstrelletes.start();
        barraOpcions.restart();
        this.barraOpcions.disable();
        puzzle.resoldre();
        this.areaVisible.originX = 0;
        this.areaVisible.originY = 0;
        this.areaVisible.sizeY = tamanyYReal;
        this.areaVisible.sizeX = tamanyXReal;
        this.timeRedrawFiches = 10;
        this.tempsResolt = time;
        Answers.getInstance().logLevelEnd(new LevelEndEvent()
                .putLevelName(puzzle.actualpuzzleHdr.idPuzzle + " - " + GameClass.getInstance().llistaPuzzles.selectedDificulty)
                .putSuccess(true));

    }

    /**
     * Entering state 2 saves the camera and shows the whole max area; leaving state 2 restores the
     * saved camera. Calling with 2 while already in 2 saves the current full view over the earlier
     * camera.
     */
    public void setEstatPreview(int newState) {
        if (newState == 2) {
            this.areaVisibleSaved.originX = areaVisible.originX;
            this.areaVisibleSaved.originY = areaVisible.originY;
            this.areaVisibleSaved.sizeX = areaVisible.sizeX;
            this.areaVisibleSaved.sizeY = areaVisible.sizeY;

            this.areaVisible.originX = areaVisibleMax.originX;
            this.areaVisible.originY = areaVisibleMax.originY;
            this.areaVisible.sizeX = areaVisibleMax.sizeX;
            this.areaVisible.sizeY = areaVisibleMax.sizeY;
        } else if (estatPreview == 2) {
            this.areaVisible.originX = areaVisibleSaved.originX;
            this.areaVisible.originY = areaVisibleSaved.originY;
            this.areaVisible.sizeX = areaVisibleSaved.sizeX;
            this.areaVisible.sizeY = areaVisibleSaved.sizeY;
        }
        this.estatPreview = newState;
    }

    /**
     * Forces at least 10 frames of redraw after a resume.
     */
    public void onResume() {
        if (timeRedrawFiches < 10) {
            timeRedrawFiches = 10;
        }
    }
}
