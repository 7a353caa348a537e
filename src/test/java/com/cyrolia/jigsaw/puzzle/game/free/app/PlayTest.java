/*
 * Plays p000a through GameDriver, which sends touches in world units mapped through the starting
 * view and calls the surface callbacks itself. It also runs the main looper after each batch of
 * frames. Results are read back from the layout file written on pause, through GameDriver.pieces,
 * and from the game's private visible area, read by reflection. Pinches go through send, which
 * builds multi-pointer events in screen pixels instead. Tests that continue a game first write a
 * known layout in which every piece starts in its own group.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.InGameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.MainGame;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.CGRect;
import com.cyrolia.jigsaw.puzzle.game.free.app.views.ViewGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /** Intro and shuffle, join, snap, double tap, options bar, Close. */
    @Test
    public void playAPuzzle() throws Exception {
        GameDriver game = GameDriver.play("p000a", false);
        View menu = game.controller.get().findViewById(R.id.MainButtonId);
        // frames draws and then advances, so the 29th frame is drawn at 2.8 s; the menu button
        // appears during the three frames at 2.9, 3.0 and 3.1 s.
        game.frames(29, 100);
        assertEquals(View.GONE, menu.getVisibility());
        game.frames(3, 100);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Leaving saves the shuffle: every piece lies off the board, which the rows fill.
        game.controller.pause();
        Map<String, float[]> shuffled = GameDriver.pieces("p000a");
        assertEquals(24, shuffled.size());
        // The board's width in world units: the 396-high board stretched to the screen's aspect
        // ratio.
        float boardWidth = 396f * Constants.DEVICE_WIDTH / Constants.DEVICE_HEIGHT;
        for (float[] p : shuffled.values()) {
            // This fails only for a piece strictly inside the board on both axes.
            assertFalse(p[2] > 0 && p[2] < boardWidth && p[3] > 0 && p[3] < 396);
        }

        // Back in the game, the new GL context reloads the saved layout, here a known one.
        GameDriver.writeLayout("p000a", 0);
        game.controller.resume();
        // No GL thread runs here, so after resume the test must call surface() itself to give the
        // game its new context.
        game.surface();
        game.frames(1, 16);
        // (0,0) is at (-40, 440), so (36, 432) leaves (1,0) 76 right and 8 below it, against the
        // 66 and 0 of a fit; the join closes that gap, as asserted below.
        game.drag(60, 440, -40 + 66 + 10, 440 - 8);   // (1,0) beside (0,0): they join
        // Its spot is (band + 33, 297): the centre of column 0 just past the black band, and the
        // centre of row 1 at 396 - 1.5*66.
        game.drag(-40, 340, 45, 305);                  // (0,1) near its place, preview on: snaps
        // (3,5) lies at (-40 + 300, 440 - 500) = (260, -60).
        game.touch(ACTION_DOWN, 260, -60);             // double tap on (3,5)
        game.touch(ACTION_UP, 260, -60);
        // The second tap comes 100 ms after the first, and the double tap turns (3,5) from 90 to
        // the 180 saved below.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        game.touch(ACTION_DOWN, 260, -60);
        game.touch(ACTION_UP, 260, -60);
        game.frames(12, 16);

        // Options bar: opens; preview cycles 1 -> 2 -> 0 -> 1, keeping only 0 and 1; Close leaves.
        View bar = game.controller.get().findViewById(R.id.barraOpcionsConstraintLayout);
        ConstraintLayout.LayoutParams place = (ConstraintLayout.LayoutParams) bar.getLayoutParams();
        // When closed, the bar's bottom is tied to the parent's top, which puts it above the
        // screen; opening ties its top to the parent's top instead.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, place.bottomToTop);
        menu.performClick();
        game.frames(1, 16);
        place = (ConstraintLayout.LayoutParams) bar.getLayoutParams();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, place.topToTop);
        View preview = bar.findViewById(R.id.previewButton);
        int[] kept = {1, 0, 1};
        for (int k : kept) {
            preview.performClick();
            assertEquals(k, GameClass.getInstance().preferences.preferedPreview);
        }
        // Close finishes the activity, and the pause that follows writes the layout checked below.
        bar.findViewById(R.id.closeButton).performClick();
        game.frames(1, 16);
        assertTrue(game.controller.get().isFinishing());
        game.controller.pause();

        Map<String, float[]> saved = GameDriver.pieces("p000a");
        float[] a = saved.get("0,0"), b = saved.get("1,0"), c = saved.get("0,1");
        // 24 pieces less the one join leave 23 distinct groups; snapping (0,1) into place joins it
        // to nothing.
        assertEquals(23, count(saved));
        assertEquals(a[0], b[0], 0);
        // Joined pieces lie exactly 66 apart in x and level in y.
        assertEquals(a[2] + 66, b[2], 0.01);
        assertEquals(a[3], b[3], 0.01);
        float blackBand = (boardWidth - 264) / 2;
        assertEquals(blackBand + 33, c[2], 0.01);
        assertEquals(396 - 99, c[3], 0.01);
        assertEquals(180, saved.get("3,5")[1], 0);
    }

    /** A DOWN and a MOVE that reach the queue in one frame each act where they happened. */
    /** The views package's game screen queues touches from the start, and again after a pause. */
    @Test
    public void viewGameQueuesTouchesAroundAPause() throws Exception {
        // Built with no arguments; only its touch queue is under test.
        ViewGame viewGame = new ViewGame();
        Field field = ViewGame.class.getDeclaredField("enabled_events");
        field.setAccessible(true);
        // Entry 0 is set by the DOWN event, both at first and again after onPause and onResume.
        boolean[] queued = (boolean[]) field.get(viewGame);
        MotionEvent down = MotionEvent.obtain(0, 0, ACTION_DOWN, 10, 10, 0);
        viewGame.onTouchEvent(down);
        assertTrue(queued[0]);
        viewGame.onPause();
        viewGame.onResume();
        viewGame.onTouchEvent(down);
        assertTrue(queued[0]);
    }

    @Test
    public void touchesQueuedInOneFrameActWhereTheyHappened() throws Exception {
        GameDriver game = continueLayout();
        // The DOWN on (3,5) and the MOVE to (210, -10) are both queued before any frame runs. The
        // saved piece then sits where the finger ended, 50 left and 50 up, within half a unit.
        game.touch(ACTION_DOWN, 260, -60);
        game.touch(ACTION_MOVE, 210, -10);
        game.frames(2, 16);
        game.touch(ACTION_UP, 210, -10);
        game.frames(1, 16);
        game.controller.pause();
        float[] moved = GameDriver.pieces("p000a").get("3,5");
        assertEquals(210, moved[2], 0.5);
        assertEquals(-10, moved[3], 0.5);
    }

    /** Pinch out past the limits springs back; pinch in zooms; a scroll stops at the edge. */
    @Test
    public void pinchZoomAndScrollStayInsideTheLimits() throws Exception {
        GameDriver game = continueLayout();
        // Copied, because area() returns the game's own object.
        CGRect max = new CGRect(area());
        // Spans 300, 260 then 180: the fingers close, and before springing back the area is more
        // than 10% wider than the limit.
        pinch(game, 300, 260, 180);
        assertTrue(area().sizeX > max.sizeX * 1.1f);
        game.frames(12, 16);
        // Twelve 16 ms frames bring it back to exactly the unzoomed area.
        assertArea(max);

        // The fingers open from 200 to 360, and the width ends at 0.75 of max. The area shrinks
        // around the screen centre, so the origin moves by (1 - 0.75) / 2 = 0.125 of the width.
        pinch(game, 200, 240, 360);
        CGRect zoomed = new CGRect(area());
        assertEquals(max.sizeX * 0.75f, zoomed.sizeX, 0.1);
        assertEquals(max.originX + max.sizeX * 0.125f, zoomed.originX, 0.1);
        game.frames(12, 16);
        assertArea(zoomed);

        // perStep is the world size of one screen pixel in GameDriver's starting mapping, so 10 *
        // perStep in touch coordinates is 10 pixels; perPixel is one pixel in the zoomed view.
        float perPixel = zoomed.sizeX / Constants.DEVICE_WIDTH, perStep = 1.6f * 396 / Constants.DEVICE_HEIGHT;
        game.touch(ACTION_DOWN, 110, 190);             // empty space: the view follows the finger
        game.frames(1, 16);
        game.touch(ACTION_MOVE, 110 + 10 * perStep, 190);
        game.frames(1, 16);
        // Dragging 10 pixels right pulls the view's origin 10 pixels' worth to the left.
        assertEquals(zoomed.originX - 10 * perPixel, area().originX, 0.01);
        game.touch(ACTION_MOVE, 110 + 200 * perStep, 190);
        game.frames(1, 16);
        game.touch(ACTION_UP, 110 + 200 * perStep, 190);
        game.frames(12, 16);
        // The 200 pixel drag overshoots; after release the left edge settles on the unzoomed
        // origin, and y never moved.
        assertEquals(max.originX, area().originX, 0.001);
        assertEquals(zoomed.originY, area().originY, 0.001);
    }

    private static GameDriver continueLayout() throws Exception {
        GameDriver.writeLayout("p000a", 0);
        // A play time of 5 s is set before play starts, as the finish tests do with 60 s.
        GameClass.getInstance().llistaPuzzles.getHdrById("p000a").tempsActual = 5000;
        GameDriver game = GameDriver.play("p000a", false);
        game.frames(1, 16);
        return game;
    }

    /** The visible area; nothing public shows it (the GL projection is all that reads it). */
    private static CGRect area() throws Exception {
        // The field must be declared in MainGame itself, since getDeclaredField does not search
        // superclasses.
        Field f = MainGame.class.getDeclaredField("areaVisible");
        f.setAccessible(true);
        return (CGRect) f.get(InGameClass.getInstance().mainGame);
    }

    private static void assertArea(CGRect expected) throws Exception {
        CGRect a = area();
        assertArrayEquals(new float[]{expected.originX, expected.originY, expected.sizeX, expected.sizeY},
                new float[]{a.originX, a.originY, a.sizeX, a.sizeY}, 0.01f);
    }

    /** Two fingers above each other at the screen's centre, their span going through spans. */
    private static void pinch(GameDriver game, float... spans) {
        float x = Constants.DEVICE_WIDTH / 2f, y = Constants.DEVICE_HEIGHT / 2f, s = spans[0];
        long down = SystemClock.uptimeMillis();
        send(game, down, ACTION_DOWN, x, y - s / 2);
        // The second finger goes down as pointer index 1, which is encoded in the action's pointer
        // index bits.
        send(game, down, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, x, y - s / 2, x, y + s / 2);
        // Every span, the first included, is sent as a MOVE followed by a frame, so the first MOVE
        // repeats the down positions.
        for (float span : spans) {
            s = span;
            send(game, down, ACTION_MOVE, x, y - s / 2, x, y + s / 2);
            game.frames(1, 16);
        }
        // The second finger lifts first, then the first finger ends the gesture with a one-pointer
        // UP.
        send(game, down, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, x, y - s / 2, x, y + s / 2);
        send(game, down, ACTION_UP, x, y - s / 2);
        game.frames(1, 16);

    }

    private static void send(GameDriver game, long down, int action, float... xy) {
        // xy holds an x, y pair per pointer, and pointer ids run 0..n-1 in that order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Each event moves the clock 10 ms, so event times rise while down stays the gesture's
        // start.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        // Coordinates are screen pixels here, not the world units GameDriver.touch takes, and the
        // source is the touchscreen.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        game.view.onTouchEvent(e);
        e.recycle();
    }

    private static int count(Map<String, float[]> pieces) {
        // The count of distinct group indices is the number of groups.
        return (int) pieces.values().stream().mapToDouble(p -> p[0]).distinct().count();
    }
}
