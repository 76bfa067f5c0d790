/*
 * How media fits an aspect ratio; only keep-and-expand is defined.
 */
package com.rd.vecore.models;

public enum AspectRatioFitMode {
    KEEP_ASPECTRATIO_EXPANDING
}
