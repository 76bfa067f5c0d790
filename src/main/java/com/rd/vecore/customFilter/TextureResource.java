package com.rd.vecore.customFilter;

/**
 * A texture of a custom shader effect (ShaderEffect).
 */
public class TextureResource {
}
