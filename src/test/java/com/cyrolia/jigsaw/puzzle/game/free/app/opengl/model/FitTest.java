/*
 * Robolectric tests of how pieces fit together. Two pieces fit when they are next to each other in
 * the grid, lie close to where that neighbour should be for their shared rotation, and have the
 * same turn; Encaixador records the result and the offset. Groups of pieces join by moving onto
 * that offset and turn as one. A piece snaps into its solved place only unturned and close enough.
 * Pieces are built with shared sides and sizes, so only position, column, row and rotation differ
 * between tests.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrolia.jigsaw.puzzle.game.free.app.main.InGameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.MainGame;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.CGRect;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.Costats;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.Encaixador;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FitTest {
    /**
     * The singleton whose encaixa, offsetX and offsetY each encaixa call overwrites, so each is
     * read right after its call.
     */
    private final Encaixador fit = Encaixador.getInstance();

    @Before
    public void game() {
        // Each test gets a new MainGame in the InGameClass singleton before any piece is built.
        InGameClass.getInstance().mainGame = new MainGame(null);
    }

    private static Ficha piece(float x, float y, int col, int row, int rotation) {
        return new Ficha(x, y, new Costats(0, 0, 0, 0), col, row, rotation, 4, 6);
    }

    /** Each neighbour at each rotation fits within 25 units of its place beside the piece. */
    @Test
    public void neighboursFitInEachDirectionAndRotation() {
        // Column and row steps: right, down, left, up.
        int[][] steps = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        for (int rot = 0; rot < 360; rot += 90) {
            double t = Math.toRadians(rot);
            for (int[] s : steps) {
                // Unturned, the next column lies 66 to the right and the next row 66 below; a
                // piece turned clockwise has its neighbours' places turned with it.
                float dx = 66 * s[0], dy = -66 * s[1];
                // Example for 90 degrees and a step to the right: dx 66, dy 0, so x = 100 and y =
                // 100 - 66 = 34.
                float x = 100 + (float) (dx * Math.cos(t) + dy * Math.sin(t));
                float y = 100 + (float) (dy * Math.cos(t) - dx * Math.sin(t));
                Ficha a = piece(100, 100, 1, 1, rot);
                // Placed 10 right and 5 down of the exact spot, which is reported back as the
                // offset (10, -5).
                a.encaixa(piece(x + 10, y - 5, 1 + s[0], 1 + s[1], rot), fit);
                assertTrue(rot + " " + s[0] + "," + s[1], fit.encaixa);
                assertEquals(10, fit.offsetX, 0.01);
                assertEquals(-5, fit.offsetY, 0.01);
                // 20 off on each axis is too far to fit.
                a.encaixa(piece(x + 20, y - 20, 1 + s[0], 1 + s[1], rot), fit);
                assertFalse(fit.encaixa);
                // The exact place with a different rotation does not fit.
                a.encaixa(piece(x, y, 1 + s[0], 1 + s[1], (rot + 90) % 360), fit);
                assertFalse(fit.encaixa);
            }
        }
        // (166, 34) is the exact diagonal place for column 2, row 2, and diagonal pieces still do
        // not fit.
        piece(100, 100, 1, 1, 0).encaixa(piece(166, 34, 2, 2, 0), fit);
        assertFalse(fit.encaixa);
    }

    /** A join moves the whole group onto its neighbour; a group turns as one and still fits. */
    @Test
    public void groupsJoinAndTurnAsOne() {
        GrupFiches group = new GrupFiches(), other = new GrupFiches();
        group.addFicha(piece(100, 100, 0, 0, 0));
        group.addFicha(piece(166, 100, 1, 0, 0));
        // Column 2 belongs at 166 + 66 = 232, y 100, so this piece is off by (10, -5).
        other.addFicha(piece(242, 95, 2, 0, 0));
        assertTrue(group.encaixar(other));
        assertEquals(0, other.fiches.size());
        assertEquals(3, group.fiches.size());
        // The joining group moves by that offset: 100 to 110, 166 to 176, and y 100 to 95.
        assertEquals(110, group.fiches.get(0).posicioX, 0.01);
        assertEquals(176, group.fiches.get(1).posicioX, 0.01);
        assertEquals(95, group.fiches.get(1).posicioY, 0.01);

        group.iniciarRotacio();
        // Counts the first call as well, so 9 means eight calls returned true before the one that
        // ended the turn.
        int steps = 1;
        while (group.rotar(new CGRect(-1000, -1000, 2000, 2000))) steps++;
        assertEquals(9, steps);
        Ficha first = group.fiches.get(0), last = group.fiches.get(2);
        assertEquals(90, first.rotacio);
        assertEquals(176, first.posicioX, 0.01);
        // After a 90 degree turn the pieces lie in a column, 66 apart: the first at 161 and the
        // last at 29.
        assertEquals(161, first.posicioY, 0.01);
        assertEquals(29, last.posicioY, 0.01);
        // The neighbour relation still holds after the turn.
        last.encaixa(group.fiches.get(1), fit);
        assertTrue(fit.encaixa);
    }

    /** Near its place a piece snaps only when unturned and within 25 units. */
    @Test
    public void snapNeedsNoTurnAndNearness() {
        Ficha f = piece(0, 0, 0, 0, 90);
        f.resoldre();
        // The x that resoldre leaves is taken as the piece's place; the checks below move off it.
        float x = f.posicioX;
        f.rotacio = 90;
        f.posicioX = x + 10;
        // Only 10 off, but turned 90 degrees, so no snap.
        assertFalse(f.encaixarPosicio(false));
        f.rotacio = 0;
        // Unturned but 26 off, just past 25, so no snap.
        f.posicioX = x + 26;
        assertFalse(f.encaixarPosicio(false));
        assertFalse(f.inPlace());
    }
}
