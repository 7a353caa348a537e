// Stand-in for the Answers analytics service, which no reachable registry serves: each event is
// written to android.util.Log and sent nowhere.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logRating(RatingEvent event) {
        Log.i("Answers", "rating " + event);
    }

    public void logLevelStart(LevelStartEvent event) {
        Log.i("Answers", "level start " + event);
    }

    public void logLevelEnd(LevelEndEvent event) {
        Log.i("Answers", "level end " + event);
    }
}
