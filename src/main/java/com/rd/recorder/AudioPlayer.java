package com.rd.recorder;

/**
 * 音频播放
 *
 */
public final class AudioPlayer extends RdMediaPlayer {
    private AudioPlayer.OnInfoListener mOnInfoListener;
    private AudioPlayer.OnPreparedListener mOnPreparedListener;
    private AudioPlayer.OnCompletionListener mOnCompletionListener;
    private AudioPlayer.OnErrorListener mOnErrorListener;

    /**
     * Each base-class callback is forwarded with this AudioPlayer as the source, so listeners see
     * the subclass type. A null listener makes the callback a no-op.
     */
    private void initAllListener() {
        super.setInfoListener(new RdMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(RdMediaPlayer player, int what, int extra) {
                if (mOnInfoListener != null) {
                    return mOnInfoListener.onInfo(AudioPlayer.this, what, extra);
                }
                // With no listener set, the info event is reported as not handled.
                return false;
            }
        });

        super.setPreparedListener(new RdMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(RdMediaPlayer player) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(AudioPlayer.this);
                }
            }
        });

        super.setCompletionListener(new RdMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(RdMediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(AudioPlayer.this);
                }
            }
        });
        super.setErrorListener(new RdMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(RdMediaPlayer mp, int what, int extra) {
                if (mOnErrorListener != null) {
                    return mOnErrorListener.onError(AudioPlayer.this, what, extra);
                }
                // With no listener set, the error is reported as not handled.
                return false;
            }
        });
    }

    public interface OnCompletionListener {
        void onCompletion(AudioPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked to communicate some info and/or warning about the media or its playback

     */
    public interface OnInfoListener {
        boolean onInfo(AudioPlayer mp, int what, int extra);
    }

    /**
     * Interface definition of a callback to be invoked when the media source is ready for playback.

     */
    public interface OnPreparedListener {
        void onPrepared(AudioPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(AudioPlayer mp, int what, int extra);
    }

    public interface onProgressListener extends RdMediaPlayer.OnProgressListener {
    }

    public AudioPlayer() {
        super();
        // The forwarding callbacks must be installed at construction, because the setters below
        // only store the listener fields.
        initAllListener();
    }

    @Override
    public final void release() {
        // The base player is released before the listeners are cleared, so callbacks fired during
        // release can still reach them.
        super.release();
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnPreparedListener = null;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;

    }

    /**
     * Register a callback to be invoked when the media source is ready for playback.

     */
    public final void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public final void setOnCompletionListener(
            OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Register a callback to be invoked when an error occurs during playback or setup.
     */
    public final void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

}
