/*
 * Checks start-up in one pass: the Application is AppClass, the shared puzzle list starts on
 * collection 000, and each collection 000 to 004 has a name and at least two puzzles. It then
 * checks that each launcher button starts the expected activity.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.AppClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.LlistaPuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appLoadsCollectionsAndLauncherOpensPlayAndInstructions() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppClass);
        LlistaPuzzles llista = GameClass.getInstance().llistaPuzzles;
        assertEquals("000", llista.getSelectedCollection().idCollection);
        for (String id : new String[]{"000", "001", "002", "003", "004"}) {
            // The selection is shared singleton state, and the loop leaves it on 004.
            llista.setSelectedCollectionById(id);
            assertNotNull(llista.getSelectedCollection().name);
            assertTrue(llista.getSelectedCollection().puzzles.size() >= 2);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_PlayButtonId).performClick();
        // getNextStartedActivity removes the intent it returns, so the read after the second click
        // sees only the Instructions intent.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectPuzzleActivity.class.getName(), play.getComponent().getClassName());
        main.findViewById(R.id.main_InstructionsButtonId).performClick();
        Intent instructions = shadowOf(main).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), instructions.getComponent().getClassName());
    }
}
