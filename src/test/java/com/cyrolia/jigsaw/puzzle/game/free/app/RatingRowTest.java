/*
 * Each test opens the puzzle selection screen and taps the rating row and its buttons through the
 * Screens helpers. After each step it checks the ratingQuestions preference, the row's texts and
 * button visibility, and which activity, if any, was started. The row is looked up again by
 * position on every check. assertRow and assertAnswered hold the two shapes the row can take: a
 * question with two visible buttons, or a message with both buttons invisible.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.list;
import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.row;
import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.selectPuzzle;
import static com.cyrolia.jigsaw.puzzle.game.free.app.Screens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rating row after the last puzzle, walked from state 0 by its Yes and No buttons as a
 * user does: 0 -Yes-> 1 -Yes-> 3 (store) or -No-> 4; 0 -No-> 2 -Yes-> 5 (mail) or -No-> 6; a tap
 * on an answered row hides it (7).
 */
@RunWith(RobolectricTestRunner.class)
public class RatingRowTest {

    /**
     * The store links point at this package id, both on the market scheme and on the web page.
     */
    private static final String PACKAGE = "com.cyrolia.jigsaw.puzzle.game.free.app";
    /** The rating row follows the selected collection's two puzzles. */
    private static final int ROW = 2;

    @Test
    public void rateOpensTheStoreAndATapHidesTheAnsweredRow() {
        SelectPuzzleActivity select = selectPuzzle();
        assertRow(select, 0, "Do you enjoy this game?", "Yes", "Not really");

        answer(select, R.id.rateYesButton);
        assertRow(select, 1, "Would you rate it in the store?", "Rate", "No thanks");
        // The first Yes only moves on to the second question, and nothing is started yet.
        assertNull(shadowOf(select).getNextStartedActivity());

        answer(select, R.id.rateYesButton);
        assertAnswered(select, 3, "Thank you for rating the game! Tap to close.");
        Intent store = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), store.getData());

        // A tap on the row itself, not a button, closes an answered row. The state becomes 7, the
        // list falls back to its two puzzle rows, and no messageLabel remains in the activity.
        tap(row(select, ROW));
        assertEquals(7, GameClass.getInstance().preferences.ratingQuestions);
        assertEquals("the puzzles alone", 2, list(select).getChildCount());
        assertEquals(2, list(select).getAdapter().getItemCount());
        assertNull(select.findViewById(R.id.messageLabel));
    }

    @Test
    public void withoutAStoreAppRateOpensTheStoreWebPage() {
        SelectPuzzleActivity select = selectPuzzle();
        // Intents that no activity handles now throw, as on a device; only the web page is handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        answer(select, R.id.rateYesButton);
        answer(select, R.id.rateYesButton);

        // The fallback still ends in state 3, as when the market intent works.
        assertEquals(3, GameClass.getInstance().preferences.ratingQuestions);
        Intent started = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(web.getData(), started.getData());
        // The refused market intent left nothing in the started list, so the web intent is the
        // only one.
        assertNull("the market intent was refused", shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void yesThenNoDeclinesToRate() {
        SelectPuzzleActivity select = selectPuzzle();
        answer(select, R.id.rateYesButton);
        answer(select, R.id.rateNoButton);

        assertAnswered(select, 4, "No problem, enjoy the puzzles! Tap to close.");
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void noThenYesOpensTheMailChooser() {
        SelectPuzzleActivity select = selectPuzzle();
        answer(select, R.id.rateNoButton);
        assertRow(select, 2, "Would you tell us how to improve it?", "Write", "No thanks");
        assertNull(shadowOf(select).getNextStartedActivity());

        answer(select, R.id.rateYesButton);
        assertAnswered(select, 5, "Thank you for your feedback! Tap to close.");
        Intent chooser = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT. The message/rfc822 type limits the
        // choice to mail apps, and EXTRA_EMAIL must be a String array.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"contact@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(select.getString(R.string.RateMail), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noThenNoEndsWithoutAsking() {
        SelectPuzzleActivity select = selectPuzzle();
        answer(select, R.id.rateNoButton);
        answer(select, R.id.rateNoButton);

        assertAnswered(select, 6, "No problem, thanks for playing! Tap to close.");
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void aTapOnAnOpenQuestionKeepsTheRow() {
        SelectPuzzleActivity select = selectPuzzle();
        // Tapping the row body while the question is open changes nothing: the state stays 0 and
        // the rating row is still the third child.
        tap(row(select, ROW));

        assertRow(select, 0, "Do you enjoy this game?", "Yes", "Not really");
        assertEquals(3, list(select).getChildCount());
    }

    private static void answer(SelectPuzzleActivity select, int button) {
        // Looks the row up again on each call and taps the button inside it.
        tap(row(select, ROW).findViewById(button));
    }

    private static void assertRow(SelectPuzzleActivity select, int state, String question, String yes, String no) {
        assertEquals(state, GameClass.getInstance().preferences.ratingQuestions);
        View row = row(select, ROW);
        assertEquals(question, text(row, R.id.messageLabel));
        assertEquals(yes, text(row, R.id.rateYesButton));
        assertEquals(no, text(row, R.id.rateNoButton));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rateYesButton).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rateNoButton).getVisibility());
    }

    /** An answered row shows its message alone and stays until tapped. */
    private static void assertAnswered(SelectPuzzleActivity select, int state, String message) {
        assertEquals(state, GameClass.getInstance().preferences.ratingQuestions);
        View row = row(select, ROW);
        assertEquals(message, text(row, R.id.messageLabel));
        // INVISIBLE rather than GONE, so the buttons still take up their room in the row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rateYesButton).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rateNoButton).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
