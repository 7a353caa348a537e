/*
 * Lazily created single holder for the game's saved state: the user preferences and the list of
 * puzzles. AppClass calls onCreate at startup, which loads both from storage through a Context.
 * onPause writes both back.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.main;

import android.content.Context;

public class GameClass{


    private static GameClass INSTANCE = null;

    public LlistaPuzzles llistaPuzzles;
    public Preferences preferences;

    private synchronized static void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GameClass();
        }
    }

    public static GameClass getInstance() {
        if (INSTANCE == null)
            createInstance();

        return INSTANCE;
    }

    public static boolean isNull() {
        return (INSTANCE==null);
    }

    /**
     * Preferences must load first, because the puzzle list is loaded using the preferences'
     * lastSelectedPuzzleId.
     */
    public void onCreate(Context context){
        preferences = new Preferences();
        preferences.load(context);
        llistaPuzzles = new LlistaPuzzles();
        llistaPuzzles.loadAll(context, preferences.lastSelectedPuzzleId);
    }

    private void savePreferences(Context context){
        if (preferences != null)
            preferences.save(context);
    }

    /**
     * The null checks make this a no-op for any part that onCreate has not yet created.
     */
    public void onPause(Context context){
        savePreferences(context);
        if (llistaPuzzles != null){
            llistaPuzzles.saveAll(context);
        }
    }

}
