/*
 * Drives one camera capture session: it puts a camera preview view into a caller's layout, records
 * to a local file or pushes a live stream, and turns events from a broadcast receiver into calls
 * on the app's IRecorderCallBack. prepare() must run before recording, because it creates and
 * attaches the view, registers the message receiver and sets state to 0; getCustomSource() sets
 * state to 2 instead, and start, stop and status calls then go to a custom source. A live push
 * keeps shared state in pushUrl, liveId, liveRunning, reconnecting and firstReconnect, which
 * startRecord, reconnect, startLive, stopLive and the receiver callbacks all read and reset. Two
 * delayed main-thread tasks, a connect check and a forced exit, watch a push that has not come up.
 * Beauty levels, media players, audio mixing and a path-to-id registry are also kept here for
 * other classes in the package.
 */
package com.rd.recorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rd.auth.LiveUtils;
import com.rd.auth.RdAuth;
import com.rd.http.AsyncHttpResponseHandler;
import com.rd.ireader.ExImageReader;
import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.CpuInfoReader;
import com.rd.lib.utils.DeviceSupportUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.recorder.api.AudioFilter;
import com.rd.recorder.api.AutoFocusCallback;
import com.rd.recorder.api.ICameraPreviewer;
import com.rd.recorder.api.IRecorderCallBack;
import com.rd.recorder.api.IRecorderCallBackShot;
import com.rd.recorder.api.IRecorderPreivewCallBack;
import com.rd.recorder.api.IRecorderSourceCustom;
import com.rd.recorder.api.IRecorderTextureCallBack;
import com.rd.recorder.api.RecorderConfig;
import com.rd.xpk.editor.modal.AudioConfig;
import com.rd.recorder.utils.FilePathHelper;
import com.rd.recorder.utils.RecordLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecorderManager {
	/**
	 * Log tag used by the LogUtil calls in unregisterListener and release.
	 */
	public String TAG = "RecorderManager";
	/**
	 * Null until initialize() runs, which is why every broadcast helper below checks it before
	 * sending.
	 */
	private Context appContext;

	/**
	 * Container passed to prepare(); its children are replaced by the camera view, and its
	 * application context is where messageReceiver is registered and unregistered.
	 */
	private RelativeLayout parentLayout;

	/**
	 * Set by createRecorder; almost every public wrapper checks it for null and returns a default
	 * (false, 0, null or -1) instead of acting.
	 */
	private CameraCoderBaseView cameraView;

	/**
	 * Pool-thread check run after a live push is interrupted with code -10 while an anchor exists:
	 * it ends the session and reports failure only when both conditions below hold, and otherwise
	 * does nothing.
	 */
	private class RetryTask implements Runnable {
		private int code;
		private String message;

		public RetryTask(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public void run() {
			// stopLive(true) runs before the failure callback, so liveId and pushUrl are already
			// cleared and a later reconnect cannot reuse them.
			if (anchor.canRepush() && ThrottleGate.checkTimeout() == -1) {
				stopLive(true);
				if (recordCallBack != null) {
					recordCallBack.onRecordFailed(code, message);
				}
			}
		}
	}

	/**
	 * Value type compared by width and height, used for the preview size sent in the live-room
	 * request.
	 */
	public static class Resolution {
		public int width;
		public int height;

		public Resolution(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Resolution)) {
				return false;
			}

			Resolution r = (Resolution) o;
			return width == r.width && height == r.height;
		}

		@Override
		public int hashCode() {
			// Equal sizes give equal hashes, as equals requires; for example 1280x720 hashes to
			// 32713*1280+720 = 41,873,360.
			return 32713 * width + height;
		}
	}

	/**
	 * appKey and appSecret are set by checkAuth, and the stored secret is cut to at most 32
	 * characters.
	 */
	private String appKey;
	private String appSecret;

	/**
	 * Created on the first getInstance() call and returned on every later call.
	 */
	private static RecorderManager sInstance;
	/**
	 * Shared video and audio settings; getSettings() recreates the object if it is ever null.
	 */
	private RecorderConfigAdapter settings = new RecorderConfigAdapter();

	/**
	 * osdBuilder and osdClass exclude each other: each setter clears the other field, so at most
	 * one OSD source is set.
	 */
	private OSDBuilder osdBuilder;
	private Class<?> osdClass;

	private RecorderSourceAdapter customSource;
	private IAnchor anchor;
	private IRecorderTextureCallBack textureCallBack;
	private IRecorderPreivewCallBack previewCallBack;
	/**
	 * -1 before prepare() or after release(), 0 once prepare() has run (camera view), 2 after
	 * getCustomSource() (custom source); dispatch, stopInternal and isLiveActive branch on it.
	 */
	private int state = -1;
	/**
	 * Main-looper handler that runs forcedExitTask, onConnectCheckRunnable and the onPrepared
	 * callbacks posted by notifyPrepared.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugEnabled;

	private IRecorderCallBack recordCallBack;

	/**
	 * Built once by initListener and kept until release() sets it to null.
	 */
	private RecorderMessageReceiver messageReceiver = null;

	private String extraInfo;

	public void setDebugEnabled(boolean enable) {
		this.debugEnabled = enable;
		LogUtil.enableDebug(debugEnabled);
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Chooses the view by API level: a CameraTextureView on JELLY_BEAN_MR2 and later, otherwise a
	 * CameraCoderView. When the target SDK is 23 or more on M or later, it first checks storage,
	 * camera and microphone permissions; if any is missing, no view is made and the method returns
	 * whatever cameraView already held.
	 */
	@SuppressLint("NewApi")
	private CameraCoderBaseView createRecorder(Context context) {
		if (CoreUtils.hasJELLY_BEAN_MR2()) {
			if (CoreUtils.getTargetSdk(context) >= 23 && CoreUtils.hasM()) {
				boolean permissionError = false;
				// The message starts with a fixed prefix, gets one name per missing permission
				// with a separator only between names, and takes a fixed suffix when it is
				// reported.
				StringBuffer sb = new StringBuffer();
				sb.append("未获得");
				// From API 33 storage is never granted; the files go to the app's own folders there.
				if (Build.VERSION.SDK_INT < 33 && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					permissionError = true;
					sb.append("存储");
				}
				if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					if (permissionError) {
						sb.append("、");
					}
					permissionError = true;
					sb.append("相机");
				}

				if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					if (permissionError) {
						sb.append("、");
					}
					permissionError = true;
					sb.append("录音");
				}

				// A missing permission is reported once, with code -101, through
				// onPermissionFailed; with no callback set it fails silently.
				if (permissionError) {
					if (recordCallBack != null) {
						recordCallBack.onPermissionFailed(-101,
								sb.append("权限，前往系统设置打开权限").toString());
					}
				} else {
					// extraData must be set through setExtraData before prepare() to reach the
					// view, since it is only read here.
					cameraView = new CameraTextureView(context, extraData);
				}
			} else {
				cameraView = new CameraTextureView(context, extraData);
			}
		} else {
			cameraView = new CameraCoderView(context);
		}

		return cameraView;
	}

	/**
	 * The callback is stored before createRecorder because a permission failure is reported
	 * through it. A null parent returns without touching any state.
	 */
	public void prepare(RelativeLayout rlParent, IRecorderCallBack listener) {
		if (rlParent == null) {
			Log.e("onPrepare", "rlParent is null");
			return;
		}
		recordCallBack = listener;
		parentLayout = rlParent;
		// Old children are removed so a repeated prepare() never stacks two camera views in the
		// layout.
		parentLayout.removeAllViews();
		createRecorder(parentLayout.getContext());
		if (cameraView != null) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			parentLayout.addView(cameraView, lp);
		}
		// The player list is created lazily, and release() sets it back to null.
		if (mediaPlayers == null) {
			mediaPlayers = new ArrayList<RdMediaPlayer>();
		}
		// initListener must run before the registration below, since it creates the
		// messageReceiver that is registered.
		initListener();

		// The receiver is registered only when a listener was given, and receiverRegistered lets
		// unregisterListener skip the unregister call otherwise.
		if (recordCallBack != null) {
			receiverRegistered = true;
			registerAppReceiver(parentLayout.getContext().getApplicationContext(),
					messageReceiver, new IntentFilter(RecorderMessageReceiver.ACTION_RECORDER_MESSAGE));
		}
		// The state becomes 0 even when no view was created; dispatch and the other branches also
		// check cameraView, so calls simply do nothing then.
		state = 0;
	}

	/**
	 * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
	 * from other apps do not reach it; older levels use the two-argument form. The sticky intent,
	 * if any, is returned.
	 */
	private static Intent registerAppReceiver(Context context,
                                              BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			return context.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		}
		return context.registerReceiver(receiver, filter);
	}

	/**
	 * Releases and detaches the view and unregisters the receiver, but leaves state as it is; with
	 * cameraView null, later dispatch calls do nothing.
	 */
	public void removeView() {
		if (cameraView != null) {
			cameraView.release();
			cameraView = null;
		}

		if (parentLayout != null) {
			parentLayout.removeAllViews();
			unregisterListener();
		}
	}

	/**
	 * The camera is stopped unless a live push is running: for a local recording pushUrl is null,
	 * so the camera stops, while a push with a non-empty URL keeps it running.
	 */
	public void stopPreview() {
		if (cameraView != null) {
			if (!cameraView.isRecording()
					|| TextUtils.isEmpty(pushUrl)) {
				cameraView.stopCamera();
			}
		}
	}

	/**
	 * URL of the current live push; cleared by resetState, onStartLiveError and stopLive(true).
	 */
	private String pushUrl;
	private String liveId;
	/**
	 * When true, the next successful push start takes a screenshot, and onScreenShot uploads it
	 * instead of passing it to the app.
	 */
	private boolean screenShotPending;
	/**
	 * Passed as the screenshot flag when a uid lookup starts the push.
	 */
	boolean screenShotOnStart = true;
	/**
	 * True only while a local file recording started by startLocalRecord is running; resetState
	 * clears it before each startRecord.
	 */
	boolean started = false;

	/**
	 * Video callbacks carry local-recording events (source type 2) and audio callbacks carry
	 * live-push events (source type 1), the same mapping dispatchRecordEvent uses.
	 */
	private void initListener() {
		if (messageReceiver == null) {
			messageReceiver = new RecorderMessageReceiver() {
				// lastStatusTime is the highest timeinterval already forwarded by onPrepared, and
				// startTime is the wall-clock time of the last successful push start.
				private long lastStatusTime = 0;
				private long startTime = 0;

				@Override
				public void onVideoError(Context context, int resultCode,
                                           String recordUrl) {
					RecordLogger.writeLog(toString() + "onLocalRecordFailed->"
							+ resultCode + ",.,," + recordUrl);
					// Resetting to 0 lets the first status report of the next session pass the
					// increasing-time check in onPrepared.
					lastStatusTime = 0;
					if (recordCallBack != null) {
						recordCallBack.onRecordFailed(resultCode, recordUrl);
					}
				}

				@Override
				public void onVideoStopped(Context context, int resultCode,
                                        String url) {
					if (recordCallBack != null) {
						recordCallBack.onRecordEnd(resultCode, url);
					}
				}

				@Override
				public void onVideoStarted(Context context, int resultCode,
                                           String recordUrl) {
					lastStatusTime = 0;
					if (recordCallBack != null) {
						recordCallBack.onRecordBegin(resultCode, recordUrl);
					}
				}
				@Override
				public void onAudioError(Context context, int resultCode,
                                               String recordUrl) {
					// A result has arrived for the push, so the pending 15 s forced exit from
					// reconnect() is cancelled.
					mainHandler.removeCallbacks(forcedExitTask);
					startTime = 0;
					lastStatusTime = 0;
					// A network state of 0 is treated as offline: the message is replaced, the
					// session is ended and failure is reported. Online, -10 goes down the
					// reconnect path and any other code ends the session.
					int networkState = CoreUtils.checkNetworkInfo(context
							.getApplicationContext());
					if (resultCode == -10
							&& networkState == 0) {
						recordUrl = "网络断开,直播已中断!";
					}
					if (networkState == 0) {// 断网了
						stopLive(true);
						if (recordCallBack != null) {
							recordCallBack.onRecordFailed(resultCode, recordUrl);
						}
					} else {
						if (resultCode == -10) { // 中断需要重连
							// Setting firstReconnect again makes the next reconnect() send its
							// progress broadcast and call setReconnection once more. touch() runs
							// before any checkTimeout() call.
							firstReconnect = true;
							ThrottleGate.touch();
							if (anchor == null) {
								if (ThrottleGate.checkTimeout() == -1) {// 超时了
									stopLive(true);
									if (recordCallBack != null) {
										recordCallBack.onRecordFailed(
												resultCode, recordUrl);
									}
								}
							} else {
								// When an anchor exists, the canRepush and timeout check runs on a
								// pool thread through RetryTask, not on the receiver's thread.
								ThreadPoolUtils.execute(new RetryTask(
										resultCode, recordUrl));
							}
						} else {// 断流了
							stopLive(true);
							if (recordCallBack != null) {
								recordCallBack.onRecordFailed(resultCode, recordUrl);
							}
						}
					}
				}

				@Override
				public void onAudioStopped(Context context, int resultCode,
                                            String recordUrl) {
					mainHandler.removeCallbacks(forcedExitTask);

					RecordLogger.writeLog(toString() + "onLiveRecordEnd"
							+ resultCode + ",.,," + recordUrl);

					if (recordCallBack != null) {
						recordCallBack.onRecordEnd(resultCode, recordUrl);
					}
				}

				// startTime is recorded here and later used by onPrepared to compute the delay for
				// a live session.
				@Override
				public void onAudioStarted(Context context, int resultCode,
                                              String recordUrl) {
					mainHandler.removeCallbacks(forcedExitTask);
					startTime = System.currentTimeMillis();
					lastStatusTime = 0;
					// The screenshot is taken at the configured video size with height passed as
					// width and width as height, at quality 60; screenShotPending is left set so
					// onScreenShot routes the image to upload.
					if (screenShotPending) {
						String shotImgPath = FilePathHelper.createFilePath("jpg");
						VideoConfig settings = RecorderManager.this.settings
								.getVideoConfig();
						takeScreenShot(true, shotImgPath, settings.getHeight(),
								settings.getWidth(), 60);
					}
					// reconnecting is true for a push started by startRecord or handleLiveResponse
					// and false after reconnect(). A success therefore reports onRecordBegin on
					// the first start, and on a reconnect it only sends result 3 to a
					// ShotCallback.
					if (resultCode >= 1) {
						if (reconnecting) {
							if (recordCallBack != null) {
								recordCallBack.onRecordBegin(resultCode,
										recordUrl);
							}
						} else if (recordCallBack != null
								&& recordCallBack instanceof ShotCallback) {
							((ShotCallback) recordCallBack).onResult(
									3, "重连成功!");
						}
					} else {
						// Failure branch: while offline, the message is picked by code (-10, -8 or
						// any other) and the failure is still delivered through onRecordBegin with
						// its negative code.
						int networkState = CoreUtils.checkNetworkInfo(context
								.getApplicationContext());
						if (networkState == 0) {
							recordUrl = "网络断开,直播已中断!";
						}
						if (resultCode == -10) {
							if (networkState == 0) {
								recordUrl = "网络断开,无法直播!";
							}
						} else if (resultCode == -8) {
							if (networkState == 0) {
								recordUrl = "网络已断开,无法直播!";
							}
						}

						if (networkState == 0) {
							RecordLogger.writeLog(toString()
									+ "onLiveRecordBegin" + resultCode + ",.,,"
									+ recordUrl + "-UNCONNECTED");
							if (recordCallBack != null) {
								recordCallBack.onRecordBegin(resultCode,
										recordUrl);
							}
						} else {
							// Online, a -8 during a reconnect only calls
							// ThrottleGate.checkTimeout, directly or on a pool thread when an
							// anchor exists and canRepush() is true. Any other code, or any
							// failure on the first start, ends the session without a callback.
							if (!reconnecting
									&& resultCode == -8) {
								if (anchor == null) {
									ThrottleGate.checkTimeout();
								} else {
									ThreadPoolUtils.execute(new Runnable() {
										@Override
										public void run() {
											if (anchor.canRepush()) {
												ThrottleGate.checkTimeout();
											}
										}
									});
								}
							} else {
								stopLive(true);
							}
						}
					}
					// Cleared after any start result, so every later start result is handled as a
					// reconnect.
					if (reconnecting) {
						reconnecting = false;
					}
				}

				// Only a strictly increasing timeinterval is forwarded, so repeated or
				// out-of-order reports are dropped. For a live session the delay is wall time
				// since the push start minus timeinterval: 5,500 elapsed against 5,000 reports
				// 500, and 5,000 against 6,000 is clamped to 0. Local recordings always report 0.
				@Override
				public void onPrepared(Context context, int timeinterval,
                                           int frametime) {
					if (timeinterval > lastStatusTime) {
						lastStatusTime = timeinterval;
						int delaystamp = started ? 0 : (int) (System
								.currentTimeMillis()
								- startTime - timeinterval);
						if (recordCallBack != null) {
							recordCallBack.onGetRecordStatus(timeinterval,
									frametime, delaystamp < 0 ? 0 : delaystamp);
						}
					}
				}

				public void onCamera(int cameraCount, String deviceName) {
					mainHandler.removeCallbacks(forcedExitTask);
					if (recordCallBack != null) {
						recordCallBack.onCamera(cameraCount, deviceName);
					}
				}

				// Any start error cancels the forced exit, ends the session (clearing its ids) and
				// reports failure; onRecordError routes here as well.
				@Override
				public void onStartError(int resultCode, String message) {
					mainHandler.removeCallbacks(forcedExitTask);

					RecordLogger.writeLog(toString() + "onError->" + resultCode
							+ ",.,," + message);
					stopLive(true);
					if (recordCallBack != null) {
						recordCallBack.onRecordFailed(resultCode, message);
					}
				}

				@Override
				public void onWarning(int resultCode, String message) {
					mainHandler.removeCallbacks(forcedExitTask);
					// Warning -23 also ends the session. Every warning, -23 included, is forwarded
					// only when the callback is a ShotCallback.
					if (resultCode == -23) {
						stopLive(true);
					}
					if (recordCallBack != null
							&& recordCallBack instanceof ShotCallback) {
						((ShotCallback) recordCallBack).onResult(resultCode,
								message);
					}
				}

				@Override
				public void onRecorderReady(Context context) {
				}

				@Override
				public void onRecordingComplete() {
				}

				public void onReleased(Context context) {
				}

				@Override
				public void onStarted(Context context, int resultCode, String message) {
				}

				@Override
				public void onStopError(int resultCode, String message) {
				}

				@Override
				public void onRecordError(Context context, int resultCode, String message) {
					onStartError(resultCode, message);
				}

				// The screenshot requested at push start is consumed once and handed to
				// handleRecordedFile; all other screenshots go to the app, but only if its
				// callback implements IRecorderCallBackShot.
				@Override
				public void onScreenShot(Context context, int resultCode,
                                         String picPath) {
					if (screenShotPending) {
						screenShotPending = false;
						handleRecordedFile(picPath);
					} else {
						if (recordCallBack != null
								&& recordCallBack instanceof IRecorderCallBackShot) {
							((IRecorderCallBackShot) recordCallBack)
									.onScreenShot(resultCode, picPath);
						}
					}
				}
			};
		}
	}

	/**
	 * Applies only to a CameraCoderView. It sets negative padding so the video fills the parent
	 * and overflows on one axis, cropped around the center. For example, a 480x640 video (after
	 * the rotation swap) in a 1080x1920 parent scales to 1440 wide, giving -(1440-1080)/2 = -180
	 * on the left and right.
	 */
	private void adjustPadding() {
		if (cameraView != null && cameraView instanceof CameraCoderView) {
			if (parentLayout != null) {
				int parentWidth = parentLayout.getWidth();
				int parentHeight = parentLayout.getHeight();
				VideoConfig vs = cameraView.getVideoConfig();
				int videoWidth = vs.getWidth();
				int videoHeight = vs.getHeight();
				// At 90 or 270 degrees the video's width and height are swapped before the aspect
				// ratios are compared.
				if (cameraView.getDisplayRotation() % 180 != 0) {
					videoWidth = vs.getHeight();
					videoHeight = vs.getWidth();
				}
				double videoWidthF = videoWidth + 0.0D;
				double videoHeightF = videoHeight + 0.0D;
				double parentWidthF = parentWidth + 0.0D;
				double parentHeightF = parentHeight + 0.0D;
				Rect padding = new Rect();

				// If the video is taller relative to its width than the parent, it is fitted to
				// the parent's width and the extra height is split between top and bottom;
				// otherwise it is fitted to the height and the extra width is split between the
				// sides.
				if ((float) (videoHeightF / videoWidthF) > (float) (parentHeightF / parentWidthF)) {
					double mw = parentWidthF / videoWidthF * videoHeightF;
					int pad = -((int) mw - parentHeight) / 2;
					padding.left = 0;
					padding.top = pad;
					padding.right = 0;
					padding.bottom = pad;
				} else {
					float mh = (float) videoWidth * (float) (parentHeightF / videoHeightF);
					int pad = -((int) mh - parentWidth) / 2;
					padding.left = pad;
					padding.top = 0;
					padding.right = pad;
					padding.bottom = 0;
				}
				parentLayout.setPadding(padding.left, padding.top,
						padding.right, padding.bottom);
			}
		}
	}

	public void setOrientation(int rotation) {
		if (cameraView != null) {
			cameraView.setRotation(rotation);
		}
	}

	public boolean isFlashSupported() {
		if (cameraView != null) {
			return cameraView.isFlashSupported();
		}

		return false;
	}

	/**
	 * Package hook that reruns the padding calculation, for example after the view's size or
	 * rotation changes.
	 */
	void refreshPadding() {
		adjustPadding();
	}

	/**
	 * Both the stored setting and the view are updated only for a CameraTextureView; with any
	 * other view, or none, the call is ignored.
	 */
	public void setBeautifyEnabled(boolean enable) {
		if (cameraView != null && cameraView instanceof CameraTextureView) {
			getSettings().setEnableBeautify(enable);
			((CameraTextureView) cameraView).applyFilters(enable);
		}
	}

	public boolean isBeautifyEnabled() {
		return getSettings().isEnableBeautify();
	}

	/**
	 * True for a CameraTextureView or, before any view exists, on JELLY_BEAN_MR2 or later;
	 * setBeautyLevel is gated on it.
	 */
	public boolean isCamera2Active() {
		return isCamera2Api();
	}

	public void setZoomHandler(ICameraZoomHandler zoomHandler) {
		if (cameraView != null) {
			cameraView.setZoomHandler(zoomHandler);
		}
	}

	public boolean isPreviewStarted() {
		if (cameraView != null) {
			return cameraView.started;
		}

		return false;
	}

	public boolean isSurfaceReady() {
		if (cameraView != null) {
			return cameraView.surfaceReady;
		}

		return false;
	}

	public boolean setTorchEnabled(boolean enable) {
		if (cameraView != null) {
			return cameraView.setFlashOn(enable);
		}

		return false;
	}

	/**
	 * Returns null, not an empty list, when there is no view.
	 */
	public List<String> getFilterNames() {
		if (cameraView == null) {
			return null;
		}

		return cameraView.getColorEffects();
	}

	/**
	 * The sticker path is kept statically in FaceOverlayRenderer and set only when a view exists;
	 * release() clears it.
	 */
	public void setPath(String stickerPath) {
		if (cameraView != null) {
			FaceOverlayRenderer.setStickerPath(stickerPath);
		}
	}

	public void setSourcePath(String sourcePath) {
		if (cameraView != null && cameraView instanceof CameraTextureView) {
			((CameraTextureView) cameraView).setSourcePath(sourcePath);
		}
	}

	/**
	 * Forwards the two filter indexes and the rate to the texture view's transition filters; with
	 * other views the call is ignored.
	 */
	public void setCropRegion(int fromFilter, int toFilter, double rate) {
		if (cameraView != null && cameraView instanceof CameraTextureView) {
			((CameraTextureView) cameraView)
					.setTransitionFilters(fromFilter, toFilter, rate);
		}
	}

	public void setOverlayImage(String newFilter, String oldFilter,
                                double rate) {
		if (cameraView != null && cameraView instanceof CameraTextureView) {
			((CameraTextureView) cameraView).setFilterMix(newFilter, oldFilter, rate);
		}
	}

	/**
	 * extraInfo is set before checkAuth because checkAuth passes it to RdAuth.init. Native
	 * libraries load on JellyBean and later before ExImageReader.native_init runs on KitKat and
	 * later. The return value is only the auth result; the later steps run whatever it is.
	 */
	public boolean initialize(Context applicationContext, String appKey, String appSecret, String licensePath, String licenseName) {
		appContext = applicationContext.getApplicationContext();
		extraInfo = licenseName;

		CoreUtils.init(appContext);
		CpuInfoReader.readCpuAllInfo();
		if (CoreUtils.hasJellyBean()) {
			loadNativeLibs();
		}
		boolean checkResult = checkAuth(appKey, appSecret);
		FilePathHelper.setRootPath(licensePath);
		if (CoreUtils.hasKitKat()) {
			ExImageReader.native_init();
		}
		return checkResult;
	}

	/**
	 * An empty key returns false and stores nothing. The stored secret keeps at most 32
	 * characters, but RdAuth.init gets the parameter as given while LiveUtils.initApp gets the
	 * stored, shortened copy.
	 */
	private boolean checkAuth(String appKey, String appSecret) {
		if (TextUtils.isEmpty(appKey)) {
			Log.e("Manager->checkAuth", "appkey or appSecret is null");
			return false;
		}
		this.appKey = appKey;
		this.appSecret = appSecret;
		if (!TextUtils.isEmpty(appSecret)) {
			if (appSecret.length() > 32) {
				this.appSecret = appSecret.substring(0, 32);
			}
		}
        RdAuth.init(appContext, this.appKey, appSecret, extraInfo);

		// LiveUtils.initApp runs only when okhttp3.OkHttpClient is on the classpath. The
		// missing-class exception and any init exception are swallowed, and the method returns
		// true either way.
		try {
			Class.forName("okhttp3.OkHttpClient");
            LiveUtils.initApp(appContext, this.appKey, this.appSecret);
		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * With osdBuilder just cleared, the visibility below depends only on whether osdClass is null.
	 */
	public void setOsdClass(Class<?> osdClass) {
		this.osdBuilder = null;
		this.osdClass = osdClass;

		if (cameraView != null) {
			if (this.osdClass == null && this.osdBuilder == null) {
				cameraView.setOsdVisible(false);
			} else {
				cameraView.setOsdVisible(true);
			}
		}
	}

	public void setOsdBuilder(OSDBuilder osdBuilder) {
		this.osdClass = null;
		this.osdBuilder = osdBuilder;

		if (cameraView != null) {
			if (this.osdBuilder != null) {
				cameraView.setOsdVisible(true);
			} else {
				cameraView.setOsdVisible(false);
			}
		}
	}

	/**
	 * True only when a view exists and one of the two OSD sources is set.
	 */
	public boolean isReady() {
		if (osdClass != null && cameraView != null) {
			return true;
		}

		return osdBuilder != null && cameraView != null;
	}

	public boolean hasOsd() {
		if (osdClass != null) {
			return true;
		}

		return osdBuilder != null;
	}

	/**
	 * A class source makes a new instance on each call through its single-Context constructor, and
	 * any reflection failure gives null. A builder source returns the same shared instance each
	 * time.
	 */
	OSDBuilder createOsd(Context context) {
		if (osdClass != null) {
			try {
				return (OSDBuilder) osdClass.getConstructor(Context.class)
						.newInstance(context);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else if (osdBuilder != null) {
			return osdBuilder;
		} else {
			return null;
		}
	}

	OSDBuilder getOsdBuilder() {
		if (osdBuilder != null) {
			return osdBuilder;
		} else {
			return null;
		}
	}

	/**
	 * The caller's config is copied into the shared settings and also into a separate copy. The
	 * video and audio values passed on come from that copy, so they are the caller's values even
	 * though applyVideoConfig replaces the video config and the hardware flag in settings. A null
	 * config is ignored.
	 */
	public void setConfig(RecorderConfig recorderSettings) {
		if (recorderSettings != null) {
			RecorderConfigAdapter oldSettings = new RecorderConfigAdapter();
			RecorderConfigAdapter newSettings = getSettings();
			newSettings.copyFrom(recorderSettings);
			oldSettings.copyFrom(recorderSettings);
			VideoConfig vConfig = oldSettings.getVideoConfig();
			applyVideoConfig(vConfig.getOutputWidth(),
					vConfig.getOutputHeight(), vConfig.getFrameRate(),
					vConfig.getBitrate(), recorderSettings.isEnableHW(),
					recorderSettings.getKeyFrameTime());
			newSettings.setEnableFront(recorderSettings.isEnableFront());
			newSettings.setEnableBeautify(recorderSettings.isEnableBeautify());
			newSettings.setEnableFrontMirror(recorderSettings
					.isEnableFrontMirror());
			newSettings.setEnableAutoFocus(recorderSettings.isEnableAutoFocus());
			newSettings.setEnableAutoFocusRecording(recorderSettings
					.isEnableAutoFocusRecording());
			AudioConfig audioSettings = oldSettings.getAudioConfig();
			newSettings.setAudioEncodingParameters(
					audioSettings.getNumChannels(),
					audioSettings.getInSamplerate(),
					audioSettings.getBitrate());
		}
	}

	/**
	 * The frame rate is capped at 30. On JELLY_BEAN_MR2 and later, a non-square output captures at
	 * 1280x720 on KitKat and later (640x480 before), a square output captures at 640x480, and the
	 * output keeps the requested size; older devices use 640x480 for both. For example, 720x1280
	 * on KitKat captures 1280x720 and outputs 720x1280.
	 */
	private void applyVideoConfig(int outWidth, int outHeight, int fps,
                                  int bitrate, boolean enableHW, int keyFrameTime) {
		VideoConfig config = new VideoConfig();
		config.setFrameRate(Math.min(30, fps));
		config.setBitrate(bitrate);
		config.setKeyFrameTime(keyFrameTime);

		if (CoreUtils.hasJELLY_BEAN_MR2()) {
			if (outWidth != outHeight) {
				if (CoreUtils.hasKitKat()) {
					config.setSize(1280, 720);
				} else {
					config.setSize(640, 480);
				}
			} else {
				config.setSize(640, 480);
			}
			config.setOutputSize(outWidth, outHeight);
		} else {
			config.setSize(640, 480);
			config.setOutputSize(config.getWidth(), config.getHeight());
		}
		settings.setVideoConfig(config);
		// The key-frame time is read back from settings, filled by copyFrom in setConfig, not from
		// the parameter. When it is 0, hardware encoding is forced off on devices that fail
		// checkSupportAllKeyFrame.
		int keyFrameTimeTemp = settings.getKeyFrameTime();
		if (keyFrameTimeTemp == 0) {
			if (!DeviceSupportUtils.checkSupportAllKeyFrame()) {
				settings.setEnableHW(false);
			} else {
				settings.setEnableHW(CoreUtils.hasJELLY_BEAN_MR2() && enableHW);
			}
		} else {
			settings.setEnableHW(CoreUtils.hasJELLY_BEAN_MR2() && enableHW);
		}

		// The view reloads the config only when it is a CameraTextureView and nothing is recording
		// or busy.
		if (cameraView != null) {
			if (!isLiveActive() && !isWorking()) {
				if (cameraView instanceof CameraTextureView) {
					cameraView.resetVideoConfig();
				}
			}
		}
	}

	/**
	 * True while a live push is wanted or being retried; stopLive and sendErrorBroadcast clear it,
	 * and the connect check keeps polling while it is set.
	 */
	private boolean liveRunning;

	private void setPushUrl(String url) {
		pushUrl = url;
		pushStream(pushUrl);
	}

	/**
	 * Returns the uploaded time only for a running local recording (started, recording and not
	 * live); otherwise -1.
	 */
	public int getLocalProgress() {
		if (started && cameraView != null && cameraView.isRecording()
				&& !cameraView.isLive()) {
			return cameraView.recorder.getRecordUploadedTime();
		}
		return -1;
	}

	/**
	 * Returns the pause status only when started, recording and live are all true; otherwise -1.
	 */
	public int getLiveProgress() {
		if (started && cameraView != null && cameraView.isRecording()
				&& cameraView.isLive()) {
			return cameraView.getPauseStatus();
		}
		return -1;
	}

	/**
	 * Clears the per-session fields before each startRecord. firstReconnect is set so the first
	 * reconnect sends its progress broadcast.
	 */
	private void resetState() {
		started = false;
		screenShotPending = false;
		liveId = null;
		pushUrl = null;
		firstReconnect = true;
		liveRunning = false;
		reconnecting = false;
		chatRoomId = null;
	}

	/**
	 * The target is chosen by the string's form: a value starting with "/" or ending in ".mp4" is
	 * recorded locally, with key passed on as the format; a value starting with "rtmp:" or "rtsp:"
	 * is pushed directly; anything else is treated as a uid and sent to the server to get a push
	 * URL. An empty value is only logged.
	 */
	public void startRecord(String outPathOrUrl, String title, String content,
                            String key, double volume) {
		LiveUtils.initDeviceinfo(appContext);
		resetState();
		if (!TextUtils.isEmpty(outPathOrUrl)) {
			if (outPathOrUrl.startsWith("/") || outPathOrUrl.endsWith(".mp4")) {
				startLocalRecord(outPathOrUrl,key, volume);
			} else if (outPathOrUrl.startsWith("rtmp:")
					|| outPathOrUrl.startsWith("rtsp:")) {
				// Direct pushing needs either licence check to return 0; for a failure, result 1
				// picks one message and any other non-zero result picks the other, both with code
				// -1.
				int resultCode = RdAuth.enableLiveBase();
				if (resultCode == 0 || RdAuth.enableLiveYun() == 0) {
					// reconnecting = true marks this as a first start, so onAudioStarted reports
					// onRecordBegin for it.
					reconnecting = true;
					setPushUrl(outPathOrUrl);
				} else {
					if (recordCallBack != null) {
						if (resultCode == 1) {
							recordCallBack.onRecordFailed(-1,
									"Url直播功能已过期,请联系我们");
						} else {
							recordCallBack.onRecordFailed(-1,
									"Url直播功能未开通,请联系我们");
						}
					}
				}
			} else {
				int resultCode = RdAuth.enableLiveYun();
				if (resultCode == 0) {
					// Request body: the title defaults to a fixed text, the content falls back to
					// the title, the bitrate is sent divided by 1000 (1,500,000 becomes 1500) and
					// the scale is "width/height" of the preview, for example "1280/720". A
					// JSONException is only printed, and the partly filled object is still sent.
					JSONObject canshu = new JSONObject();
					try {
						if (TextUtils.isEmpty(title)) {
							title = "未知";
						}
						VideoConfig vc = getSettings().getVideoConfig();
						canshu.put("title", title);
						canshu.put("content", (TextUtils.isEmpty(content)) ? title
								: content);
						canshu.put("encode", "1");
						canshu.put("bitrate", vc.getBitrate()/1000);
						Resolution res = cameraView.getPreviewResolution();
						canshu.put("scale", "" + res.width + "/" + res.height);
						canshu.put("uid", outPathOrUrl);
						canshu.put("os", "2");
						canshu.put("device", LiveUtils.getDeviceInfo());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The reply receiver is registered before getUidRtmp so the reply broadcast,
					// whose action must equal rtmpAction, is not missed.
					try {
						registerAppReceiver(appContext, liveUrlReceiver,
                                new IntentFilter("thisrdjnirtmp推流地址"));// 执行注册广播的操作
					} catch (Exception e) {
						e.printStackTrace();
					}
					RdAuth.getUidRtmp(canshu.toString());
				} else {
					if (recordCallBack != null) {
						if (resultCode == 1) {
							recordCallBack.onRecordFailed(-1,
									"Uid直播功能已过期,请联系我们");
						} else {
							recordCallBack.onRecordFailed(-1,
									"Uid直播功能未开通,请联系我们");
						}
					}
				}
			}
		} else {
			Log.e("startRecord", "Invali local path or url");
		}
	}

	/**
	 * Must stay identical to the action string in the IntentFilter registered in startRecord,
	 * since onReceive compares against it.
	 */
	private final String rtmpAction = "thisrdjnirtmp推流地址";
	/**
	 * One-shot receiver: it reads the "pushrtmpdata" extra, hands it on, then unregisters itself
	 * through the context it was called with; release() also tries to unregister it and ignores
	 * the error if it is already gone.
	 */
	private BroadcastReceiver liveUrlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(rtmpAction)) {
				String url = intent.getStringExtra("pushrtmpdata");
				handleLiveResponse(url);
				context.unregisterReceiver(liveUrlReceiver);
			}
		}
	};

	private void handleLiveResponse(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				JSONObject jasonobj;
				jasonobj = new JSONObject(url);
				int code = jasonobj.getInt("code");
				if (code == 200) {
					JSONObject dataobj = jasonobj.getJSONObject("data");
					String liveid = dataobj.getString("liveid");
					String pushurl = dataobj.getString("rtmpurl");

					reconnecting = true;
					if (!TextUtils.isEmpty(pushurl)
							&& pushurl.startsWith("rtmp:///live/")) {
						chatRoomId = "";
						onStartLiveError("获取推流地址失败,未绑定域名请联系管理员");
					} else {
						chatRoomId = dataobj.getString("chatroomid");
						startLive(pushurl, liveid, screenShotOnStart, null);
					}
				} else {
					startLive(null, null, false, jasonobj.optString("message", ""));
				}
			} catch (JSONException e) {
				startLive(null, null, false, e.getMessage());
			}
		}
	}

	/**
	 * reconnecting is true only between a first start request and its first start result;
	 * firstReconnect limits the reconnect broadcast to once per session; chatRoomId comes from the
	 * server reply.
	 */
	boolean reconnecting = false;
	boolean firstReconnect = true;
	String chatRoomId = null;

	/**
	 * Starts a retry of the current push. A running local recording or an empty URL sends -22 and
	 * stops. Otherwise a forced exit is scheduled for 15,000 ms later, and if the push is still
	 * not active then, forcedExitTask stops it and reports -7. Retries never take the start
	 * screenshot.
	 */
	void reconnect() {
		mainHandler.removeCallbacks(forcedExitTask);

		reconnecting = false;
		if (!liveRunning) {
			liveRunning = true;
		}
		if (started || TextUtils.isEmpty(pushUrl)) {
			if (recordCallBack != null && appContext != null) {
				sendErrorBroadcast(-22, "重连失败!");
			}
			return;
		}

		screenShotPending = false;
		mainHandler.postDelayed(forcedExitTask, 15000);
		if (firstReconnect) {
			firstReconnect = false;
			if (recordCallBack != null && appContext != null) {
				appContext.sendBroadcast(RecorderMessageReceiver
						.buildProgressIntent("准备重连!"));
			}
			if (!TextUtils.isEmpty(liveId)) {
				LiveUtils.setReconnection(liveId);
			}
		}
		startLive(pushUrl, liveId, false, null);
	}

	/**
	 * With a URL, the screenshot flag and id are stored and the 10 s connect check is scheduled
	 * before the push is dispatched. Without one, liveId becomes "" and -24 is broadcast with the
	 * given message or a default.
	 */
	private void startLive(String url, String liveId, boolean shot,
                           String message) {
		pushUrl = url;
		if (!TextUtils.isEmpty(this.pushUrl)) {
			this.screenShotPending = shot;
			this.liveId = liveId;
			scheduleConnectCheck();
			setPushUrl(this.pushUrl);
			liveRunning = true;
		} else {
			this.liveId = "";
			if (recordCallBack != null && appContext != null) {
				sendErrorBroadcast(-24, TextUtils.isEmpty(message) ? "推流地址异常！"
						: message);
			}
		}
	}

	/**
	 * Clears the URL and id and broadcasts -27; sendErrorBroadcast also clears liveRunning.
	 */
	private void onStartLiveError(String message) {
		pushUrl = "";
		RecordLogger.writeLog("startLiveByJniHostError--->" + liveId + "---"
				+ message + "--->" + pushUrl);
		liveId = "";
		if (recordCallBack != null && appContext != null) {
			sendErrorBroadcast(-27, message);
		}
	}

	/**
	 * liveRunning is cleared even when nothing can be sent; the error intent is delivered through
	 * messageReceiver's broadcast path, not as a direct callback.
	 */
	private void sendErrorBroadcast(int code, String msg) {
		liveRunning = false;
		if (recordCallBack != null && appContext != null) {
			Intent intent = RecorderMessageReceiver.buildErrorIntent(0,
					1, code, msg);
			appContext.sendBroadcast(intent);
		}
	}

	/**
	 * started = true marks the session as local, which getLocalProgress, reconnect and the connect
	 * check all test. Source type 2 selects file recording.
	 */
	private void startLocalRecord(String path, String format, double volume) {
		started = true;
		liveId = null;
		reconnecting = false;
		firstReconnect = false;
        dispatch(2, path, format, volume);
	}

	/**
	 * Source type 1 selects a push, with an empty format and a volume of 1.0.
	 */
	private void pushStream(String rtmpUrl) {
        dispatch(1, rtmpUrl, "", 1.0);
	}

	/**
	 * A null format becomes "". In state 0 with a view, a RecorderStateException becomes an error
	 * broadcast (only when a callback is set) and other exceptions are only logged. In state 2 the
	 * custom source starts and its state exception is printed. In any other case nothing happens
	 * and no error is raised.
	 */
	private void dispatch(int sourceType, String input, String format, double volume) {
		if (format == null) {
			format = "";
		}
		if (state == 0 && cameraView != null) {
			try {
				cameraView.startRecord(sourceType, input, format,
						volume);
			} catch (RecorderStateException e) {
				if (recordCallBack != null) {
					sendErrorBroadcast(e.getResult(), e.getMessage());
				}
				RecordLogger.writeThrowable(e);
			} catch (Exception e) {
				RecordLogger.writeThrowable(e);
			}
		} else if (state == 2 && customSource != null) {
			try {
				customSource.startRecording(sourceType, input, format, volume);
			} catch (RecorderStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Package hook for state errors raised elsewhere: the same broadcast and log as in dispatch;
	 * null is ignored.
	 */
	void handleStateError(RecorderStateException e) {
		if (e != null) {
			if (recordCallBack != null) {
				sendErrorBroadcast(e.getResult(), e.getMessage());
			}
			RecordLogger.writeThrowable(e);
		}
	}

	public void setKeepScreenOn(boolean on) {
		if (cameraView != null) {
			cameraView.setKeepScreenOn(on);
		}
	}

	public boolean isPreviewing() {
		if (cameraView != null) {
			return cameraView.previewing;
		}
		return false;
	}

	/**
	 * stopLive(live) runs first, so with live = true the server session is ended even if nothing
	 * was recording. When nothing is recording or busy, it returns false, and forcedExitTask
	 * (which passes fromUser = true) also reports -7; stopRecording passes false and reports
	 * nothing.
	 */
	private boolean stopInternal(boolean live, boolean fromUser) {
		if (state == 0 && cameraView != null) {
			stopLive(live);
			if (!isLiveActive() && !isWorking()) {
				if (fromUser) {
					if (recordCallBack != null) {
						recordCallBack.onRecordFailed(-7, "直播连接超时!");
					}

					return false;
				} else {
					return false;
				}
			} else {
				return cameraView.stopRecording();
			}
		} else if (state == 2 && customSource != null) {
			return customSource.stopRecording();
		}

		return false;
	}

	/**
	 * Set in prepare() when the receiver is registered, and cleared by unregisterListener before
	 * it unregisters.
	 */
	private boolean receiverRegistered;

	/**
	 * The timeout is divided by 1000 for the message (30,000 shows as 30), and the session is then
	 * ended.
	 */
	void onReconnectTimeout() {
		sendBroadcastMessage("reconnect timeout,"
				+ (ThrottleGate.getTimeout() / 1000) + "second!");
		stopLive(true);
	}

	/**
	 * The first connect check runs 10,000 ms after startLive.
	 */
	private void scheduleConnectCheck() {
		mainHandler.postDelayed(onConnectCheckRunnable, 10000);
	}

	/**
	 * While the push is wanted or recording, it calls setReconnection for a non-local session that
	 * has an id and re-posts itself every 60,000 ms. removeCallbacks(this) before each post keeps
	 * at most one instance pending, and once the push is over it stops re-posting.
	 */
	private Runnable onConnectCheckRunnable = new Runnable() {
		@Override
		public void run() {
			if (liveRunning || isLiveActive()) {
				if (!started && !TextUtils.isEmpty(liveId)) {
					LiveUtils.setReconnection(liveId);
				}
				mainHandler.removeCallbacks(this);
				mainHandler.postDelayed(onConnectCheckRunnable, 60000);
			} else {
				mainHandler.removeCallbacks(this);
			}
		}
	};

	/**
	 * With finish, setLiveEnd gets the current liveId before it is cleared, then the saved ids are
	 * blanked and the URL and chat room cleared; without finish, the session is only marked as
	 * pausing.
	 */
	private void stopLive(boolean finish) {
		mainHandler.removeCallbacks(onConnectCheckRunnable);
		liveRunning = false;
		firstReconnect = false;
		if (finish) {
			LiveUtils.setLiveEnd(liveId);
			saveLiveIds(appContext, "", "");
			liveId = "";
			pushUrl = "";
			chatRoomId = null;
		} else {
			LiveUtils.setLivePausing(liveId);
		}
	}

	/**
	 * Posted by reconnect(): if the push still is not recording 15 s later, it marks the push as
	 * not running and stops with fromUser = true, which reports -7 when nothing is recording.
	 */
	private Runnable forcedExitTask = new Runnable() {
		@Override
		public void run() {
			if (!isLiveActive()) {
				liveRunning = false;
				RecordLogger.writeLog(toString() + "onForcedExitRunnable--"
						+ liveRunning + isLiveActive());
				stopInternal(true, true);
			}
		}
	};

	/**
	 * Sends a progress message only when a callback and a context exist.
	 */
	void sendBroadcastMessage(String message) {
		if (recordCallBack != null && appContext != null) {
			Intent intent = RecorderMessageReceiver
					.buildProgressIntent(message);
			appContext.sendBroadcast(intent);
		}
	}

	RecorderConfigAdapter getSettings() {
		if (settings == null) {
			settings = new RecorderConfigAdapter();
		}
		return settings;
	}

	/**
	 * The three libraries load in this order, before any native call made during initialize().
	 */
	private void loadNativeLibs() {
		System.loadLibrary("RdBase");
		System.loadLibrary("RdVECore");
		System.loadLibrary("LiveRecorder");
	}

	/**
	 * True whenever the active source is recording, local file or push alike.
	 */
	public boolean isLiveActive() {
		if (state == 0 && cameraView != null) {
			return cameraView.isRecording();
		} else if (state == 2 && customSource != null) {
			return customSource.isRecording();
		}

		return false;
	}

	public boolean isWorking() {
		if (cameraView != null) {
			return cameraView.isBusy();
		}
		return false;
	}

	/**
	 * With the default of 5, getFrameTimeNs returns 5,000,000; fps is first clamped to 1..30, so 0
	 * gives 1,000,000 and 60 gives 30,000,000.
	 */
	private int fps = 5;

	int getFrameTimeNs() {
		return Math.min(30, Math.max(fps, 1)) * 1000000;
	}

	/**
	 * Stops without the -7 report (through stopRecording), then refreshes the view.
	 */
	public void stopRecord() {
		stopRecording();
		if (cameraView != null) {
			cameraView.refresh();
		}
	}

	public void setFocusPoint(int x, int y, AutoFocusCallback callback) {
		if (cameraView != null) {
			cameraView.focusAt(x, y, callback);
		}
	}

	/**
	 * The flag is cleared before unregistering, so a failed unregister is not tried again;
	 * exceptions are printed, not thrown.
	 */
	public void unregisterListener() {
		if (parentLayout != null) {
			if (receiverRegistered) {
				try {
					receiverRegistered = false;
					parentLayout.getContext().getApplicationContext()
							.unregisterReceiver(messageReceiver);
					LogUtil.i(TAG, "unRegisterReceiver");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the manager to state -1. The receiver is unregistered before the callback is
	 * dropped, the custom source and view are released before stopLive(true) ends the server
	 * session, and all OSD, sticker, layout, player, region and flag state is cleared. One try
	 * block wraps every step, so an exception skips the remaining steps, but the gc calls still
	 * run.
	 */
	@SuppressWarnings("deprecation")
	public void release() {
		try {
			state = -1;
			mirrorRequested = false;
			previewCallBack = null;
			previewCallBack = null;
			whitenLevel = beautyLevel = 0;
			whitenLevel = ruddyLevel = 0;
			smoothLevel = 0.5f;
			unregisterListener();
			recordCallBack = null;
			receiverRegistered = false;
			if (customSource != null) {
				customSource.release();
				customSource = null;
			}
			if (cameraView != null) {
				cameraView.release();
				cameraView = null;
			}
			stopLive(true);
			osdClass = null;
			osdBuilder = null;
			FaceOverlayRenderer.setStickerPath(null);
			FaceOverlayRenderer.reset();
			if (parentLayout != null) {
				parentLayout.removeAllViews();
				parentLayout = null;
			}
			resetRegion();
			if (mediaPlayers != null) {
				mediaPlayers.clear();
				mediaPlayers = null;
			}
			if (mediaPlayerArray != null) {
				mediaPlayerArray = null;
			}
			messageReceiver = null;
			// The one-shot live URL receiver may never have been registered or may have
			// unregistered itself, so the error is ignored here.
			try {
				appContext.unregisterReceiver(liveUrlReceiver);
			} catch (Exception e) {
			}
			LogUtil.i(TAG, "onExit_over");
			if (faceRects != null) {
				faceRects = null;
			}
			customFlag = false;
			extraData = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		System.runFinalization();
	}

	/**
	 * Skipped while a screenshot is already being taken; a RemoteException becomes a screenshot
	 * broadcast with code -20. The portrait flag is always true from here.
	 */
	public void takeScreenShot(boolean async, String savePath, int width,
                               int height, int quality) {
		if (cameraView != null && !cameraView.isRecordingSettings()) {
			try {
				doScreenShot(async, savePath, width, height, quality, true);
			} catch (RemoteException e) {
				Intent intent = RecorderMessageReceiver.buildScreenShotIntent(
						-20, "截图失败");
				appContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * The setup runs while holding the view's lock: async mode, output path, enable, size and
	 * quality, a refresh in async mode, then takeShot.
	 */
	private void doScreenShot(boolean async, String savePath, int width,
                              int height, int quality, boolean portrait) throws RemoteException {
		if (cameraView != null) {
			if (cameraView.isRecordingSettings()) {
				throw new RecorderStateException("正在截图中...");
			} else {
				synchronized (cameraView) {
					cameraView.setScreenShotAsync(async);
					cameraView.setOutputPath(savePath);
					cameraView.setRecordEnabled(true);
					cameraView.configureSettings(width, height,
							quality, portrait);
					if (async) {
						cameraView.refresh();
					}
					cameraView.takeShot();
				}
			}
		}
	}

	/**
	 * Result -2 becomes a start-error intent with the message; any other result becomes a
	 * record-failed intent carrying the source type, result and message as extras. A null
	 * exception sends nothing.
	 */
	void sendStateError(Context context, int sourceType,
                        RecorderStateException e) {
		if (e != null) {
			if (e.getResult() == -2) {
				Intent intent = RecorderMessageReceiver
						.buildStartErrorIntent(e.getMessage());
				context.sendBroadcast(intent);
			} else {
				Intent intent = RecorderMessageReceiver.buildRecordFailedIntent();
				intent.putExtra("recorderSourceType", sourceType);
				intent.putExtra("result", e.getResult());
				intent.putExtra("result_info", e.getMessage());
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Posted to the main thread, and the callback is checked again when the Runnable runs because
	 * release() may have cleared it in between.
	 */
	void notifyPrepared(final int result, final String msg) {
		if (recordCallBack != null) {
			if (mainHandler != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (recordCallBack != null) {
							recordCallBack.onPrepared(result, msg);
						}
					}
				});
			}
		}
	}

	/**
	 * Uploads only during a live session (liveId non-empty). A zero-length file is deleted without
	 * upload, and a missing file is ignored.
	 */
	public void handleRecordedFile(String picPath) {
		if (!TextUtils.isEmpty(liveId)) {
			File f = new File(picPath);
			if (f.exists()) {
				if (f.length() != 0) {
					uploadFile(picPath);
				} else {
					f.delete();
				}
			}
		}
	}

	/**
	 * The passed context is preferred, with appContext as fallback; commit() writes synchronously.
	 * stopLive passes empty strings to blank both saved values.
	 */
	private void saveLiveIds(Context context, String liveId,
                             String pushUrl) {
		SharedPreferences preferences = null;
		if (context != null) {
			preferences = context.getSharedPreferences(prefName,
					Context.MODE_PRIVATE);
		} else if (appContext != null) {
			preferences = appContext.getSharedPreferences(prefName,
					Context.MODE_PRIVATE);
		}

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(liveIdKey, liveId);
			editor.putString(rtmpKey, pushUrl);
			editor.commit();
		}
	}

	/**
	 * Preference file and keys for the saved live id and push URL.
	 */
	private final String prefName = "livingConfig";
	private final String liveIdKey = "liveidstr";
	private final String rtmpKey = "rtmpstr";

	public boolean isLiveOnly() {
		if (cameraView != null) {
			return cameraView.isLive();
		}

		return false;
	}

	/**
	 * Two steps: first ask for an upload path (the reply runs on the main looper), then on code
	 * 200 post the file on a pool thread. The local file is deleted only when postFile returns a
	 * non-empty URL. Any other code or a parse error leaves the file in place. liveId is read when
	 * the post runs, not when the upload was requested.
	 */
	public void uploadFile(final String path) {
		LiveUtils.getuploadpath(
				new AsyncHttpResponseHandler(Looper.getMainLooper()) {

					@Override
					public void onSuccess(String content) {
						try {
							JSONObject response = new JSONObject(content);
							int code = response.getInt("code");
							if (code == 200) {
								JSONObject dataobj = response
										.getJSONObject("data");
								final String remotePath = dataobj
										.getString("path");
								ThreadPoolUtils.execute(new Runnable() {
									@Override
									public void run() {
										String targetUrl = LiveUtils.postFile(
												remotePath, path, liveId);
										if (!TextUtils.isEmpty(targetUrl)) {
											File file = new File(path);
											file.delete();
										}
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, liveId);
	}

	/**
	 * Posts to the view's thread so the receiver's status handling runs there; cameraView must
	 * exist when this is called.
	 */
	void dispatchStatus(final int timeInterval, final int frameTime) {
		cameraView.post(new Runnable() {
			@Override
			public void run() {
				if (messageReceiver != null) {
					messageReceiver.onPrepared(appContext, timeInterval,
							frameTime);
				}
			}
		});
	}

	public boolean isLowBeautifyEnabled() {
		return getSettings().isEnableLowBeautify();
	}

	/**
	 * Levels are stored as whole numbers 0..100 and returned divided by 100, so a stored 75 reads
	 * back as 0.75.
	 */
	public float getBeautyLevel() {
		return beautyLevel / 100.0f;
	}

	public float getWhitenLevel() {
		return whitenLevel / 100.0f;
	}

	/**
	 * The level is clamped to 0..1 and truncated after scaling: 0.755 becomes 75, and 1.2 becomes
	 * 100.
	 */
	public void setWhitenLevel(float level) {
		level = Math.min(1, Math.max(0, level));
		this.whitenLevel = (int) (level * 100);
	}

	public void setRuddyLevel(float level) {
		level = Math.min(1, Math.max(0, level));
		this.ruddyLevel = (int) (level * 100);
	}

	public float getRuddyLevel() {
		return ruddyLevel / 100.0f;
	}

	/**
	 * Smoothness is clamped to 0..1 and kept as a float, unlike the other levels; release() resets
	 * it to 0.5.
	 */
	public void setSmoothLevel(float level) {
		level = Math.min(1, Math.max(0, level));
		this.smoothLevel = level;
	}

	public float getSmoothLevel() {
		return smoothLevel;
	}

	/**
	 * Ignored unless isCamera2Active() is true.
	 */
	public void setBeautyLevel(float level) {
		if (isCamera2Active()) {
			level = Math.min(1, Math.max(0, level));
			this.beautyLevel = (int) (level * 100);
		}
	}

	private int beautyLevel = 0;
	private int ruddyLevel = 0;
	private float smoothLevel = 0.5f;
	private int whitenLevel = 0;

	/**
	 * Packs whiten into bits 0-7, beauty into 8-15 and ruddy into 16-23; each is at most 100, so
	 * it fits in its byte. For example beauty 50, whiten 30 and ruddy 20 give 12,800 | 30 |
	 * 1,310,720 = 1,323,550.
	 */
	public int getBeautyParams() {
		return (beautyLevel << 8) | whitenLevel | (ruddyLevel << 16);
	}

	/**
	 * Same rule as isCamera2Supported: the view's type when one exists, otherwise the API level.
	 */
	private boolean isCamera2Api() {
		if (cameraView != null) {
			if (cameraView instanceof CameraTextureView) {
				return true;
			} else {
				return false;
			}
		} else {
			return CoreUtils.hasJELLY_BEAN_MR2();
		}
	}

	/**
	 * stopInternal with live = true ends the server session, and fromUser = false means no -7
	 * report.
	 */
	public void stopRecording() {
		stopInternal(true, false);
	}

	public boolean isCamera2Supported() {
		if (cameraView != null) {
			if (cameraView instanceof CameraTextureView) {
				return true;
			} else {
				return false;
			}
		} else {
			return CoreUtils.hasJELLY_BEAN_MR2();
		}
	}

	/**
	 * The list is the source of truth, and the array is a snapshot rebuilt after every change and
	 * returned by getMediaPlayers.
	 */
	private ArrayList<RdMediaPlayer> mediaPlayers = null;
	private RdMediaPlayer mediaPlayerArray[] = null;

	/**
	 * Null and already-added players are ignored, so the snapshot is rebuilt only on a real
	 * change.
	 */
	void addMediaPlayer(RdMediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			if (mediaPlayers == null) {
				mediaPlayers = new ArrayList<>();
			}

			if (!mediaPlayers.contains(mediaPlayer)) {
				mediaPlayers.add(mediaPlayer);
				updateMediaPlayers();
			}
		}
	}

	void removeMediaPlayer(RdMediaPlayer mediaPlayer) {
		if (mediaPlayer != null && mediaPlayers != null) {
			if (mediaPlayers.contains(mediaPlayer)) {
				mediaPlayers.remove(mediaPlayer);
				updateMediaPlayers();
			}
		}
	}

	/**
	 * The snapshot is rebuilt before the view re-binds, so the view sees the new set; a texture
	 * view's renderer is also invalidated.
	 */
	private void updateMediaPlayers() {
		mediaPlayerArray = new RdMediaPlayer[mediaPlayers.size()];
		mediaPlayers.toArray(mediaPlayerArray);
		if (cameraView != null) {
			cameraView.bindMediaPlayers();
		}
		if (cameraView != null && cameraView instanceof CameraTextureView) {
			((CameraTextureView) cameraView).renderer.invalidatePlayers();
		}
	}

	RdMediaPlayer[] getMediaPlayers() {
		return mediaPlayerArray;
	}

	private boolean audioOn = false;

	/**
	 * The flag is stored even without a view; setVolume does nothing while it is false.
	 */
	public void setAudioEnabled(boolean on) {
		audioOn = on;
		if (cameraView != null) {
			cameraView.setMixAudioEnabled(audioOn);
		}
	}

	public boolean isAudioOn() {
		return audioOn;
	}

	private int volume = 50;

	/**
	 * Clamped to 0..100, so 150 is stored as 100; the call is dropped entirely while audio mixing
	 * is off.
	 */
	public void setVolume(int v) {
		if (audioOn) {
			v = Math.min(100, Math.max(0, v));
			volume = v;
			if (cameraView != null) {
				cameraView.setAudioMixLevel(volume);
			}
		}
	}

	public int getVolume() {
		return volume;
	}

	IRecorderTextureCallBack getTextureCallback() {
		return textureCallBack;
	}

	IRecorderPreivewCallBack getPreviewCallback() {
		return previewCallBack;
	}

	public void setPreviewCallback(IRecorderPreivewCallBack l) {
		previewCallBack = l;
	}

	public void setTextureCallback(IRecorderTextureCallBack l) {
		textureCallBack = l;
	}

	boolean mirrorRequested = false;

	public void setMirrorRequested(boolean mirrorRequested) {
		this.mirrorRequested = mirrorRequested;
	}

	/**
	 * Both helpers forward to static Recorder methods and return their result codes unchanged.
	 */
	public int encryptVideo(String path) {
		return Recorder.apiRDVideoEncypt(path);
	}

	public int isEncryptedVideo(String path) {
		return Recorder.apiIsRDEncyptVideo(path);
	}

	/**
	 * Posted to the view's thread: type 2 calls onVideoStarted and type 1 calls onAudioStarted,
	 * both with a null context; any other type is dropped. Nothing is posted without a callback
	 * and a view.
	 */
	void dispatchRecordEvent(final int eventType, final int resultCode,
                             final String message) {
		if (recordCallBack != null) {
			if (cameraView != null) {
				cameraView.post(new Runnable() {
					@Override
					public void run() {
						if (messageReceiver != null) {
							if (eventType == 2) {
								messageReceiver.onVideoStarted(null, resultCode,
										message);
							} else if (eventType == 1) {
								messageReceiver.onAudioStarted(null, resultCode,
										message);
							}
						}
					}
				});
			}
		}
	}

	boolean cameraFlag = true;

	public void setCameraFlag(boolean cameraFlag) {
		this.cameraFlag = cameraFlag;
	}

	RectF faceRect = null;
	float ratio = 0.0f;

	/**
	 * Clears the face region and ratio; called from release().
	 */
	private void resetRegion() {
		faceRect = null;
		ratio = 0.0f;
	}

	/**
	 * Only a rectangle with positive width and height is kept, stored as left, top, width and
	 * height in the RectF's four fields; anything else clears it. The texture view's renderer is
	 * released either way.
	 */
	public void setFaceRect(RectF face) {
		if (face != null && (face.width() > 0) && (face.height() > 0)) {
			faceRect = new RectF();
			faceRect.set(face.left, face.top, face.width(), face.height());
		} else {
			faceRect = null;
		}

		if (cameraView != null && cameraView instanceof CameraTextureView) {
			((CameraTextureView) cameraView).releaseRenderer();
		}
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public int getCameraState() {
		if (cameraView != null) {
			return cameraView.getCameraState();
		}
		return 0;
	}

	public int getCameraCount() {
		if (cameraView != null) {
			return cameraView.getCameraCount();
		}
		return 0;
	}

	/**
	 * Any non-zero mode turns the flash on; getFlashMode reports it back as 1 or 0.
	 */
	public boolean setFlashMode(int mode) {
		if (cameraView != null) {
			return cameraView.setFlashOn(mode != 0);
		}
		return false;
	}

	public int getFlashMode() {
		if (cameraView != null) {
			return cameraView.isFlashOn() ? 1 : 0;
		}
		return 0;
	}

	float[] faceRects = null;

	/**
	 * Flattens the rectangles into four floats each (left, top, right, bottom), so two rectangles
	 * give eight values. A null or empty rectangle leaves zeros in its slot, and a null list
	 * clears the array; the result is always true.
	 */
	public boolean setFaceRects(ArrayList<RectF> rects) {
		if (rects != null) {
			int l = rects.size();
			faceRects = new float[l * 4];
			RectF f;
			for (int i = 0; i < l; i++) {
				f = rects.get(i);
				if (f != null && !f.isEmpty()) {

					faceRects[i * 4 + 0] = f.left;
					faceRects[i * 4 + 1] = f.top;
					faceRects[i * 4 + 2] = f.right;
					faceRects[i * 4 + 3] = f.bottom;
				}
			}
		} else {
			faceRects = null;
		}

		return true;
	}

	boolean customFlag = false;

	public boolean setCustomFlag(boolean flag) {
		this.customFlag = flag;
		return true;
	}

	/**
	 * Allowed only from state -1 or 2, and switches to state 2. The adapter is created once and
	 * reused. On the first call from -1, onPrepared(1) is posted from the finally block after the
	 * return value is computed; from state 0, after prepare(), onPrepared(-202) is posted and null
	 * is returned.
	 */
	public IRecorderSourceCustom getCustomSource(Context context) {
		if (state == -1 || state == 2) {
			boolean init = (state == -1);
			state = 2;
			try {
				if (customSource == null) {
					customSource = new RecorderSourceAdapter(context);
				}
				return customSource;
			} finally {
				if (init) {
					notifyPrepared(1, null);
				}
			}
		} else {
			notifyPrepared(-202, null);
		}
		return null;
	}

	public static RecorderManager getInstance() {
		if (sInstance == null) {
			sInstance = new RecorderManager();
		}
		return sInstance;
	}

	/**
	 * Returns null below JELLY_BEAN_MR2.
	 */
	public ICameraPreviewer createPreviewer() {
		if (CoreUtils.hasJELLY_BEAN_MR2()) {
			return new CameraPreviewer();
		} else {
			return null;
		}
	}

	private AudioFilter audioFilter = null;

	AudioFilter getAudioFilter() {
		return audioFilter;
	}

	/**
	 * Kept for getAudioFilter and forwarded to the view when one exists.
	 */
	public void setAudioFilter(AudioFilter audioFilter) {
		this.audioFilter = audioFilter;
		if (cameraView != null) {
			cameraView.setAudioFilter(audioFilter);
		}
	}

	private int audioNsLevel = -1;

	/**
	 * Stores the level as the audio noise-suppression level and forwards it to the view; false
	 * without a view.
	 */
	public boolean setColorMode(int level) {
		this.audioNsLevel = level;
		if (cameraView != null) {
			return cameraView.setAudioNsLevel(level);
		}
		return false;
	}

	int getAudioNsLevel() {
		return audioNsLevel;
	}

	/**
	 * pathById maps ids to paths in insertion order; idByPathHash maps path.hashCode() to the id,
	 * so a repeated registration returns the existing id.
	 */
	private LinkedHashMap<String, String> pathById = new LinkedHashMap<>();
	private SparseArray<String> idByPathHash = new SparseArray<>();
	/**
	 * Ids are decimal strings starting at "111" and growing by one per new registration;
	 * clearCache does not reset the counter, so ids are not reused.
	 */
	private int nextPathId = 111;

	Map<String, String> getPathMap() {
		return pathById;
	}

	public String registerPath(Context context, String path) {
		InputStream inputStream = null;
		try {
			if (TextUtils.isEmpty(path)) {
				return null;
			}
			if (!TextUtils.isEmpty(idByPathHash.get(path.hashCode()))) {
				return idByPathHash.get(path.hashCode());
			}
			if (path.startsWith("asset://") && context != null) {
				String subPath;
				if (path.startsWith("asset:///")) {
					subPath = path.replace("asset:///", "");
				} else {
					subPath = path.replace("asset://", "");
				}
				inputStream = context.getAssets().open(subPath);
			} else {
				inputStream = new FileInputStream(path);
			}
			if (inputStream.available() <= 0) {
				return null;
			}
			String key = String.valueOf(nextPathId++);
			pathById.put(key, path);
			idByPathHash.put(path.hashCode(), key);
			return key;
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {

			}
		}
		return null;
	}

	/**
	 * Only a path currently registered as a value is removed, from both maps; otherwise false.
	 */
	public boolean unregisterPath(String path) {
		if (!TextUtils.isEmpty(path) && pathById.containsValue(path)) {
			String uid = idByPathHash.get(path.hashCode());
			pathById.remove(uid);
			if (!TextUtils.isEmpty(uid)) {
				idByPathHash.remove(path.hashCode());
			}
			return true;
		}
		return false;
	}

	/**
	 * Empties both maps; ids handed out earlier no longer resolve.
	 */
	public boolean clearCache() {
		pathById.clear();
		idByPathHash.clear();
		return true;
	}

	private String extraData = null;

	/**
	 * Read only in createRecorder, so it must be set before prepare(); release() clears it.
	 */
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
}
