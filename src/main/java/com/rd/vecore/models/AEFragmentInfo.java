package com.rd.vecore.models;

import java.util.List;

/**
 * A template fragment and what it tells of its replaceable layers.
 */
public interface AEFragmentInfo {

    enum LayerType {
        UNKNOWN
    }

    /**
     * A replaceable layer: its name, reference id, media path and when it is shown.
     */
    interface LayerInfo {
        LayerType getLayerType();

        /**
         * Returns a LayerInfo, so a setter call can be chained.
         */
        LayerInfo setLayerType(LayerType layerType);

        String getName();

        String getRefId();

        String getPath();

        void setPath(String path);

        float getAspectRatio();

        float getStartTime();

        float getEndTime();

        List<TimeLine> getTimeLine();

        void setCallBack(LayerCallBack callBack);
    }

    interface LayerCallBack {
    }

    /**
     * One span in which a layer is shown.
     */
    interface TimeLine {
        float getStartTime();

        float getEndTime();
    }
}
