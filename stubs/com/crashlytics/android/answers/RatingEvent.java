// Stand-in for the Answers rating event: it keeps its values only to log them.
package com.crashlytics.android.answers;

public class RatingEvent {

    private int rating;
    private String contentName;

    public RatingEvent putRating(int rating) {
        this.rating = rating;
        return this;
    }

    public RatingEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    @Override
    public String toString() {
        return contentName + ": " + rating;
    }
}
