package com.cyrolia.jigsaw.puzzle.game.free.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Opens the app's screens as the app joins them and reads what they show. */
final class Screens {

    private Screens() {
    }

    /** Runs what the main thread has queued, the new layout pass included. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view and lets the screen settle. */
    static void tap(View view) {
        assertEquals("tapped view is shown", View.VISIBLE, view.getVisibility());
        view.performClick();
        settle();
    }

    /** The next activity that the given one started, checked to be of the class expected. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Starts the app's data afresh, as the Application does, from a statistics.txt holding the
     * given lines (idPuzzle,completatActual,tempsActual,millorTemps,millorCompletat).
     */
    static void savedStatistics(String... lines) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = app.openFileOutput("statistics.txt", Context.MODE_PRIVATE)) {
            out.write((String.join("\r\n", lines) + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        GameClass.getInstance().onCreate(app);
    }

    /** Creates, starts and resumes the activity that an intent names, and lays it out. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The launcher screen's Play button opens the puzzle choice. */
    static SelectPuzzleActivity selectPuzzle() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.main_PlayButtonId).performClick();
        return open(SelectPuzzleActivity.class, started(main, SelectPuzzleActivity.class));
    }

    /** A tap on the puzzle list's row at a position opens the puzzle's start screen. */
    static StartPuzzleActivity startPuzzle(SelectPuzzleActivity select, int position) {
        tap(row(select, position));
        return open(StartPuzzleActivity.class, started(select, StartPuzzleActivity.class));
    }

    static RecyclerView list(Activity select) {
        return select.findViewById(R.id.selectpuzzle_ListPuzzles);
    }

    /** The row view bound at a position of the puzzle list. */
    static View row(Activity select, int position) {
        RecyclerView.ViewHolder holder = list(select).findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row bound at position " + position);
        }
        return holder.itemView;
    }
}
