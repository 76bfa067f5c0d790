package com.rd.vecore.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One scene of a project: the media shown together.
 */
public class Scene {
    private final List<MediaObject> media = new ArrayList<>();

    public List<MediaObject> getAllMedia() {
        // This is the live list, so changes made through it change the scene.
        return media;
    }
}
