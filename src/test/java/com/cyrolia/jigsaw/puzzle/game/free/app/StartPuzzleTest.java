/*
 * Tests of the start screen of a chosen puzzle, reached through the real launcher and puzzle-list
 * screens. They check the title, piece count and image, and which buttons are shown with or
 * without a saved time. They also check what each button leaves in GameClass: the restart flag and
 * preferences.lastSelectedPuzzleId, read when InGameActivity is started.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.selectPuzzle;
import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.startPuzzle;
import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.started;
import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StartPuzzleActivity, opened from the puzzle list, shows the puzzle and starts the game. */
@RunWith(RobolectricTestRunner.class)
public class StartPuzzleTest {

    @Test
    public void playStartsTheChosenPuzzle() {
        // Position 0 at the default difficulty, 0, is Red Circle with 24 pieces.
        StartPuzzleActivity start = startPuzzle(selectPuzzle(), 0);

        assertEquals("Red Circle", text(start, R.id.startpuzzle_PuzzleTitleId));
        assertEquals("24 pieces", text(start, R.id.startpuzzle_PiecesTextId));
        ImageView image = start.findViewById(R.id.startpuzzle_ImageViewId);
        // The image holds a decoded bitmap, not just an empty drawable.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
        assertButtons(start, true);

        // Set to true first, so the assert below shows that Play clears it.
        GameClass.getInstance().llistaPuzzles.restart = true; // as an earlier Restart left it
        tap(start.findViewById(R.id.startpuzzle_PlayButtonId));
        started(start, InGameActivity.class);
        assertFalse(GameClass.getInstance().llistaPuzzles.restart);
        assertEquals("p000a", GameClass.getInstance().preferences.lastSelectedPuzzleId);

        tap(start.findViewById(R.id.startpuzzle_BackButtonId));
        assertTrue(start.isFinishing());
    }

    @Test
    public void aSavedTimeOffersContinueAndRestart() throws Exception {
        // A saved time of 42 for p000b, enough to offer Continue and Restart.
        Screens.savedStatistics("p000b,1,42,-1,0");
        StartPuzzleActivity start = startPuzzle(selectPuzzle(), 1);

        assertEquals("Orange Circle", text(start, R.id.startpuzzle_PuzzleTitleId));
        assertButtons(start, false);

        tap(start.findViewById(R.id.startpuzzle_RestartButtonId));
        started(start, InGameActivity.class);
        assertTrue(GameClass.getInstance().llistaPuzzles.restart);
        assertEquals("p000b", GameClass.getInstance().preferences.lastSelectedPuzzleId);

        // The same start screen stays open, so Continue can be tapped after Restart and must clear
        // the flag again.
        tap(start.findViewById(R.id.startpuzzle_ContinueButtonId));
        started(start, InGameActivity.class);
        assertFalse(GameClass.getInstance().llistaPuzzles.restart);
        assertEquals("p000b", GameClass.getInstance().preferences.lastSelectedPuzzleId);
    }

    @Test
    public void thePieceCountFollowsTheDifficulty() {
        SelectPuzzleActivity select = selectPuzzle();
        int[] buttons = {R.id.dif1, R.id.dif2, R.id.dif3, R.id.dif4, R.id.dif5};
        // One count for each difficulty, in button order.
        String[] pieces = {"24 pieces", "54 pieces", "96 pieces", "150 pieces", "216 pieces"};
        for (int d = 0; d < buttons.length; d++) {
            tap(select.findViewById(buttons[d]));
            // Each start screen is opened from the same list, which stays open between the loop
            // rounds.
            StartPuzzleActivity start = startPuzzle(select, 0);
            assertEquals(pieces[d], text(start, R.id.startpuzzle_PiecesTextId));
        }
    }

    /** Play alone for a puzzle with no saved time, else Continue and Restart in its place. */
    private static void assertButtons(StartPuzzleActivity start, boolean playAlone) {
        // Hidden buttons are INVISIBLE, not GONE, so they keep their place in the layout.
        assertEquals(playAlone ? View.VISIBLE : View.INVISIBLE, start.findViewById(R.id.startpuzzle_PlayButtonId).getVisibility());
        assertEquals(playAlone ? View.INVISIBLE : View.VISIBLE, start.findViewById(R.id.startpuzzle_ContinueButtonId).getVisibility());
        assertEquals(playAlone ? View.INVISIBLE : View.VISIBLE, start.findViewById(R.id.startpuzzle_RestartButtonId).getVisibility());
    }

    private static String text(StartPuzzleActivity start, int id) {
        return ((TextView) start.findViewById(id)).getText().toString();
    }
}
