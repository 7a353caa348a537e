/*
 * Drives InGameActivity by hand on the test thread. Each game test writes a saved layout for p000a
 * and feeds the view's surface and draw callbacks with a proxy GL whose framebuffer status it
 * chooses. It then sends touches and advances the shadow clock frame by frame. finishScreenOpened
 * runs the main looper's pending work before reading the started intent, and the first test builds
 * FinishPuzzleActivity from that intent.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.InGameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.LlistaPuzzles;
import com.cyrolia.jigsaw.puzzle.game.free.app.model.PuzzleHdr;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.MySurfaceView;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects.FinishFicha;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.GeneradorEstrelletes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * The last join solves the puzzle, the celebration runs, after 6 s snapshot.jpg is written
 * and the finish screen opens. On a 320x480 screen a 4x6 puzzle is seen after the intro from world
 * (-79.2, -118.8) at 1.32 world units per pixel, Y upwards.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class FinishPuzzleTest {

    /**
     * A fixed path in external storage: the first test expects the game to write it, and the
     * second expects a stale copy to be deleted.
     */
    private final File snapshot = new File(Environment.getExternalStorageDirectory(), "snapshot.jpg");
    private PuzzleHdr hdr;
    private MySurfaceView view;
    private GL10 gl;

    /** A saved-layout piece, its place shifted by dx, dy in the world (pieces are 66 apart). */
    private static String ficha(int x, int y, float dx, float dy, int rotacio) {
        // A spot is its cell centre with Y flipped, rows counted down from the top of the 396-high
        // board. (3,5) sits at (3.5*66, 396-5.5*66) = (231, 33). With dx 85.8 and dy -99 it lands
        // at (316.8, -66), which on screen is ((316.8+79.2)/1.32, 480-(-66+118.8)/1.32) = (300,
        // 440).
        return "\t\t<ficha>\n\t\t\t<costats>0 0 0 0</costats>\n\t\t\t<coordenades>" + x + " " + y
                + "</coordenades>\n\t\t\t<rotacio>" + rotacio + "</rotacio>\n\t\t\t<posicio>" + ((x + 0.5f) * 66 + dx)
                + " " + (396 - (y + 0.5f) * 66 + dy) + "</posicio>\n\t\t</ficha>\n";
    }

    /** Pieces from..to-1 in row-major order, each in place. */
    private static String inPlace(int from, int to) {
        StringBuilder s = new StringBuilder();
        // i % 4 is the column and i / 4 the row, so inPlace(0, 23) covers every piece but index
        // 23, which is (3,5).
        for (int i = from; i < to; i++) s.append(ficha(i % 4, i / 4, 0, 0, 0));
        return s.toString();
    }

    /**
     * Continues p000a at 60 s from a saved layout of the given groups and runs the first frame.
     * gl answers glCheckFramebufferStatusOES with glStatus.
     */
    private ActivityController<InGameActivity> continueGame(final int glStatus, String... grups) throws Exception {
        LlistaPuzzles llista = GameClass.getInstance().llistaPuzzles;
        hdr = llista.getHdrById("p000a");
        // Time played so far; time counted after this is added, e.g. 60000 + 6001 = 66001 in
        // bestTimeIsKeptOnlyWhenBetter.
        hdr.tempsActual = 60000;
        llista.selectedPuzzle = hdr;
        llista.selectedDificulty = 0;
        // These fields are what the game reads when it starts, so they must be set before the
        // activity is built below.
        llista.restart = false;
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jigsaws");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "p000a.xml"))) {
            // The join separator closes one group and opens the next, so each grups string becomes
            // one <grup> whose pieces start joined.
            out.write(("<puzzle>\n\t<grup>\n" + String.join("\t</grup>\n\t<grup>\n", grups) + "\t</grup>\n</puzzle>\n").getBytes());
        }

        // The proxy implements both GL10 and GL11ExtensionPack, so it can also be used as the
        // extension. glCheckFramebufferStatusOES answers glStatus, other int-returning calls
        // answer 0, and everything else answers null.
        gl = (GL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{GL10.class, GL11ExtensionPack.class},
                (proxy, method, args) -> method.getName().equals("glCheckFramebufferStatusOES") ? (Object) glStatus
                        : method.getReturnType() == int.class ? (Object) 0 : null);
        ActivityController<InGameActivity> game = Robolectric.buildActivity(InGameActivity.class).setup();
        view = game.get().findViewById(R.id.glSurfaceId);
        // The test thread makes the calls a GL thread would: create the surface, size it to
        // 320x480, then draw a first frame.
        view.onSurfaceCreated(gl, null);
        view.onSurfaceChanged(gl, 320, 480);
        view.onDrawFrame(gl);
        return game;
    }

    /**
     * Every piece is in place but the bottom-right one, which lies 85.8 right and 99 below its
     * spot (screen 300,440); it is dragged 65 left and 75 up, then 39 frames of 150 ms follow.
     */
    private ActivityController<InGameActivity> solveByLastMove(int glStatus) throws Exception {
        // Two groups: the 23 placed pieces, and (3,5) alone, offset (85.8, -99), which is 65 px
        // right and 75 px down at 1.32 units per pixel.
        ActivityController<InGameActivity> game = continueGame(glStatus, inPlace(0, 23), ficha(3, 5, 85.8f, -99, 0));
        // 300,440 is the loose piece and 235,365 is its spot, so the drag leaves it exactly in
        // place.
        touch(MotionEvent.ACTION_DOWN, 300, 440, 0);
        touch(MotionEvent.ACTION_MOVE, 235, 365, 0);
        touch(MotionEvent.ACTION_UP, 235, 365, 0);
        // 39 x 150 ms = 5850 ms after the drag, which is still short of the 6 s before the
        // snapshot.
        frames(39, 150);
        return game;
    }

    private void touch(int action, float x, float y, long time) {
        // Down time and event time are the same value, and a frame is drawn after every event.
        view.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        view.onDrawFrame(gl);
    }

    private void frames(int count, long millis) {
        for (int i = 0; i < count; i++) {
            // The clock moves first, so each frame sees the time already advanced;
            // GameDriver.frames draws first instead.
            ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
            view.onDrawFrame(gl);
        }
    }

    private Intent finishScreenOpened(ActivityController<InGameActivity> game) {
        // Runs pending main-looper tasks, so work the game posted to the UI thread has happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(FinishPuzzleActivity.class.getName(), started.getComponent().getClassName());
        // A second started activity would mean the finish screen was opened twice.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        assertTrue(game.get().isFinishing());
        game.pause();
        return started;
    }

    @Test
    public void lastMoveSolvesThePuzzleAndOpensTheFinishScreen() throws Exception {
        ActivityController<InGameActivity> game = solveByLastMove(GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES);

        // The celebration's private list of pieces, read by reflection; it must already hold
        // pieces 5850 ms after the drag.
        Object generador = field(InGameClass.getInstance().mainGame, "generadorEstrelletes");
        List<?> fiches = (List<?>) field(generador, "fiches");
        assertFalse(fiches.isEmpty());
        FinishFicha ficha = (FinishFicha) fiches.get(0);
        float y = ficha.posicioY;
        // 6000 ms in total, and still no snapshot.
        frames(1, 150);
        assertFalse(snapshot.exists());
        // One more millisecond, 6001 ms: the snapshot exists and the piece has moved since the
        // 39th frame.
        frames(1, 1);
        assertNotEquals(y, ficha.posicioY, 0f);
        assertTrue(snapshot.length() > 0);
        frames(2, 1000);
        Intent started = finishScreenOpened(game);

        FinishPuzzleActivity finish = Robolectric.buildActivity(FinishPuzzleActivity.class, started).setup().get();
        // 60000 ms plus the 6001 ms up to the snapshot is 66001 ms, shown as 1 min 6 s; the two
        // seconds after the snapshot are not counted.
        assertEquals("00:01:06", ((TextView) finish.findViewById(R.id.finishpuzzle_TimeTextId)).getText().toString());
        ImageView image = finish.findViewById(R.id.finalImageId);
        assertEquals(683, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        finish.findViewById(R.id.finishpuzzle_ShareButtonId).performClick();
        // Share is started for result, and its stream extra is the file Uri of snapshot.jpg.
        Intent share = shadowOf(finish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(snapshot), share.getParcelableExtra(Intent.EXTRA_STREAM));
        finish.findViewById(R.id.finishpuzzle_ExitButtonId).performClick();
        assertTrue(finish.isFinishing());
    }

    @Test
    public void withoutSnapshotTheImageAndShareAreHidden() throws Exception {
        // Plants a one-byte snapshot. glStatus 0 is not GL_FRAMEBUFFER_COMPLETE_OES, so no new
        // snapshot is written and the old one must be gone at 6001 ms.
        snapshot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            out.write(1);
        }
        ActivityController<InGameActivity> game = solveByLastMove(0);
        // 5850 + 151 = 6001 ms, one past the 6 s mark; the finish screen opens without the extra
        // two seconds the first test waits.
        frames(1, 151);
        assertFalse(snapshot.exists());
        Intent started = finishScreenOpened(game);

        FinishPuzzleActivity finish = Robolectric.buildActivity(FinishPuzzleActivity.class, started).setup().get();
        assertEquals(View.GONE, finish.findViewById(R.id.finalImageId).getVisibility());
        assertEquals(View.GONE, finish.findViewById(R.id.finishpuzzle_ShareButtonId).getVisibility());
    }

    @Test
    public void bestTimeIsKeptOnlyWhenBetter() throws Exception {
        hdr = GameClass.getInstance().llistaPuzzles.getHdrById("p000a");
        // 50000 is better than the 66001 this run takes, so it stays. The second run starts from
        // 70000, which 66001 beats.
        hdr.millorTemps = 50000;
        ActivityController<InGameActivity> game = solveByLastMove(0);
        frames(1, 151);
        finishScreenOpened(game);
        assertEquals(66001, hdr.tempsActual);
        assertEquals(50000, hdr.millorTemps);

        hdr.millorTemps = 70000;
        // continueGame resets tempsActual to 60000 and rewrites the layout, so this run also ends
        // at 66001.
        game = solveByLastMove(0);
        frames(1, 151);
        finishScreenOpened(game);
        assertEquals(66001, hdr.millorTemps);
        assertEquals(100, hdr.millorCompletat);
    }

    @Test
    public void lastJoinByRotationAlsoFinishes() throws Exception {
        // The last piece lies in its spot (screen 235,365) turned 270; a double tap turns it to 0,
        // where it fits both of the other two groups.
        ActivityController<InGameActivity> game = continueGame(0, inPlace(0, 22), ficha(2, 5, 0, 0, 0), ficha(3, 5, 0, 0, 270));
        // Only the event times differ, since the clock is not moved between taps: the two DOWNs
        // are 150 ms apart and the second DOWN comes 100 ms after the first UP.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 235, 365, t);
        touch(MotionEvent.ACTION_UP, 235, 365, t + 50);
        touch(MotionEvent.ACTION_DOWN, 235, 365, t + 150);
        touch(MotionEvent.ACTION_UP, 235, 365, t + 200);
        // Ten frames with the clock held, then one 6001 ms step passes the 6 s mark; with glStatus
        // 0 there is no snapshot.
        frames(10, 0);
        frames(1, 6001);
        finishScreenOpened(game);
    }

    /**
     * The celebration's pieces start on the rectangle inset by a tenth of the width, 32..288 by
     * 32..448, going round it in 40 ticks: top, right, bottom, left.
     */
    @Test
    public void celebrationGoesRoundTheInsetRectangle() throws Exception {
        // The screen is 320 wide, so the inset is 32 on every side: x runs 32..288 and y 32..448,
        // a 256 by 416 rectangle.
        Constants.setDimensions(320, 480, 1);
        GeneradorEstrelletes generador = new GeneradorEstrelletes();
        List<?> fiches = (List<?>) field(generador, "fiches");
        // Thirty full rounds, each after a fresh start(), so every restart must begin again from
        // the corner (32, 448).
        for (int sweep = 0; sweep < 30; sweep++) {
            generador.start();
            for (int tick = 1; tick <= 40; tick++) {
                // Cleared before each move(), so only the pieces added by this tick are checked.
                fiches.clear();
                generador.move();
                // tick / 10 picks the side and k the step along it. Tick 13 gives k 3 on the right
                // side: (288, 448 - 3*41.6) = (288, 323.2). 25.6 and 41.6 are a tenth of 256 and
                // 416.
                float k = tick % 10;
                float[][] sides = {{32 + k * 25.6f, 448}, {288, 448 - k * 41.6f}, {288 - k * 25.6f, 32}, {32, 32 + k * 41.6f}};
                for (Object o : fiches) {
                    FinishFicha ficha = (FinishFicha) o;
                    assertArrayEquals("tick " + tick, sides[tick / 10], new float[]{ficha.posicioX, ficha.posicioY}, 0.01f);
                }
            }
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
