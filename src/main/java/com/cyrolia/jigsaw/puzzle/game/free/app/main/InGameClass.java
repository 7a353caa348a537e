/*
 * Runs one jigsaw play session. Callers of the on*Event methods store touches and gestures in a
 * fixed queue of 30 reusable slots, locked on the events array. The game loop drains that queue in
 * processEvents, which drives a small state machine (idle, piece drag, screen scroll, zoom) that
 * calls into MainGame. update advances the play timer and MainGame, and draw and loadTextures
 * handle the GPU side. deltaTime of -1 works as a gate: after start, onPause or onResume no input
 * is queued until the next update stamps the clock. createObjects has to run before the other
 * methods, because they use mainGame and the slot objects it creates.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.main;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.jigsaw.puzzle.game.free.app.R;
import com.cyrolia.jigsaw.puzzle.game.free.app.model.PuzzleHdr;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.MainGame;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.Texture;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.TextureFromResource;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.TextureManager;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.model.Puzzle;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects.BarraOpcions;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.GameCustomEvent;

import static com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.GameCustomEvent.*;

public class InGameClass {
    // Singleton pattern implementation ------
    private static InGameClass INSTANCE = null;

    public MainGame mainGame;

    public Puzzle puzzle;

    public Texture textureFondo;

    public Texture texturePieces;

    public Texture texturePuzzle;

    private boolean backButtonPressed;

    /**
     * Gates double-tap handling in processEvents; start sets it to true.
     */
    private boolean rotationEnabled;



    // Events
    // Event types: 0 down, 1 move, 2 up, 3 cancel, 4 double tap, 5 scale begin, 6 scale, 7 scale end
    private final int MAX_EVENTS = 30;
    /**
     * Slots are created once in createObjects and then overwritten, never reallocated. A true
     * entry at the same index in enabled_events marks a slot as holding a pending event, and the
     * lock on events guards both arrays.
     */
    private final GameCustomEvent[] events = new GameCustomEvent[MAX_EVENTS];
    private final boolean[] enabled_events = new boolean[MAX_EVENTS];

    private final static int ESTAT_INICIAL = 0;
    private final static int ESTAT_FICHA_MOVE = 1;
    private final static int ESTAT_SCREEN_MOVE = 2;
    private final static int ESTAT_ZOOM = 3;

    /**
     * One of the ESTAT_ values; it decides what a DOWN, MOVE or UP means in processEvents.
     */
    private int estat;

    /**
     * Last position of a screen drag; each MOVE scrolls by the change since this point, then
     * replaces it.
     */
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    private float eventX = 0.0f;
    private float eventY = 0.0f;


    /**
     * elapsedRealtime stamp of the last update, or -1, which means the next update must restamp
     * without adding time and that input is ignored until then.
     */
    private long deltaTime;



    public InGameClass() {
        super();
    }


    private synchronized static void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InGameClass();
        }
    }


    public static InGameClass getInstance() {
        if (INSTANCE == null)
            createInstance();

        return INSTANCE;
    }


    public void createObjects(Context context, BarraOpcions barraOpcions){

        // Both fields start on masks, as two objects: loadTextures unloads the old texturePuzzle
        // before it swaps in the selected puzzle's image, and that must not be the pieces' masks.
        texturePieces = new TextureFromResource(R.drawable.masks);
        texturePuzzle = new TextureFromResource(R.drawable.masks);

        // The background drawable is found by name, "fondo" plus 0, that is "fondo0".
        int drawableIdfondo = context.getResources().getIdentifier("fondo" + 0, "drawable", context.getPackageName());
        textureFondo = new TextureFromResource(drawableIdfondo);
        puzzle = new Puzzle();
        mainGame = new MainGame(barraOpcions);
        estat = ESTAT_INICIAL;
        backButtonPressed = false;
        // Every slot gets its object here, so the event methods can overwrite fields without null
        // checks.
        synchronized (events){
            for (int i = 0; i < MAX_EVENTS; ++i) {
                events[i] = new GameCustomEvent(0,0,0,0);
                enabled_events[i] = false;
            }
        }


    }


    /**
     * Setting -1 closes input and keeps the paused wall time out of the play timer when update
     * runs again.
     */
    public void onPause(Context context) {
        deltaTime = -1;
        if (puzzle != null) {
            Crashlytics.log("GameClass_OnPauseSave");
            puzzle.save(context);
        }
    }


    /**
     * Clearing the slots and the state drops any gesture left half done before the pause.
     */
    public void onResume() {
        estat = ESTAT_INICIAL;
        synchronized (events){
            for (int i = 0; i< MAX_EVENTS; ++i){
                enabled_events[i] = false;
            }
        }
        deltaTime = -1;
        mainGame.onResume();

    }





    /**
     * Example: a last stamp of 10000 and a current time of 10016 add 16 ms to mainGame.time. Right
     * after -1, the first call stamps the current time and adds 0.
     */
    public int update(){
        if (deltaTime == -1){
            deltaTime = SystemClock.elapsedRealtime();
        }
        if (!mainGame.puzzleResolt)
            mainGame.time += SystemClock.elapsedRealtime() - deltaTime;
        // The stamp moves every frame, even once the puzzle is solved, so later frames add only
        // their own interval.
        deltaTime = SystemClock.elapsedRealtime();
        return mainGame.update();

    }





    public void draw(final TextureManager textureManager){

        mainGame.draw(textureManager);

    }


    /**
     * Loads the background, the masks and MainGame's textures, then swaps the puzzle image. The
     * previous texturePuzzle is unloaded, and a new texture is built from selectedPuzzle.imgFile,
     * looked up as a drawable name, and loaded.
     */
    public void loadTextures(final Context context, final TextureManager textureManager){


        textureManager.loadTexture(textureFondo);

        textureManager.loadTexture(texturePieces);
        mainGame.loadTextures(textureManager);
        textureManager.unLoadTexture(getInstance().texturePuzzle);
        PuzzleHdr puzzleHdr = GameClass.getInstance().llistaPuzzles.selectedPuzzle;

        int drawableIdPuzzle = context.getResources().getIdentifier(puzzleHdr.imgFile, "drawable", context.getPackageName());
        getInstance().texturePuzzle = new TextureFromResource(drawableIdPuzzle);
        textureManager.loadTexture(getInstance().texturePuzzle);
    }

    /**
     * Resets input and gesture state, then starts or restarts the selected puzzle according to the
     * list's restart flag.
     */
    public void start(Context context){
        Crashlytics.log("ViewGame_Entrar");
        estat = ESTAT_INICIAL;
        backButtonPressed = false;
        synchronized (events) {
            for (int i = 0; i < MAX_EVENTS; ++i) {
                enabled_events[i] = false;
            }
        }

        PuzzleHdr puzzleHdr = GameClass.getInstance().llistaPuzzles.selectedPuzzle;
        rotationEnabled = true;
        // Continuing play resumes the timer from the saved tempsActual; a restart zeroes it and
        // calls restartPuzzle instead.
        if (!GameClass.getInstance().llistaPuzzles.restart){
            mainGame.time = puzzleHdr.tempsActual;
            mainGame.startPuzzle(context);
        }else{
            mainGame.time = 0;
            mainGame.restartPuzzle(context);
        }
        // Input stays closed until the first update after start.
        deltaTime = -1;


    }


    // TOUCH EVENTS

    /**
     * Event TOUCH EVENTS
     */
    public void onTouchEvent(MotionEvent event) {
        // Until update has stamped deltaTime, touches are dropped rather than queued.
        if (deltaTime == -1){
            return;
        }


        eventX = event.getX();
        // Y is flipped to count up from the bottom: with DEVICE_HEIGHT 1920, a touch at y 100 is
        // stored as 1820.
        eventY = Constants.DEVICE_HEIGHT - event.getY();


        // get masked (not specific to a pointer) action
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Masked actions such as ACTION_POINTER_DOWN match none of the four branches, so extra
        // fingers are not queued here.
        if (action == MotionEvent.ACTION_DOWN) {
            synchronized (events) {
                for (int i = 0; i < MAX_EVENTS; ++i) {
                    // The first free slot takes the event, so slots fill from 0 in arrival order
                    // and processEvents replays them in that order.
                    if (!enabled_events[i]) {
                        // esta deshabilidat
                        if ((i != 0) && (enabled_events[i - 1])
                                && (events[i - 1].tipus == EVENT_ACTION_DOWN)
                                && (events[i - 1].posicioX == eventX)
                                && (events[i - 1].posicioY == eventY)) {
                            // evento zombi, no tiene sentido
                            Crashlytics.log("ViewGame_Action: eventDown repeated");
                            return;
                        }
                        enabled_events[i] = true;
                        events[i].tipus = EVENT_ACTION_DOWN;
                        events[i].posicioX = eventX;
                        events[i].posicioY = eventY;
                        return;
                    }
                }
                // Reached only when all 30 slots are full. The event is lost, and the last five
                // slots are logged with a reported exception.
                for (int i = 25; i < MAX_EVENTS; ++i) {
                    if (enabled_events[i]) {
                        Crashlytics.log("ViewGame_Action: eventDown[" + i + "] " + events[i].tipus + " X:" +
                                events[i].posicioX + "Y:" + events[i].posicioY);
                    }
                }
                Crashlytics.logException(new Exception("Event DOWN out of range"));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // MOVE, UP and CANCEL are queued the same way as DOWN and differ only in the type
            // stored and compared.
            synchronized (events) {
                for (int i = 0; i < MAX_EVENTS; ++i) {
                    if (!enabled_events[i]) {
                        // esta deshabilidat
                        if ((i != 0) && (enabled_events[i - 1])
                                && (events[i - 1].tipus == EVENT_ACTION_MOVE)
                                && (events[i - 1].posicioX == eventX)
                                && (events[i - 1].posicioY == eventY)) {
                            // evento zombi, no tiene sentido
                            Crashlytics.log("ViewGame_Action: eventMove repeated");
                            // A MOVE at the exact spot of the previously queued MOVE would add no
                            // motion, so it is not stored.
                            return;
                        }
                        enabled_events[i] = true;
                        events[i].tipus = EVENT_ACTION_MOVE;
                        events[i].posicioX = eventX;
                        events[i].posicioY = eventY;
                        return;
                    }
                }
                for (int i = 25; i < MAX_EVENTS; ++i) {
                    if (enabled_events[i]) {
                        Crashlytics.log("ViewGame_Action: eventMove[" + i + "] " + events[i].tipus + " X:" +
                                events[i].posicioX + "Y:" + events[i].posicioY);
                    }
                }
                Crashlytics.logException(new Exception("Event MOVE out of range"));
            }
        } else if (action == MotionEvent.ACTION_UP) {
            synchronized (events) {
                for (int i = 0; i < MAX_EVENTS; ++i) {
                    if (!enabled_events[i]) {
                        // esta deshabilidat
                        if ((i != 0) && (enabled_events[i - 1])
                                && (events[i - 1].tipus == EVENT_ACTION_UP)
                                && (events[i - 1].posicioX == eventX)
                                && (events[i - 1].posicioY == eventY)) {
                            // evento zombi, no tiene sentido
                            Crashlytics.log("ViewGame_Action: eventUp repeated");
                            return;
                        }
                        enabled_events[i] = true;
                        events[i].tipus = EVENT_ACTION_UP;
                        events[i].posicioX = eventX;
                        events[i].posicioY = eventY;
                        return;
                    }
                }
                for (int i = 25; i < MAX_EVENTS; ++i) {
                    if (enabled_events[i]) {
                        Crashlytics.log("ViewGame_Action: event UP[" + i + "] " + events[i].tipus + " X:" +
                                events[i].posicioX + "Y:" + events[i].posicioY);
                    }
                }
                Crashlytics.logException(new Exception("Event UP out of range"));
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            synchronized (events) {
                for (int i = 0; i < MAX_EVENTS; ++i) {
                    if (!enabled_events[i]) {
                        // esta deshabilidat
                        if ((i != 0) && (enabled_events[i - 1])
                                && (events[i - 1].tipus == EVENT_ACTION_CANCEL)
                                && (events[i - 1].posicioX == eventX)
                                && (events[i - 1].posicioY == eventY)) {
                            // evento zombi, no tiene sentido
                            Crashlytics.log("ViewGame_Action: eventCancel repeated");
                            return;
                        }
                        enabled_events[i] = true;
                        events[i].tipus = EVENT_ACTION_CANCEL;
                        events[i].posicioX = eventX;
                        events[i].posicioY = eventY;
                        return;
                    }
                }
                for (int i = 25; i < MAX_EVENTS; ++i) {
                    if (enabled_events[i]) {
                        Crashlytics.log("ViewGame_Action: event CANCEL[" + i + "] " + events[i].tipus + " X:" +
                                events[i].posicioX + "Y:" + events[i].posicioY);
                    }
                }
                Crashlytics.logException(new Exception("Event CANCEL out of range"));
            }
        }
    }


    /**
     * Scale Event Begin
     */
    public void onScaleEventBegin(float x, float y){
        if (deltaTime == -1){
            return;
        }

        // The gesture focus is stored flipped, like touch Y, and valor is fixed at 1.0 for the
        // begin event.
        synchronized (events){
            for (int i = 0; i < MAX_EVENTS; ++i){
                if ( !enabled_events[i] ) {
                    // The repeat check compares against the flipped y, because the queued
                    // positions are stored flipped.
                    if ( (i != 0) && (enabled_events[i - 1])
                            && (events[i-1].tipus == EVENT_ACTION_SCALE_BEGIN)
                            && (events[i-1].posicioX == x)
                            && (events[i-1].posicioY == Constants.DEVICE_HEIGHT - y)) {
                        // evento zombi, no tiene sentido
                        Crashlytics.log("ViewGame_Action: eventScaleBegin repeated");
                        return;
                    }
                    enabled_events[i] = true;
                    events[i].tipus = EVENT_ACTION_SCALE_BEGIN;
                    events[i].posicioX = x;
                    events[i].posicioY = Constants.DEVICE_HEIGHT - y;
                    events[i].valor = 1.0f;
                    return;
                }
            }
            for (int i = 25; i < MAX_EVENTS; ++i){
                if (enabled_events[i]){
                    Crashlytics.log("ViewGame_Action: event["+ i + "] "+events[i].tipus + " X:" +
                            events[i].posicioX + "Y:" +	events[i].posicioY);
                }
            }
            Crashlytics.logException(new Exception("Event SCALE BEGIN out of range"));

        }

    }

    /**
     * Scale Event
     */
    public void onScaleEvent(float valor, float x, float y){
        if (deltaTime == -1){
            return;
        }

        // Stores the scale factor in valor next to the flipped focus for processEvents to pass to
        // zoom.
        synchronized (events){
            for (int i = 0; i < MAX_EVENTS; ++i){
                if ( !enabled_events[i] ) {
                    // The repeat check ignores valor, so a scale event at the same focus as the
                    // one before it is dropped even if its factor differs.
                    if ( (i != 0) && (enabled_events[i - 1])
                            && (events[i-1].tipus == EVENT_ACTION_SCALE)
                            && (events[i-1].posicioX == x)
                            && (events[i-1].posicioY == Constants.DEVICE_HEIGHT - y)) {
                        // evento zombi, no tiene sentido
                        Crashlytics.log("ViewGame_Action: eventScale repeated");
                        return;
                    }
                    enabled_events[i] = true;
                    events[i].tipus = EVENT_ACTION_SCALE;
                    events[i].posicioX = x;
                    events[i].posicioY = Constants.DEVICE_HEIGHT - y;
                    events[i].valor = valor;
                    return;
                }
            }
            for (int i = 25; i < MAX_EVENTS; ++i){
                if (enabled_events[i]){
                    Crashlytics.log("ViewGame_Action: event["+ i + "] "+events[i].tipus + " X:" +
                            events[i].posicioX + "Y:" +	events[i].posicioY);
                }
            }
            Crashlytics.logException(new Exception("Event SCALE out of range"));

        }

    }


    /**
     * Scale Event End
     */
    public void onScaleEnd(){
        if (deltaTime == -1){
            return;
        }

        synchronized (events){
            for (int i = 0; i < MAX_EVENTS; ++i){
                if ( !enabled_events[i] ) {
                    // esta deshabilidat
                    if ( (i != 0) && (enabled_events[i - 1])
                            && (events[i-1].tipus == EVENT_ACTION_SCALE_END)) {
                        // evento zombi, no tiene sentido
                        Crashlytics.log("ViewGame_Action: eventScaleEnd repeated");
                        return;
                    }
                    enabled_events[i] = true;
                    events[i].tipus = EVENT_ACTION_SCALE_END;
                    return;
                }
            }
            for (int i = 25; i < MAX_EVENTS; ++i){
                if (enabled_events[i]){
                    Crashlytics.log("ViewGame_Action: event["+ i + "] "+events[i].tipus + " X:" +
                            events[i].posicioX + "Y:" +	events[i].posicioY);
                }
            }
            Crashlytics.logException(new Exception("Event SCALE END out of range"));

        }

    }

    /**
     * DoubleTap Event
     */
    public void onDoubleTapEvent(float x,float y){
        if (deltaTime == -1){
            return;
        }

        synchronized (events){
            for (int i = 0; i < MAX_EVENTS; ++i){
                if ( !enabled_events[i] ) {
                    // esta deshabilidat
                    if ( (i != 0) && (enabled_events[i - 1])
                            && (events[i-1].tipus == EVENT_ACTION_DOUBLE_TAP)
                            && (events[i-1].posicioX == x)
                            && (events[i-1].posicioY == Constants.DEVICE_HEIGHT - y)) {
                        // evento zombi, no tiene sentido
                        Crashlytics.log("ViewGame_Action: eventDoubleTap repeated");
                        return;
                    }
                    enabled_events[i] = true;
                    events[i].tipus = EVENT_ACTION_DOUBLE_TAP;
                    events[i].posicioX = x;
                    events[i].posicioY = Constants.DEVICE_HEIGHT - y;
                    return;
                }
            }

            for (int i = 25; i < MAX_EVENTS; ++i){
                if (enabled_events[i]){
                    Crashlytics.log("ViewGame_Action: event["+ i + "] "+events[i].tipus + " X:" +
                            events[i].posicioX + "Y:" +	events[i].posicioY);
                }
            }
            Crashlytics.logException(new Exception("Event DOUBLE TAP out of range"));

        }

    }

    // METHODS FOR THE GAME


    /**
     * Processa los eventos
     */
    public boolean processEvents(){
        // Called by the game loop. Under the lock it replays every queued event in slot order,
        // then frees all slots. The return value is true only when backButtonPressed was set.
        Crashlytics.log("ViewGame_Draw_process_events");
        synchronized (events){
            Crashlytics.log("ViewGame_Draw_process_events_inside");
            for (int i = 0; i < MAX_EVENTS; ++i){
                if ( enabled_events[i] ) {

                    if (events[i].tipus == EVENT_ACTION_SCALE_BEGIN){
                        // A pinch that starts during a piece drag first ends the drag, so the
                        // piece is released before zooming.
                        if (estat == ESTAT_FICHA_MOVE){
                            mainGame.touchesEnded();
                        }
                        estat = ESTAT_ZOOM;
                        // The begin event passes true and later scale events pass false, which
                        // lets MainGame tell the first factor of a pinch from the rest.
                        mainGame.zoom(events[i].valor, true, events[i].posicioX, events[i].posicioY);

                    } else if (events[i].tipus == EVENT_ACTION_SCALE) {
                        mainGame.zoom(events[i].valor, false, events[i].posicioX, events[i].posicioY);

                    } else if (events[i].tipus == EVENT_ACTION_SCALE_END){
                        mainGame.zoomEnd();
                        // After zoomEnd the state returns to idle, so the next DOWN can pick up a
                        // piece or scroll.
                        estat = ESTAT_INICIAL;

                    } else if (events[i].tipus == EVENT_ACTION_DOUBLE_TAP) {
                        // With rotation off, the double tap is consumed without effect and the
                        // state is left as it was.
                        if (rotationEnabled) {
                            mainGame.doubleTap(events[i].posicioX, events[i].posicioY);
                            estat = ESTAT_INICIAL;
                        }

                    }else if (events[i].tipus == EVENT_ACTION_DOWN) {

                        // A DOWN outside the idle state is ignored, so it cannot restart a drag,
                        // scroll or zoom already in progress.
                        if (estat == ESTAT_INICIAL){
                            // Touch handling reads the position stored in the slot, so events queued
                            // in one frame each act where they happened.
                            int resultat = mainGame.touchesBegan(events[i].posicioX, events[i].posicioY);
                            // touchesBegan returns 0 to start a piece drag, 1 to start a screen
                            // scroll from this point, and any other value leaves the state idle.
                            if (resultat == 0){
                                estat = ESTAT_FICHA_MOVE;
                            }else if (resultat == 1){
                                estat = ESTAT_SCREEN_MOVE;
                                offsetX = events[i].posicioX;
                                offsetY = events[i].posicioY;
                            }else{
                                estat = ESTAT_INICIAL;
                            }
                        }
                    } else if (events[i].tipus == EVENT_ACTION_MOVE) {

                        if (estat == ESTAT_FICHA_MOVE){
                            mainGame.touchesMoved(events[i].posicioX, events[i].posicioY);
                        }else if (estat == ESTAT_SCREEN_MOVE){
                            // Example: offset (500, 800) and a move to (480, 830) scroll by (20,
                            // -30), then the offset becomes (480, 830).
                            mainGame.scroll(offsetX - events[i].posicioX, offsetY - events[i].posicioY);
                            offsetX = events[i].posicioX;
                            offsetY = events[i].posicioY;
                        }

                    } else if (events[i].tipus == EVENT_ACTION_UP) {

                        // An UP while zooming or idle changes nothing; the zoom ends only on a
                        // scale end.
                        if (estat == ESTAT_FICHA_MOVE){
                            mainGame.touchesEnded();
                            estat = ESTAT_INICIAL;
                        }else if (estat == ESTAT_SCREEN_MOVE){
                            estat = ESTAT_INICIAL;
                            mainGame.scrollEnd();
                        }
                    } else if (events[i].tipus == EVENT_ACTION_CANCEL) {
                        // Cancel ends a piece touch and the gesture, so the next DOWN starts anew.
                        mainGame.touchesEnded();
                        estat = ESTAT_INICIAL;
                    }


                }
            }

            // Every slot is freed after the pass, including events that no branch acted on.
            for (int i = 0; i < MAX_EVENTS; ++i){
                enabled_events[i] = false;
            }
        }

        // Ultimo estado - Desconectamos eventos
        if (backButtonPressed){
            for (int i = 0; i < MAX_EVENTS; ++i){
                enabled_events[i] = false;
            }
            backButtonPressed = false;
            return true;
        }
        return false;

    }

}
