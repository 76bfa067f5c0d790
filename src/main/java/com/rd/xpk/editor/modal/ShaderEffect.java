/*
 * Declares a custom shader effect built from vertex and fragment shader sources, named attributes
 * and uniforms, textures, a duration and a byte form from marshall. Every setter returns
 * ShaderEffect, so calls can be chained.
 */
package com.rd.xpk.editor.modal;

import android.renderscript.Matrix4f;

import com.rd.vecore.customFilter.TextureResource;
import com.rd.vecore.customFilter.UniformValue;

public interface ShaderEffect {
    float[] getAttribute(String name);

    float getDuration();

    float[] getFloatArrayUniform(String name);

    String getFragmentShader();

    int getId();

    int getIntegerUniform(String name);

    Matrix4f getMat4Uniform(String name);

    String getName();

    String[] getTextureNames();

    TextureResource[] getTextureResources();

    UniformValue[] getUniformValues(String name);

    boolean getUniformValuesRepeat(String name);

    String getVertexShader();

    byte[] marshall();

    ShaderEffect setAttribute(String name, float[] values);

    ShaderEffect setDuration(float duration);

    ShaderEffect setFragmentShader(String fragmentShader);

    ShaderEffect setName(String name);

    ShaderEffect setTextureNames(String[] names);

    ShaderEffect setTextureResources(TextureResource[] resources);

    /**
     * setUniform is overloaded by value type: int, Matrix4f, float[] or UniformValue[]. The last
     * takes an optional repeat flag that pairs with getUniformValuesRepeat.
     */
    ShaderEffect setUniform(String name, int value);

    ShaderEffect setUniform(String name, Matrix4f valueRef);

    ShaderEffect setUniform(String name, float[] values);

    ShaderEffect setUniform(String name, UniformValue[] values);

    ShaderEffect setUniform(String name, UniformValue[] values, boolean repeat);

    ShaderEffect setVertexShader(String vertexShader);
}
