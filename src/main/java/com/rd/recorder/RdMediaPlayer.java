/*
 * Wraps media playback behind one API with two engines: when native setup leaves a nonzero native
 * context, calls go to the native methods, otherwise to a system MediaPlayer built on first use.
 * setDataSource must come first, because it runs setup, which creates the event handler and the
 * native context; prepareAsync, start and the rest then branch on that context. Native events
 * arrive through postEventFromNative and are re-posted to the handler's looper, where
 * handleMessage updates video size and mix state and calls the listeners. A repeating progress
 * runnable on the same handler reports the position while playing, and the mix calls take effect
 * only after a native prepare.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class RdMediaPlayer {

	private final static String TAG = "RdMediaPlayer";

	private MediaPlayer m_mpSDK;
	private EventHandler m_hlrEvent;
	private Surface m_sufacePlayer;
	private SurfaceHolder mSHolder;
	/**
	 * Handle to the native player; the Java code here never writes it, and each method treats zero
	 * as "no native engine" and falls back to m_mpSDK.
	 */
	private long m_nNativeContext;

	/**
	 * Only stored here; setDataSource hands it to the native engine just before the source, so a
	 * change made later has no effect until the next setDataSource.
	 */
	private boolean m_bDropFrameEnabled;
	private OnProgressListener iProgress;

	/**
	 * Reports the position, then reschedules itself 300 ms later on the event handler; removing
	 * before posting keeps at most one pending copy even when start() already posted one. The loop
	 * ends when pause, stop, reset, release, completion or an error removes it.
	 */
	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (iProgress != null) {
				iProgress.onProgress(getCurrentPosition());
			}
			if (m_hlrEvent != null) {
				m_hlrEvent.removeCallbacks(mProgressRunnable);
				m_hlrEvent.postDelayed(mProgressRunnable, 300);
			}
		}
	};

	/**
	 * Runs the static native initializer on every construction; no engine exists until
	 * setDataSource calls setup.
	 */
	public RdMediaPlayer() {
		native_init();
	}

	public final void setEnableDropFrame(boolean bEnable) {
		m_bDropFrameEnabled = bEnable;
	}

	public final void setDataSource(String strFile) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		setDataSource(strFile, false);
	}

	/**
	 * 设置是否重复播放
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 */
	public final void setAutoRepeat(boolean bRepeat) throws IOException,
	IllegalArgumentException, SecurityException, IllegalStateException {
		
		// Forwarded to native code whichever engine is active.
		native_setAutoRepeat(bRepeat);
	}
	/**
	 * 设置播放时间范围 
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 */
	public final void setTimeRange(int effectStartTime, int effectLenTime) throws IOException,
	IllegalArgumentException, SecurityException, IllegalStateException {
		
		// Start and length pass to native code unchecked, whichever engine is active.
		native_setTimeRange(effectStartTime, effectLenTime);
	}

	private boolean useSystem() {
		return m_nNativeContext == 0;
	}

	/**
	 * Trims the path, then reruns setup on every call, so each call replaces the event handler and
	 * redoes native setup before the source reaches the active engine.
	 */
	private void setDataSource(String strFile, boolean bFull)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {

		String strNewFile = strFile.trim();
		setup();

		// If native_setup did not produce a native context, the system MediaPlayer takes the data
		// source, and the MediaPlayer branches used elsewhere act on it.
		if (m_nNativeContext != 0) {
			native_enableDropFrame(m_bDropFrameEnabled);
			native_setDataSource(strNewFile);
		} else if (useSystem()) {
			// The system player is built once and reused; its listeners copy the video size on
			// prepare and stop the progress loop on completion or error before forwarding to this
			// wrapper's listeners.
			if (m_mpSDK == null) {
				m_mpSDK = new MediaPlayer();
				m_mpSDK.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mVideoWidth = mp.getVideoWidth();
						mVideoHeight = mp.getVideoHeight();
						if (mOnPreparedListener != null) {
							mOnPreparedListener.onPrepared(RdMediaPlayer.this);
						}
					}
				});
				m_mpSDK.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (m_hlrEvent != null) {
							m_hlrEvent.removeCallbacks(mProgressRunnable);
						}
						if (mOnCompletionListener != null) {
							mOnCompletionListener.onCompletion(RdMediaPlayer.this);
						}
					}
				});
				m_mpSDK.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if (m_hlrEvent != null) {
							m_hlrEvent.removeCallbacks(mProgressRunnable);
						}
						// Returns false when no error listener is set, so the system MediaPlayer
						// goes on to its own default error handling.
						return mOnErrorListener != null && mOnErrorListener.onError(RdMediaPlayer.this, what, extra);
					}
				});
			}
			m_mpSDK.setDataSource(strNewFile);
		}
	}

	/**
	 * The handler runs on the calling thread's looper if it has one, else on the main looper, and
	 * native events are delivered on that thread. The player reaches native code only as a
	 * WeakReference, so native callbacks do not keep it alive.
	 */
	private void setup() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			m_hlrEvent = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			m_hlrEvent = new EventHandler(this, looper);
		} else {
			m_hlrEvent = null;
		}

		native_setup(new WeakReference<RdMediaPlayer>(this), RecorderManager
				.getInstance().isDebugEnabled());
	}

	/**
	 * Before setDataSource neither engine exists, so the call only records the surface.
	 */
	public final void setSurface(Surface surface) {
		m_sufacePlayer = surface;
		if (m_nNativeContext != 0) {
			native_setVideoSurface(surface);
		} else if (m_mpSDK != null) {
			m_mpSDK.setSurface(surface);
		}
	}

	/**
	 * A null holder clears the native video surface; the system path passes the holder through
	 * unchanged.
	 */
	public final void setDisplay(SurfaceHolder sh) {
		mSHolder = sh;

		if (m_nNativeContext != 0) {
			if (mSHolder == null) {
				native_setVideoSurface(null);
			} else {
				native_setVideoSurface(mSHolder.getSurface());
			}
		} else if (m_mpSDK != null) {
			m_mpSDK.setDisplay(mSHolder);
		}

	}

	public final void seekTo(int msec) throws IllegalStateException {
		logd("seekTo:" + msec);

		if (m_nNativeContext != 0) {
			native_seekTo(msec);
		} else if (m_mpSDK != null) {
			m_mpSDK.seekTo(msec);
		}
	}

	private boolean mMute = false;

	/**
	 * Goes straight to native code regardless of which engine is active.
	 */
	public final void setMute(boolean bMute) {
		mMute = bMute;
		native_mute(mMute);
	}

	private void setAudioStreamType(int stream_type) {
		if (m_mpSDK != null) {
			m_mpSDK.setAudioStreamType(stream_type);
		}
	}

	/**
	 * The result arrives asynchronously: on the native path as a MEDIA_PREPARED event, on the
	 * system path through the OnPreparedListener set in setDataSource.
	 */
	public final void prepareAsync() throws IllegalStateException {
		if (m_nNativeContext != 0) {
			native_prepareAsync();
		} else if (m_mpSDK != null) {

			m_mpSDK.prepareAsync();
		}
	}

	/**
	 * Mix permission and the progress loop are cleared first so neither acts on the player while
	 * it resets; sizes go back to 1x1 until the next prepare reports real ones.
	 */
	public final void reset() {
		logd("reset");
		bCanSetMix = false;
		if (m_hlrEvent != null) {
			m_hlrEvent.removeCallbacks(mProgressRunnable);
		}

		if (m_nNativeContext != 0) {
			native_reset();
		} else if (m_mpSDK != null) {
			m_mpSDK.reset();
		}
		resetVideoSize();
	}

	final private void resetVideoSize() {
		mVideoWidth = 1;
		mVideoHeight = 1;
	}

	/**
	 * Listeners are dropped before the engine is released, so any event already queued on the
	 * handler finds null listeners and triggers no callback.
	 */
	public void release() {
		logd("release");
		resetVideoSize();
		RecorderManager.getInstance().removeMediaPlayer(this);
		bCanSetMix = false;
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnPreparedListener = null;
		mOnVideoSizeChangedListener = null;
		iProgress = null;

		if (m_nNativeContext != 0) {
			native_release();
		} else if (m_mpSDK != null) {
			m_mpSDK.release();
		}

		if (m_hlrEvent != null) {
			m_hlrEvent.removeCallbacks(mProgressRunnable);
		}

		m_sufacePlayer = null;
		mSHolder = null;
		System.gc();
	}

	public final boolean isPlaying() {
		if (m_nNativeContext != 0) {
			return native_isPlaying();
		} else if (m_mpSDK != null) {
			return m_mpSDK.isPlaying();
		} else
			return false;
	}

	/**
	 * The first progress report comes 100 ms after start, then one every 300 ms through the
	 * runnable.
	 */
	public final void start() throws IllegalStateException {
		logd("start");

		if (m_nNativeContext != 0) {
			native_start();
			if (m_hlrEvent != null) {
				m_hlrEvent.postDelayed(mProgressRunnable, 100);
			}

		} else if (m_mpSDK != null) {
			m_mpSDK.start();
			if (m_hlrEvent != null) {
				m_hlrEvent.postDelayed(mProgressRunnable, 100);
			}
		}
	}

	public final void pause() throws IllegalStateException {
		logd("pause");
		if (m_nNativeContext != 0) {

			native_pause();
			if (m_hlrEvent != null) {
				m_hlrEvent.removeCallbacks(mProgressRunnable);
			}
		} else if (m_mpSDK != null) {
			m_mpSDK.pause();
			if (m_hlrEvent != null) {
				m_hlrEvent.removeCallbacks(mProgressRunnable);
			}
		}
	}

	public final void stop() throws IllegalStateException {
		logd("stop");
		if (m_nNativeContext != 0) {

			native_stop();
			if (m_hlrEvent != null) {
				m_hlrEvent.removeCallbacks(mProgressRunnable);
			}

		} else if (m_mpSDK != null) {
			m_mpSDK.stop();
			if (m_hlrEvent != null) {
				m_hlrEvent.removeCallbacks(mProgressRunnable);
			}
		}
	}

	/**
	 * Returns -1 when no engine exists, whereas getDuration returns 0 in that case.
	 */
	public final int getCurrentPosition() {
		if (m_nNativeContext != 0) {
			return native_getCurrentPosition();
		} else if (m_mpSDK != null) {
			return m_mpSDK.getCurrentPosition();
		}
		return -1;
	}

	public final int getDuration() {
		if (m_nNativeContext != 0) {
			return native_getDuration();
		} else if (m_mpSDK != null) {
			return m_mpSDK.getDuration();
		}
		return 0;
	}

	/**
	 * Ignored on the system path.
	 */
	public final void setRateRange(long lRange1, long lRange2, float fRange3) {
		if (m_nNativeContext != 0) {
			native_setRateRange(lRange1, lRange2, fRange3);
		}
	}

	private boolean getSnapshot(long nTimeUs, Bitmap bitmap, boolean bClose) {
		if (m_nNativeContext != 0) {
			return native_getSnapshot(nTimeUs, bitmap, bClose);
		} else {
			return false;
		}
	}

	private OnPreparedListener mOnPreparedListener;

	public final void setPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	private OnCompletionListener mOnCompletionListener;

	public final void setCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	private OnErrorListener mOnErrorListener;

	public final void setErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public final void setProgressListener(OnProgressListener listener) {
		iProgress = listener;
	}

	private OnInfoListener mOnInfoListener;

	public final void setInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	private void setVideoSizeChangedListener(
			OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	/**
	 * Both sizes read 1 until a prepare or size-change event reports real dimensions; reset and
	 * release restore them to 1.
	 */
	private int mVideoWidth = 1;
	private int mVideoHeight = 1;

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	/**
	 * Called from native code with the WeakReference given to native_setup. If the player has been
	 * collected, the event is dropped; otherwise its what, arg1, arg2 and obj are queued onto the
	 * handler's thread.
	 */
	private static void postEventFromNative(Object mediaplayer_ref,
			int what, int arg1, int arg2, Object obj) {
		RdMediaPlayer m = (RdMediaPlayer) ((WeakReference<?>) mediaplayer_ref)
				.get();
		if (m == null) {
			return;
		}

		if (m.m_hlrEvent != null) {
			Message message = m.m_hlrEvent.obtainMessage(what, arg1, arg2, obj);
			m.m_hlrEvent.sendMessage(message);
		}
	}

	@SuppressLint("HandlerLeak")
	private class EventHandler extends Handler {
		private RdMediaPlayer mMediaPlayer;

		public EventHandler(RdMediaPlayer mp, Looper looper) {
			super(looper);
			mMediaPlayer = mp;
		}

		@Override
		public void handleMessage(Message msg) {
			// With no native context, queued events are logged and discarded.
			if (mMediaPlayer.m_nNativeContext == 0) {
				Log.w(TAG, "mediaplayer went away with unhandled events");
				return;
			}
			switch (msg.what) {
			// A native prepare carries width in arg1 and height in arg2. It enables mix calls and
			// gives the player the shared static mix index before incrementing it, so the first
			// native prepare in the process gets 1, the next 2, and so on. The player is
			// registered with RecorderManager only when a prepared listener is set.
			case MEDIA_PREPARED:
				mVideoWidth = msg.arg1;
				mVideoHeight = msg.arg2;
				bCanSetMix = true;
				setAudioMixIndex(audioMixIndex);
				audioMixIndex++;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mMediaPlayer);
					RecorderManager.getInstance().addMediaPlayer(
							RdMediaPlayer.this);
				}
				return;

			case MEDIA_PLAYBACK_COMPLETE:
				if (mOnCompletionListener != null)
					mOnCompletionListener.onCompletion(mMediaPlayer);
				if (m_hlrEvent != null) {
					removeCallbacks(mProgressRunnable);
				}

				return;

			// Width and height come in arg1 and arg2 and are stored even when no size listener is
			// set, so the getters stay current.
			case MEDIA_SET_VIDEO_SIZE:
				mVideoWidth = msg.arg1;
				mVideoHeight = msg.arg2;
				if (mOnVideoSizeChangedListener != null)
					mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer,
							mVideoWidth, mVideoHeight);
				return;

			// The error pair from arg1 and arg2 is logged with the native context, mix calls are
			// disabled until the next prepare, and the progress loop stops.
			case MEDIA_ERROR:
				Log.e(TAG, "" + m_nNativeContext + "->" + "Error ("
						+ msg.arg1 + "," + msg.arg2 + ")");
				bCanSetMix = false;
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(mMediaPlayer, msg.arg1,
							msg.arg2);
				}
				if (m_hlrEvent != null) {
					removeCallbacks(mProgressRunnable);
				}

				return;

			case MEDIA_INFO:
				// Track-lagging reports (700) are forwarded to the listener but not logged.
				if (msg.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING) {
					Log.i(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");
				}
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
				}
				return;
			// No-op events fall out of the switch and do nothing.
			case MEDIA_NOP:
				break;
			default:
				Log.e(TAG, "Unknown message type " + msg.what);
				return;
			}
		}
	}

	public interface OnPreparedListener {

		void onPrepared(RdMediaPlayer player);
	}

	public interface OnCompletionListener {

		void onCompletion(RdMediaPlayer player);
	}

	private interface OnBufferingUpdateListener {

		void onBufferingUpdate(RdMediaPlayer player, int percent);
	}

	public interface OnProgressListener {

		void onProgress(int nProgress);
	}

	public interface OnErrorListener {

		boolean onError(RdMediaPlayer player, int what, int extra);
	}

	public interface OnInfoListener {

		boolean onInfo(RdMediaPlayer player, int what, int extra);
	}

	private interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(RdMediaPlayer mp, int width, int height);
	}

	/**
	 * Info codes passed as the what argument of OnInfoListener; of these, only 700 gets special
	 * treatment here, by skipping its log line.
	 */
	public static final int MEDIA_INFO_UNKNOWN = 1;

	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

	public static final int MEDIA_INFO_BUFFERING_START = 701;

	public static final int MEDIA_INFO_BUFFERING_END = 702;

	public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

	public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

	public static final int MEDIA_INFO_METADATA_UPDATE = 802;

	/**
	 * Event codes that native code passes as msg.what. Codes without a case in handleMessage, such
	 * as 3, 4 and 99, reach the default branch and are logged as unknown.
	 */
	private static final int MEDIA_NOP = 0;
	private static final int MEDIA_PREPARED = 1;
	private static final int MEDIA_PLAYBACK_COMPLETE = 2;
	private static final int MEDIA_BUFFERING_UPDATE = 3;
	private static final int MEDIA_SEEK_COMPLETE = 4;
	private static final int MEDIA_SET_VIDEO_SIZE = 5;
	private static final int MEDIA_ERROR = 100;
	private static final int MEDIA_INFO = 200;

	private static final int MEDIA_TIMED_TEXT = 99;

	private native void native_setAutoRepeat(boolean bRepeat);

	private native void native_setTimeRange(int effectStartTime, int effectLenTime);
	
	private native void native_setDataSource(String strFile);

	private native void native_setVideoSurface(Surface surface);

	private native boolean native_isPlaying();

	private native void native_enableDropFrame(boolean bEnable);

	private native void native_mute(boolean bMute);

	private native void native_pause();

	private native void native_prepareAsync();

	private native void native_release();

	private native void native_reset();

	private native void native_seekTo(int msec);

	private native void native_setAudioMixIndex(int index);

	private native void native_start();

	private native void native_stop();

	private native int native_getCurrentPosition();

	private native int native_getDuration();

	private final native void native_finalize();

	private native void native_setRateRange(long lRange1, long lRange2,
			float fRange3);

	private static synchronized native boolean native_getSnapshot(long nTimeUs,
			Bitmap bitmap, boolean bClose);

	private static final native void native_init();

	private final native void native_setup(Object mediaplayer_this, boolean bLog);

	/**
	 * Hands cleanup to native code only when a native context exists.
	 */
	@Override
	protected void finalize() {
		if (m_nNativeContext != 0) {
			native_finalize();
		}
	}

	public final void setMixVideoTarget(RectF rt) {
		setMixVideoTarget(rt, false);
	}

	private boolean bCanSetMix = false;

	/**
	 * Honored only after a native prepare; otherwise it is just logged. A null rectangle, or one
	 * whose width or height is not positive (NaN included, since the test is !(x > 0)), disables
	 * mixing and unregisters the player. A valid one such as RectF(10, 20, 110, 80) sends x=10,
	 * y=20, width=100, height=60 and registers it.
	 */
	public final void setMixVideoTarget(RectF rt, boolean bLockAspectRatio) {
		if (bCanSetMix) {
			if (rt == null || !(rt.width() > 0) || !(rt.height() > 0)) {
				native_setVideoMixTarget(false, 0, 0, 0, 0, false);
				RecorderManager.getInstance().removeMediaPlayer(this);
			} else {
				native_setVideoMixTarget(true, rt.left, rt.top, rt.width(),
						rt.height(), bLockAspectRatio);
				RecorderManager.getInstance().addMediaPlayer(this);
			}
		} else {
			Log.e(TAG, "unprepared, state is " + bCanSetMix);
		}
	}

	/**
	 * Horizontal offset for the mix target; it goes to native code only after a native prepare,
	 * otherwise it is just logged.
	 */
	public final void setMixVideoTargetOff(float fXOff) {
		if (bCanSetMix) {
			native_setVideoMixTargetOff(fXOff);
		} else {
			Log.e(TAG, "setMixVideoTargetOff, state is " + bCanSetMix);
		}
	}

	/**
	 * Logs only while RecorderManager reports debug mode.
	 */
	private void logd(String strMsg) {
		if (RecorderManager.getInstance().isDebugEnabled()) {
			Log.d(TAG, strMsg);
		}
	}

	/******** 融视频基础 **************/
	private native void native_setVideoMixTarget(boolean bEnable, float x,
			float y, float width, float height, boolean bCenter);

	private native void native_setVideoMixTargetOff(float voff);

	/**
	 * Shared by every instance and advanced once per native prepare, so each prepared player gets
	 * the next value.
	 */
	private static int audioMixIndex = 1;

	/**
	 * Passes the index straight to native code; unlike the mix target setters, it does not check
	 * bCanSetMix.
	 */
	public void setAudioMixIndex(int index) {
		native_setAudioMixIndex(index);
	}
}
