package com.rd.xpk.editor;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.ShaderEffect;

/**
 * Editor control interface
 */
public interface EditorControl {

    /**
     * add audio file
     */
    public boolean addAudioSource(AudioObject audioObject, boolean isFrontTrack);

    /**
     * add video/image file
     */
    public boolean addDataSource(M mediaObject);

    /**
     * start play
     */
    public void start();

    /**
     * pause play
     */
    public void pause();

    /**
     * whether it is playing
     */
    public boolean isPlaying();

    /**
     * reset
     */
    public void reset();

    /**
     * Get audio NS level
     *
     * @see #setAudioNsLevel(int)
     */
    public int getAudioNsLevel();

    /**
     * Set audio NS level
     *
     * @see #getAudioNsLevel()
     */
    public boolean setAudioNsLevel(int level);

    /**
     * register custom filter
     */
    public int registerCustomFilter(ShaderEffect effect);

    /**
     * get the enhance editor
     */
    public EnhanceVideoEditor getEditor();

    /**
     * get video width
     */
    public int getVideoWidth();

    /**
     * get video height
     */
    public int getVideoHeight();
}
