// Stand-in for the Answers level start event: it keeps its level name only to log it.
package com.crashlytics.android.answers;

public class LevelStartEvent {

    private String levelName;

    public LevelStartEvent putLevelName(String levelName) {
        this.levelName = levelName;
        return this;
    }

    @Override
    public String toString() {
        return levelName;
    }
}
