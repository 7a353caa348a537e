/*
 * Builds the instructions screen and checks that the text view shows the string resource with
 * every SPACE marker turned into a line break, then that its back button finishes the activity.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionsTest {

    @Test
    public void textBreaksLinesWhereSpaceStoodAndBackCloses() {
        InstructionsActivity activity = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        String resource = activity.getString(R.string.instructions_text);
        String shown = ((TextView) activity.findViewById(R.id.instructions_TextViewId)).getText().toString();
        assertTrue(resource.contains("SPACE"));
        assertFalse(shown.contains("SPACE"));
        // Exact equality also proves nothing else changed: a resource 'ASPACEB' must show as 'A',
        // a newline and 'B'.
        assertEquals(resource.replace("SPACE", "\n"), shown);

        activity.findViewById(R.id.options_BackButtonId).performClick();
        assertTrue(activity.isFinishing());
    }
}
