package com.rd.vecore.utils.helper;

/**
 * A visual handed to a fragment's renderer; the code here uses it as a type only.
 */
public class VisualLayer {
}
