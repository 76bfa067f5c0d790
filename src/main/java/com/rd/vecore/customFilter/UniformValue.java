package com.rd.vecore.customFilter;

/**
 * A uniform value of a custom shader effect (ShaderEffect).
 */
public class UniformValue {
}
