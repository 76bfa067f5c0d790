package com.rd.vecore.models.internal;

import com.rd.vecore.graphics.Canvas;

/**
 * A template fragment placed on the timeline (times in seconds), drawn at a time.
 */
public interface FragTimeLine {
    /**
     * time is in seconds, on the same timeline as the start and end times.
     */
    void draw(Canvas canvas, float time);

    float getDuration();

    float getStartTime();

    float getEndTime();
}
