/*
 * Picture or video; MediaObject parcels it by ordinal, so keep this order.
 */
package com.rd.vecore.models;

public enum MediaType {
    MEDIA_IMAGE_TYPE, MEDIA_VIDEO_TYPE
}
