/*
 * Records one replaceable layer: its name, reference id, optional media object, path and aspect
 * ratio. It also keeps a list of timelines whose start and end are fractions from 0 to 1. duration
 * turns those fractions into times for the layer as a whole (minStart or maxEnd times duration),
 * and each LayerTimeLine scales itself by its own scaleDuration. Helpers find the earliest
 * timeline, sort a copy by start, test for overlap and order layers by their first start.
 */
package com.rd.vecore.models.internal;

import android.graphics.RectF;

import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Layer information class
 */
public class LayerInfoImpl implements AEFragmentInfo.LayerInfo, Comparable {

    /**
     * Stays UNKNOWN until setLayerType is called.
     */
    private AEFragmentInfo.LayerType layerType= AEFragmentInfo.LayerType.UNKNOWN;
    private String name;
    private String refId;
    private MediaObject mediaObject;
    private AEFragmentInfo.LayerCallBack callBack;
    /**
     * Scale for the 0..1 fractions; CompositionLayers passes the composition duration divided by
     * 1000.
     */
    private float duration;
    private List<AEFragmentInfo.TimeLine> timeLines;
    private String path;
    /**
     * Width over height of the show rectangle; 1 until set and after a null rectangle.
     */
    private float aspectRatio=1.0f;

    public LayerInfoImpl(String name, String refId, float duration) {
        this.name = name;
        this.refId = refId;
        this.duration = duration;
        this.timeLines = new ArrayList<>();
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public MediaObject getMediaObject() {
        return this.mediaObject;
    }


    @Override
    public AEFragmentInfo.LayerType getLayerType() {
        return this.layerType;
    }

    @Override
    public AEFragmentInfo.LayerInfo setLayerType(AEFragmentInfo.LayerType layerType) {
        this.layerType = layerType;
        return this;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getRefId() {
        return this.refId;
    }

    /**
     * Smallest start fraction, starting from 1, so an empty list gives 1. Every timeline must be a
     * LayerTimeLine or the cast throws ClassCastException.
     */
    public float minStart() {
        float min = 1;
        for (AEFragmentInfo.TimeLine lt : getTimeLine()) {
            LayerTimeLine t = (LayerTimeLine) lt;
            if (t.getStart() < min) {
                min = t.getStart();
            }
        }
        return min;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    public void setAspectRatio(RectF showRect) {
        if (showRect != null) {
            // A 16 by 9 rectangle gives about 1.78.
            this.aspectRatio = showRect.width() / showRect.height();
        } else {
            this.aspectRatio = 1.0f;
        }
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    public float getAsp() {
        return aspectRatio;
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Largest end fraction, starting from 0, so an empty list gives 0; CompositionLayers sorts
     * layers by it and uses it to decide whether a later keyframe adds a timeline.
     */
    public float maxEnd() {
        float max = 0;
        for (AEFragmentInfo.TimeLine lt : getTimeLine()) {
            LayerTimeLine t = (LayerTimeLine) lt;
            if (t.getEnd() > max) {
                max = t.getEnd();
            }
        }
        return max;
    }


    @Override
    public float getEndTime() {
        // maxEnd 0.6 with duration 5 gives 3; getStartTime works the same way with minStart.
        return maxEnd() * duration;
    }

    @Override
    public float getStartTime() {
        return minStart() * duration;
    }

    @Override
    public List<AEFragmentInfo.TimeLine> getTimeLine() {
        return this.timeLines;
    }


    /**
     * Checks every pair, skipping pairs that are equal within the LayerTimeLine tolerance, so
     * exact duplicates never count. The bounds are strict: 0 to 2 and 2 to 4 only touch and do not
     * overlap, while 0 to 3 and 2 to 4 do.
     */
    public boolean hasOverlap() {
        boolean overlap = false;
        for (AEFragmentInfo.TimeLine t1 : timeLines) {
            for (AEFragmentInfo.TimeLine t2 : timeLines) {
                if (!t2.equals(t1)) {
                    if (t1.getStartTime() < t2.getEndTime() && t1.getEndTime() > t2.getStartTime()) {
                        overlap = true;
                        break;
                    }
                }
            }
            if (overlap) {
                break;
            }
        }
        return overlap;
    }

    public List<AEFragmentInfo.TimeLine> sortedTimeLines() {
        // Sorts a copy by start time; the stored list keeps its insertion order.
        List<AEFragmentInfo.TimeLine> lines = new ArrayList<>(timeLines);
        Collections.sort(lines, START_ORDER);
        return lines;
    }

    @Override
    public void setCallBack(AEFragmentInfo.LayerCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public LayerInfoImpl clone() {
        return new LayerInfoImpl(this);
    }

    /**
     * The copy gets its own list but shares the timeline objects, holds media.clone() instead of
     * the same media object, and has no callBack.
     */
    private LayerInfoImpl(LayerInfoImpl other) {
        this.name = other.name;
        this.refId = other.refId;
        this.duration = other.duration;
        this.layerType = other.layerType;
        this.path = other.path;
        if (other.mediaObject != null) {
            this.mediaObject = other.mediaObject.clone();
        }
        this.timeLines = new ArrayList<>();
        if (other.timeLines != null) {
            this.timeLines.addAll(other.timeLines);
        }

        aspectRatio = other.aspectRatio;
    }

    public AEFragmentInfo.LayerCallBack getCallBack() {
        return callBack;
    }

    /**
     * Earliest start wins and ties go to the earlier end; returns null when there are no
     * timelines. It scans rather than sorts, so the list order is untouched.
     */
    public AEFragmentInfo.TimeLine firstTimeLine() {
        AEFragmentInfo.TimeLine line = null;
        if (timeLines != null && timeLines.size() > 0) {
            line = timeLines.get(0);
            for (int i = 1, count = timeLines.size(); i < count; i++) {
                AEFragmentInfo.TimeLine current = timeLines.get(i);
                if (current.getStartTime() < line.getStartTime()
                        || (current.getStartTime() == line.getStartTime() && current.getEndTime() < line.getEndTime()))
                    line = current;
            }
        }
        return line;
    }

    @Override
    public String toString() {
        return "LayerInfoImpl{" +
                "name='" + name + '\'' +
                ", refId='" + refId + '\'' +
                ", mDuration=" + duration +
                ", mListTimeLine=" + timeLines +
                ", path='" + path + '\'' +
                ", mLayerType=" + layerType +
                ", mMediaObject=" + mediaObject +
                ", asp=" + aspectRatio +
                " ,line=" + getStartTime() + " <>" + getEndTime() +
                '}';
    }

    /**
     * Casts its argument, so comparing with anything other than a LayerInfoImpl throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        return compareByStart((LayerInfoImpl) o);
    }

    /**
     * Layers with equal starts, or without timelines, compare as 0.
     */
    public int compareByStart(LayerInfoImpl o) {
        // Compares the start times of each side's firstTimeLine: starts 1 and 2 give -1.
        AEFragmentInfo.TimeLine timeLine1 = firstTimeLine();
        AEFragmentInfo.TimeLine timeLine2 = o.firstTimeLine();
        if (timeLine1 != null && timeLine2 != null) {
            if (timeLine1.getStartTime() < timeLine2.getStartTime()) return -1;
            else if (timeLine1.getStartTime() == timeLine2.getStartTime()) return 0;
            else return 1;
        }
        return 0;
    }

    /**
     * Ascending by scaled start time; used by sortedTimeLines.
     */
    private static final Comparator<AEFragmentInfo.TimeLine> START_ORDER = new Comparator<AEFragmentInfo.TimeLine>() {
        public int compare(AEFragmentInfo.TimeLine o1, AEFragmentInfo.TimeLine o2) {
            return Float.compare(o1.getStartTime(), o2.getStartTime());
        }
    };

    public void addTimeLine(AEFragmentInfo.TimeLine timeLine) {
        timeLines.add(timeLine);
    }

    /**
     * One appearance of a layer, stored as start and end fractions, with scaleDuration turning
     * them into times.
     */
    public static class LayerTimeLine implements AEFragmentInfo.TimeLine {
        private float start;
        private float end;

        private float scaleDuration;

        /**
         * create a life cycle.
         *
         * @param start The percentage of layer start time.
         * @param end   The percentage of layer end time.
         */
        public LayerTimeLine(float start, float end, float scaleDuration) {
            // Both ends are clamped to 0..1, so a keyframe end of 1.2 is stored as 1.
            this.start = Math.min(1, Math.max(0, start));
            this.end = Math.min(1, Math.max(0, end));
            this.scaleDuration = scaleDuration;
        }


        /**
         * get the percentage of layer start time.
         *
         * @return The percentage of layer start time.
         */

        public float getStart() {
            return start;
        }


        /**
         * get the percentage of layer end time.
         *
         * @return The percentage of layer end time.
         */

        public float getEnd() {
            return end;
        }

        /**
         * A tolerance of 0.0001 absorbs float rounding in scaled times.
         */
        boolean isClose(float a, float b) {
            return Math.abs(a - b) < 0.0001;
        }

        /**
         * Two timelines are equal when their scaled start and end times both match within 0.0001,
         * for any TimeLine implementation; hasOverlap relies on this to skip duplicates. Objects
         * that are not timelines are never equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof AEFragmentInfo.TimeLine) {
                AEFragmentInfo.TimeLine l2 = (AEFragmentInfo.TimeLine) obj;
                return isClose(getStartTime(), l2.getStartTime())
                        && isClose(getEndTime(), l2.getEndTime());
            }
            return super.equals(obj);
        }

        @Override
        public String toString() {
            return "Timeline{" +
                    "start:" + start +
                    "end:" + end +
                    '}';
        }


        /**
         * get timeline start time.
         *
         * @return The start percentage scaled by the duration.
         */
        @Override
        public float getStartTime() {
            // Start 0.25 with scaleDuration 8 gives 2.
            return start * scaleDuration;
        }


        /**
         * get timeline end time.
         *
         * @return The end percentage scaled by the duration.
         */
        @Override
        public float getEndTime() {
            return end * scaleDuration;
        }

    }
}
