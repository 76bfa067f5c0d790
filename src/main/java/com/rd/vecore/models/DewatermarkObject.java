package com.rd.vecore.models;

/**
 * A region to hide: blurred or pixelated (mosaic).
 */
public class DewatermarkObject {
    /**
     * Names are lowercase, and valueOf takes them exactly so.
     */
    public enum Type {
        blur, mosaic
    }
}
