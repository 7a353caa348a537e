package com.cyrolia.jigsaw.puzzle.game.free.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.LlistaPuzzles;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.MySurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the GL thread's part for an InGameActivity (difficulty 0: 4x6 pieces, 66 units each) and
 * touches it in world units, mapped to the screen through the visible area the game starts with.
 */
final class GameDriver {
    final ActivityController<InGameActivity> controller;
    final MySurfaceView view;
    private long downTime;

    /** As StartPuzzleActivity does before it opens the game. */
    static void select(String id, boolean restart) {
        LlistaPuzzles llista = GameClass.getInstance().llistaPuzzles;
        llista.selectedPuzzle = llista.getHdrById(id);
        llista.selectedDificulty = 0;
        llista.restart = restart;
        GameClass.getInstance().preferences.lastSelectedPuzzleId = id;
    }

    static GameDriver play(String id, boolean restart) {
        select(id, restart);
        return new GameDriver(new Intent(RuntimeEnvironment.getApplication(), InGameActivity.class));
    }

    GameDriver(Intent intent) {
        controller = Robolectric.buildActivity(InGameActivity.class, intent).setup();
        view = controller.get().findViewById(R.id.glSurfaceId);
        surface();
    }

    /** What the GL thread does whenever it gets a new context: on start and after each resume. */
    void surface() {
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, Constants.DEVICE_WIDTH, Constants.DEVICE_HEIGHT);
    }

    /** Draws a frame, then lets stepMs pass; n times. Posted UI work runs at the end. */
    void frames(int n, long stepMs) {
        for (int i = 0; i < n; i++) {
            view.onDrawFrame(null);
            ShadowSystemClock.advanceBy(Duration.ofMillis(stepMs));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch at world (x, y); the world is framed as at the start of play. */
    void touch(int action, float x, float y) {
        float h = Constants.DEVICE_HEIGHT, w = Constants.DEVICE_WIDTH, unit = 1.6f * 396 / h;
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                (x + 0.3f * 396 * w / h) / unit, h - (y + 0.3f * 396) / unit, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        frames(1, 16);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        frames(2, 16);
        touch(MotionEvent.ACTION_UP, x1, y1);
        frames(1, 16);
    }

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()));
    }

    /** The saved layout: "col,row" to {group index, rotation, x, y}. */
    static Map<String, float[]> pieces(String id) throws Exception {
        Map<String, float[]> map = new HashMap<>();
        Matcher m = Pattern.compile("<grup>|<coordenades>(\\d+) (\\d+)</coordenades>\\s*<rotacio>(\\d+)</rotacio>\\s*"
                + "<posicio>(\\S+) (\\S+)</posicio>").matcher(read("jigsaws/" + id + ".xml"));
        int group = -1;
        while (m.find()) {
            if (m.group(1) == null) group++;
            else map.put(m.group(1) + "," + m.group(2), new float[]{group, Float.parseFloat(m.group(3)),
                    Float.parseFloat(m.group(4)), Float.parseFloat(m.group(5))});
        }
        return map;
    }

    /**
     * A saved layout: piece (c, r) at (-40 + 100c, 440 - 100r), 100 units from its neighbours;
     * (0,0), (1,0) and (0,1) unrotated, the rest at 90 degrees. The first pieces, row by row, share
     * one group; a joined (1,0) sits beside (0,0).
     */
    static void writeLayout(String id, int together) throws Exception {
        StringBuilder sb = new StringBuilder("<puzzle>\n");
        for (int k = 0; k < 24; k++) {
            int c = k % 4, r = k / 4;
            sb.append(k == 0 || k >= together ? "<grup>" : "").append("<ficha><costats>1 2 3 4</costats><coordenades>")
                    .append(c).append(' ').append(r).append("</coordenades><rotacio>").append(c + r < 2 ? 0 : 90)
                    .append("</rotacio><posicio>").append(k == 1 && together > 1 ? 26 : -40 + 100 * c).append(' ')
                    .append(440 - 100 * r).append("</posicio></ficha>")
                    .append(k + 1 >= together ? "</grup>\n" : "");
        }
        Files.write(file("jigsaws/" + id + ".xml").toPath(), sb.append("</puzzle>\n").toString().getBytes());
    }
}
