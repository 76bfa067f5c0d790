package com.rd.vecore.models.internal;

/**
 * A media layer of the project; the code here uses it as a type only.
 */
public class LayerMedia {
}
