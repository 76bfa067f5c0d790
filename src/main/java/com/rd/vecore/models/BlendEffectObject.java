package com.rd.vecore.models;

/**
 * Part of the SDK's public model; the code here uses it as a type only.
 */
public class BlendEffectObject {
}
