/*
 * Robolectric tests of how a puzzle's progress survives leaving the game and a new start of the
 * app. Each test first writes statistics.txt and the jigsaws/p000a.xml layout. GameClass.onCreate
 * then reads them back, as a fresh app start would. GameDriver plays frames, and both files are
 * read back after the game's controller is paused. The GameClass and InGameClass singletons are
 * shared, so the order matters: files first, then onCreate, then the puzzle is opened. The time
 * asserts all fit one count of the gaps between frames: 36 frames 100 apart add 3500.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.InGameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.model.PuzzleHdr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SaveContinueTest {
    /**
     * The application context, passed again to GameClass.onCreate to simulate a new start of the
     * app.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Leaving saves layout and statistics, a new start reads them, Continue, Restart. */
    @Test
    public void leaveSaveContinueAndRestart() throws Exception {
        GameDriver.writeLayout("p000a", 2);
        // Fields are idPuzzle,completatActual,tempsActual,millorTemps,millorCompletat, so p000a
        // starts with a time of 5000 and no best time (-1).
        stats("p000a,4,5000,-1,0\r\n");
        Map<String, float[]> written = GameDriver.pieces("p000a");

        // Continue is offered only because the statistics line holds a saved time.
        GameDriver game = new GameDriver(openFromStartScreen(R.id.startpuzzle_ContinueButtonId));
        // Three frames 500 apart are two gaps, which is where the 1000 added to the time in the
        // line checked below comes from.
        game.frames(3, 500);
        game.controller.get().findViewById(R.id.closeButton).performClick();
        // Runs the queued close so that the activity is finishing before the controller is paused.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.controller.get().isFinishing());
        game.controller.pause();

        // Only the time has changed, 5000 + 1000 = 6000; the completion and best fields are
        // written back as they were read.
        assertEquals("p000a,4,6000,-1,0\r\n", GameDriver.read("statistics.txt"));
        Map<String, float[]> saved = GameDriver.pieces("p000a");
        // With Continue the layout is saved unchanged, each piece's values matching what was
        // written, within 0.001.
        for (String key : written.keySet()) {
            assertArrayEquals(key, written.get(key), saved.get(key), 0.001f);
        }
        // Counts the occurrences of the costats tag: split gives one more part than there are
        // matches, while text follows the last one, so 24 means one tag for each piece.
        assertEquals(24, GameDriver.read("jigsaws/p000a.xml").split("<costats>1 2 3 4</costats>").length - 1);

        // A new app start must find p000a still selected with the saved 6000.
        GameClass.getInstance().onCreate(app);
        PuzzleHdr hdr = GameClass.getInstance().llistaPuzzles.selectedPuzzle;
        assertEquals("p000a", hdr.idPuzzle);
        assertEquals(6000, hdr.tempsActual);

        // Restart starts the time again from 0, so 36 frames 100 apart give 35 gaps, 3500, in
        // place of 6000 plus more.
        game = new GameDriver(openFromStartScreen(R.id.startpuzzle_RestartButtonId));
        game.frames(36, 100);
        game.controller.pause();
        // hdr is the header object the game updates, so no reload is needed to see the new time.
        assertEquals(3500, hdr.tempsActual);
        saved = GameDriver.pieces("p000a");
        assertEquals(24, saved.size());
        // Restart does not keep the saved layout: piece 1,0's third value has moved off 26.
        assertNotEquals(26f, saved.get("1,0")[2], 0.001f);
    }

    /**
     * Five-field lines are read back, others and those of unknown puzzles skipped; only
     * non-default puzzles are written.
     */
    @Test
    public void statisticsReadBackAndBadLinesSkipped() throws Exception {
        // Lines in order: an unknown id, a valid five-field line, an empty line, three fields, six
        // fields, and a second valid line.
        stats("gone,1,2,3,4\r\np000b,50,7000,-1,0\r\n\r\np001a,9,9\r\np001b,1,2,3,4,5\r\np002a,100,8000,8000,100\r\n");
        assertHdr("p000b", 50, 7000, -1, 0);
        // Skipped lines leave their puzzles at the defaults 0, 0, -1, 0.
        assertHdr("p001a", 0, 0, -1, 0);
        assertHdr("p001b", 0, 0, -1, 0);
        assertHdr("p002a", 100, 8000, 8000, 100);
        GameClass.getInstance().onPause(app);
        // Puzzles still at the defaults are not written, so only the two valid lines come back, in
        // list order.
        assertEquals("p000b,50,7000,-1,0\r\np002a,100,8000,8000,100\r\n", GameDriver.read("statistics.txt"));
    }

    /**
     * Time runs with the frames: not while paused, not once solved. A restarted game that is left
     * and resumed (a new GL surface starts it again) goes on where it was, at its own time.
     */
    @Test
    public void theTimeThatIsCounted() throws Exception {
        GameDriver.writeLayout("p000a", 2);
        // A saved time of 5000, which the restarted game below must not carry on from.
        GameClass.getInstance().llistaPuzzles.getHdrById("p000a").tempsActual = 5000;
        GameDriver game = GameDriver.play("p000a", true);
        game.frames(36, 100);
        game.controller.pause();
        Map<String, float[]> restarted = GameDriver.pieces("p000a");
        // The system clock moves on a minute while paused; this must not count as play.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        game.controller.resume();
        game.surface();
        game.frames(2, 100);
        // 3500 from the 36 frames plus one 100 gap after the resume, with the paused minute not
        // added.
        assertEquals(3600, InGameClass.getInstance().mainGame.time);
        game.controller.pause();
        Map<String, float[]> resumed = GameDriver.pieces("p000a");
        // Resuming on a new surface keeps the restarted layout rather than shuffling again.
        for (String key : restarted.keySet()) {
            assertArrayEquals(key, restarted.get(key), resumed.get(key), 0.001f);
        }

        // A solved game (one group) keeps its time; a better time becomes the best.
        GameDriver.writeLayout("p000a", 24);
        // Time 5000 and best 6000: a solved game keeps 5000, and since 5000 beats 6000 it becomes
        // the best.
        stats("p000a,100,5000,6000,100\r\n");
        game = GameDriver.play("p000a", false);
        game.frames(10, 100);
        game.controller.pause();
        assertEquals("p000a,100,5000,5000,100\r\n", GameDriver.read("statistics.txt"));
    }

    /** A saved layout cut short is not played in part: the puzzle is shuffled afresh. */
    @Test
    public void unreadableLayoutIsShuffledAfresh() throws Exception {
        GameDriver.writeLayout("p000a", 2);
        String whole = GameDriver.read("jigsaws/p000a.xml");
        // Keeps only the first half of the file's characters, so the XML cannot be parsed.
        Files.write(GameDriver.file("jigsaws/p000a.xml").toPath(), whole.substring(0, whole.length() / 2).getBytes());
        GameDriver game = GameDriver.play("p000a", false);
        game.frames(36, 100);
        game.controller.pause();
        // A fresh shuffle still saves all 24 pieces.
        assertEquals(24, GameDriver.pieces("p000a").size());
    }

    /** A new start of the app reading the given statistics. */
    private void stats(String lines) throws Exception {
        // The statistics are written before onCreate, because onCreate is what reads them.
        Files.write(GameDriver.file("statistics.txt").toPath(), lines.getBytes());
        GameClass.getInstance().onCreate(app);
    }

    /**
     * Checks the four fields in the order of a statistics line.
     */
    private static void assertHdr(String id, int completat, int temps, int millorTemps, int millorCompletat) {
        PuzzleHdr h = GameClass.getInstance().llistaPuzzles.getHdrById(id);
        assertArrayEquals(id, new int[]{completat, temps, millorTemps, millorCompletat},
                new int[]{h.completatActual, h.tempsActual, h.millorTemps, h.millorCompletat});
    }

    /** As SelectPuzzleActivity leaves it: puzzle and difficulty chosen; then a start screen button. */
    private static android.content.Intent openFromStartScreen(int button) {
        // Sets what the puzzle list would have set, since StartPuzzleActivity takes its puzzle
        // from GameClass.
        GameClass.getInstance().llistaPuzzles.selectedPuzzle = GameClass.getInstance().llistaPuzzles.getHdrById("p000a");
        GameClass.getInstance().llistaPuzzles.selectedDificulty = 0;
        Activity start = Robolectric.buildActivity(StartPuzzleActivity.class).setup().get();
        View b = start.findViewById(button);
        // Continue and Restart are shown only when a saved time exists, so this also checks that
        // state.
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
        // The intent for the game activity, which the caller gives to GameDriver.
        return shadowOf(start).getNextStartedActivity();
    }
}
