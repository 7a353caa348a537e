/*
 * Tests of the puzzle-choice screen, reached from the launcher through the Screens helpers. Each
 * difficulty button shows a collection name and highlights only its own button. The list holds
 * that collection's two puzzles, each with name, author, thumbnail and star, and then a rating
 * row. A tap on a row records the puzzle and difficulty in GameClass's llistaPuzzles and starts
 * StartPuzzleActivity. The star depends on the saved millorCompletat value.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.list;
import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.row;
import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.selectPuzzle;
import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.started;
import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.LlistaPuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing a puzzle in SelectPuzzleActivity, its list drawn by PuzzleAdapter. */
@RunWith(RobolectricTestRunner.class)
public class SelectPuzzleTest {

    /**
     * Index i is difficulty i, the value later expected in selectedDificulty.
     */
    private static final int[] BUTTONS = {R.id.dif1, R.id.dif2, R.id.dif3, R.id.dif4, R.id.dif5};

    @Test
    public void aTapOnAPuzzleOpensItsStartScreen() {
        SelectPuzzleActivity select = selectPuzzle();

        assertEquals("Very easy", text(select, R.id.selectpuzzle_CollectionNameId));
        assertHighlighted(select, 0);
        // Two puzzle rows and then the rating row.
        assertEquals("two puzzles and the rating row", 3, list(select).getChildCount());
        assertRow(select, 0, "Red Circle", R.drawable.puzzle01little, R.drawable.estrella1);
        assertRow(select, 1, "Orange Circle", R.drawable.puzzle02little, R.drawable.estrella1);

        // Row 1 of the first collection is p000b, the b of its pair.
        tap(row(select, 1));
        started(select, StartPuzzleActivity.class);
        LlistaPuzzles puzzles = GameClass.getInstance().llistaPuzzles;
        assertEquals("p000b", puzzles.selectedPuzzle.idPuzzle);
        // The default difficulty, 0, stays selected when no button was tapped.
        assertEquals(0, puzzles.selectedDificulty);

        tap(select.findViewById(R.id.selectpuzzle_BackButtonId));
        assertTrue(select.isFinishing());
    }

    @Test
    public void eachDifficultyButtonShowsItsCollection() {
        SelectPuzzleActivity select = selectPuzzle();
        String[] names = {"Very easy", "Easy", "Medium", "Hard", "Expert"};
        String[][] puzzles = {{"Red Circle", "Orange Circle"}, {"Yellow Circle", "Green Circle"},
                {"Teal Circle", "Blue Circle"}, {"Indigo Circle", "Purple Circle"}, {"Pink Circle", "Brown Circle"}};
        int[][] thumbnails = {{R.drawable.puzzle01little, R.drawable.puzzle02little},
                {R.drawable.puzzle03little, R.drawable.puzzle04little}, {R.drawable.puzzle05little, R.drawable.puzzle06little},
                {R.drawable.puzzle07little, R.drawable.puzzle08little}, {R.drawable.puzzle09little, R.drawable.puzzle10little}};
        // From the last button down, so that each tap moves the selection away from the one before.
        for (int d = 4; d >= 0; d--) {
            tap(select.findViewById(BUTTONS[d]));

            assertEquals(names[d], text(select, R.id.selectpuzzle_CollectionNameId));
            assertHighlighted(select, d);
            assertRow(select, 0, puzzles[d][0], thumbnails[d][0], R.drawable.estrella1);
            assertRow(select, 1, puzzles[d][1], thumbnails[d][1], R.drawable.estrella1);
            // The rating row is the third and last row of each collection.
            assertTrue("rating row last", row(select, 2).findViewById(R.id.messageLabel) != null);

            tap(row(select, 1));
            started(select, StartPuzzleActivity.class);
            assertEquals(d, GameClass.getInstance().llistaPuzzles.selectedDificulty);
            // The id is p, the difficulty in three digits, then b for row 1: for d = 3 it is
            // p003b.
            assertEquals(String.format("p%03db", d), GameClass.getInstance().llistaPuzzles.selectedPuzzle.idPuzzle);
        }
    }

    @Test
    public void onlyABestCompletionOf100GetsTheFullStar() throws Exception {
        // Both lines share completion 2 and time 0; p000a's best completion is 99 and p000b's is
        // 100.
        Screens.savedStatistics("p000a,2,0,300,99", "p000b,2,0,200,100");
        SelectPuzzleActivity select = selectPuzzle();

        assertRow(select, 0, "Red Circle", R.drawable.puzzle01little, R.drawable.estrella1);
        // 100 gives estrella2, while 99 stays at estrella1, as do puzzles with no statistics at
        // all.
        assertRow(select, 1, "Orange Circle", R.drawable.puzzle02little, R.drawable.estrella2);
    }

    private static void assertRow(SelectPuzzleActivity select, int position, String name, int thumbnail, int star) {
        View row = row(select, position);
        assertEquals(name, ((TextView) row.findViewById(R.id.puzzle_NameId)).getText().toString());
        // Every row shows the same author text.
        assertEquals("by Placeholder", ((TextView) row.findViewById(R.id.puzzle_AuthorId)).getText().toString());
        assertEquals(thumbnail, drawableId(row.findViewById(R.id.puzzle_ImageViewId)));
        ImageView starView = row.findViewById(R.id.puzzle_StarId);
        // The star is shown on every row, whatever its state.
        assertEquals(View.VISIBLE, starView.getVisibility());
        assertEquals(star, drawableId(starView));
    }

    /** The button of difficulty d alone is highlighted: blue and bold with white text. */
    private static void assertHighlighted(SelectPuzzleActivity select, int d) {
        for (int i = 0; i < BUTTONS.length; i++) {
            Button button = select.findViewById(BUTTONS[i]);
            boolean on = i == d;
            // Only the chosen button has the #2EB6D7 background; the others keep #ffe6dc.
            assertEquals("button " + i, Color.parseColor(on ? "#2EB6D7" : "#ffe6dc"),
                    ((ColorDrawable) button.getBackground()).getColor());
            assertEquals("button " + i, on ? Color.WHITE : Color.BLACK, button.getCurrentTextColor());
            Typeface typeface = button.getTypeface();
            assertEquals("button " + i, on ? Typeface.BOLD : Typeface.NORMAL,
                    typeface == null ? Typeface.NORMAL : typeface.getStyle());
        }
    }

    private static int drawableId(ImageView view) {
        // Compares by the resource id that Robolectric records for a drawable loaded from
        // resources.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(SelectPuzzleActivity select, int id) {
        return ((TextView) select.findViewById(id)).getText().toString();
    }
}
