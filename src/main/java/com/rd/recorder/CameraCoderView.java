/*
 * Shows a camera preview on a SurfaceView that it adds to itself, passes each preview frame to a
 * recorder while recording, and in portrait can save one frame as a JPEG screenshot. The camera
 * writes frames into one reused buffer and calls onPreviewFrame, which feeds the recorder and
 * hands the bytes to saveFrame. saveFrame starts a PreviewFrameSaver thread, which copies the
 * frame, then converts, mirrors, rotates and scales it, writes it and broadcasts the result.
 * Surface callbacks drive the camera's lifecycle, and switchCamera releases the camera and reopens
 * the next one through reopenCamera. The view and the saver thread share previewData and
 * recordSettings, and they lock the view object to guard them.
 */
package com.rd.recorder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rd.lib.utils.BitmapUtils;
import com.rd.lib.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The view is registered both as the holder callback and as the camera's buffered preview
 * callback, so it receives surface events and frames.
 */
class CameraCoderView extends CameraCoderBaseView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private final String TAG = "CameraCoderView";

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by switchCamera and cleared in reopenCamera's finally block. While it is set,
	 * attachPreview skips the prepared notification.
	 */
	private boolean switching;

	/**
	 * A one-shot thread. The constructor copies the frame on the camera callback thread, and run
	 * does the slow encoding and saving off that thread.
	 */
	private class PreviewFrameSaver extends Thread {
		public PreviewFrameSaver(byte[] bytes) {
			// Copy the preview buffer into our own memory, so that the camera can
			// keep reusing its callback buffer.
			synchronized (CameraCoderView.this) {
				// The copy buffer is reused across frames and is reallocated only when it is null
				// or too small. For example, a 640x480 NV21 frame needs 460800 bytes.
				if (previewData == null)
					previewData = ByteBuffer.allocate(bytes.length);
				if (previewData.capacity() < bytes.length)
					previewData = ByteBuffer.allocate(bytes.length);
				// Rewinding first makes each copy start at index 0, so saveFrame's array() holds
				// the newest frame at the front.
				previewData.rewind();
				previewData.put(bytes);
			}
		}

		@Override
		public void run() {
			// Marks a save in progress. The outer saveFrame starts a thread only while this flag
			// is false.
			recordSettings.setReady(true);
			// With no camera, or no parameters, nothing is saved but the saver still finishes below.
			Camera.Size size = null;
			try {
				if (camera != null)
					size = camera.getParameters().getPreviewSize();
			} catch (Exception e) {
			}
			synchronized (CameraCoderView.this) {
				// A frame is saved only while a screenshot is asked for.
				if ((size != null) && (previewData != null) && recordSettings.enabled) {
					try {
						saveFrame(size);
					} catch (Exception e) {
						// A failed save still clears recordSettings.enabled, sending a warning with code
						// -1 and no path instead of the success broadcast.
						synchronized (CameraCoderView.this) {
							if (recordSettings.enabled) {
								getContext().sendBroadcast(
										RecorderMessageReceiver.buildScreenShotIntent(
												-1, null));
								recordSettings.enabled = false;
							}
						}
					}
				}
			}
			// Clearing the flag and the frameSaver reference lets the next portrait frame build a
			// new saver from fresh bytes.
			recordSettings.setReady(false);
			frameSaver = null;
			synchronized (CameraCoderView.this) {
				setRecordingSettings(false);
			}
			System.gc();
		}

		private void saveFrame(Camera.Size size) throws IOException, Exception {
			YuvImage yuv = new YuvImage(previewData.array(), ImageFormat.NV21,
					size.width, size.height, null);
			ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
			yuv.compressToJpeg(new Rect(0, 0, size.width, size.height),
					Math.max(80, recordSettings.quality), jpegStream);
			Bitmap bitmap = BitmapFactory.decodeByteArray(jpegStream.toByteArray(), 0,
					jpegStream.size());
			jpegStream.close();
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Mirroring is added before rotation, so the flip happens in the frame's own axes.
			if (isFrontCamera()) {
				// mirror the front camera image
				matrix.postScale(-1, 1);
			}
			if (rotation == 90) {
				matrix.postRotate(90);
			} else {
				// Rotation is inverted to undo the display orientation. For example, 270 gives 90,
				// 180 gives 180, and 0 adds no rotation.
				int angle = (360 - rotation) % 360;
				if (angle != 0) {
					matrix.postRotate(angle);
				}
			}
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
					true);

			double rotatedWidth = rotatedBitmap.getWidth();
			double rotatedHeight = rotatedBitmap.getHeight();

			double frameRatio = rotatedWidth / (rotatedHeight + 0.);
			// Adding 0. forces floating-point division, so 480/640 gives 0.75 and not 0.
			double targetRatio = recordSettings.width / (recordSettings.height + 0.);

			Bitmap scaledBitmap = rotatedBitmap;
			// When either target dimension is 0 or below, the rotated frame is saved unscaled.
			if ((recordSettings.height > 0) && (recordSettings.width > 0)) {
				if (frameRatio == targetRatio) {
					scaledBitmap = BitmapUtils.getScaleBitmap(rotatedBitmap,
							recordSettings.width, recordSettings.height);
				} else if (frameRatio > targetRatio) {
					int scaledWidth = (int) (recordSettings.height * frameRatio);
					scaledBitmap = BitmapUtils.getScaleBitmap(rotatedBitmap, scaledWidth,
							recordSettings.height);
				} else {
					// The frame is taller than the target, so the target width is kept and the
					// height follows the frame's ratio. For example, a 1080x1920 frame (0.5625)
					// with a 480x640 target gives 480x853.
					int scaledHeight = (int) (recordSettings.width / frameRatio);
					scaledBitmap = BitmapUtils.getScaleBitmap(rotatedBitmap,
							recordSettings.width, scaledHeight);
				}
			}
			String path = getOutputPath();
			BitmapUtils
					.saveBitmapToFile(scaledBitmap, recordSettings.quality, path);
			// scaledBitmap can be the same object as rotatedBitmap, and createBitmap may return
			// its source. The isRecycled checks stop any one bitmap from being recycled twice.
			if (!rotatedBitmap.isRecycled())
				rotatedBitmap.recycle();
			if (!scaledBitmap.isRecycled())
				scaledBitmap.recycle();
			if (!bitmap.isRecycled())
				bitmap.recycle();

			// Targets and quality are reset after each save, so the next capture must set them
			// again; the result is broadcast once, guarded by recordSettings.enabled.
			synchronized (CameraCoderView.this) {
				recordSettings.width = 0;
				recordSettings.height = 0;
				recordSettings.quality = 80;
				if (recordSettings.enabled) {
					getContext().sendBroadcast(
							RecorderMessageReceiver.buildScreenShotIntent(1, path));
					recordSettings.enabled = false;
				}
			}

		}

	}

	/**
	 * The saver's copy of the latest frame. It is read and written only while the view is locked.
	 */
	protected ByteBuffer previewData;
	/**
	 * At most one saver exists at a time. run sets this back to null when it ends.
	 */
	private PreviewFrameSaver frameSaver = null;
	/**
	 * The single buffer the camera fills. It is sized in setupPreviewParameters and handed back to
	 * the camera after each frame.
	 */
	private byte[] previewBuffer;

	public CameraCoderView(Context context) {
		super(context);
		surfaceReady = true;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		surfaceView = new SurfaceView(getContext());
		addView(surfaceView, lp);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void attachPreview() throws IOException {
		surfaceHolder = surfaceView.getHolder();
		if (camera != null) {
			camera.setPreviewDisplay(surfaceHolder);
			camera.addCallbackBuffer(previewBuffer);
			camera.setPreviewCallbackWithBuffer(this);
			rotation = getDisplayRotation();
			camera.setDisplayOrientation(rotation);
			camera.startPreview();
			previewing = true;
			if (!switching) {
				RecorderManager.getInstance().notifyPrepared(1, "打开预览成功");
			}
		}
	}

	protected void updateOrientation() {
		if (camera != null) {
			rotation = getDisplayRotation();
			camera.setDisplayOrientation(rotation);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		postDelayed(startFaceDetectionRunnable, 50);
	}

	@Override
	protected void setupPreviewParameters() {
		super.setupPreviewParameters();
		VideoConfig vc = getVideoConfig();
		if (vc != null) {
			// NV21 frame: width * height * 1.5 bytes
			int size = vc.getPreviewWidth() * vc.getPreviewHeight();
			// For example, a 1280x720 preview gives 921600 * 1.5 = 1382400 bytes.
			previewBuffer = new byte[(int) (size * 1.5)];
			updateOrientation();
		}
	}

	@Override
	public boolean switchCamera() {
		switching = true;
		if (camera != null) {
			camera.stopPreview();
			previewing = false;
			camera.setPreviewCallbackWithBuffer(null);
			camera.release();
			camera = null;
		}
		previewing = false;
		int numberOfCameras = getCameraCount();
		// Wraps round the available cameras. With 2 cameras, id 1 becomes 0.
		cameraId = (cameraId + 1) % numberOfCameras;
		return reopenCamera();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			try {
				updateOrientation();
			} catch (Exception e) {
				LogUtil.i(TAG, e.getMessage());
			}
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	protected boolean startVideoRecord() {
		boolean video = false;
		try {
			setupPreviewParameters();
			camera.addCallbackBuffer(previewBuffer);
			camera.setPreviewCallbackWithBuffer(this);
			video = true;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.i(TAG, "doStartVideoRecord error!");
		}
		return video;
	}

	private boolean reopenCamera() {

		try {
			// Camera.open(int) exists only from API level 9, so older devices open the default
			// camera.
			if (Build.VERSION.SDK_INT > 8)
				camera = Camera.open(cameraId);
			else
				camera = Camera.open();
			if (camera == null) {
				return false;
			}
			setCameraParameters();
			recorder.setAudioConfig(RecorderManager.getInstance().getSettings().getAudioConfig());
			recorder.setVideoConfig(getVideoConfig());

			attachPreview();

			// This rebuilds previewBuffer for the reopened camera's configuration. onPreviewFrame
			// then queues the new buffer.
			setupPreviewParameters();
			if (zoomHandler != null) {
				zoomHandler.setMainCamera(camera);
				zoomHandler.initializeZoom();
			}
			invalidate();

			if (started)
				onStartCompleted();

			updateOrientation();
		} catch (Exception e) {
			// Any failure while reopening reports false. The finally block clears switching on
			// every path, including the early return for a null camera.
			return false;
		} finally {
			switching = false;
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		LogUtil.e("xxxxxxx" + this.toString(), "surfaceCreated");

		// Opening is delayed 100 ms. surfaceDestroyed removes this callback if the surface goes
		// away first.
		postDelayed(openCameraRunnable, 100);
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		// The base class always handles the message, but only what == 1 is reported as handled.
		return msg.what == 1;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		VideoConfig vc = getVideoConfig();
		LogUtil.e(toString(), "" + vc.getPreviewWidth() + "*" + vc.getPreviewHeight() + "surfaceChanged"
				+ width + "*" + height + "---" + getWidth() + "*" + getHeight());
		// Fixes the buffer size to the view's current size, not to the size passed in.
		holder.setFixedSize(getWidth(), getHeight());
		RecorderManager.getInstance().refreshPadding();
		updateOrientation();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		removeCallbacks(startFaceDetectionRunnable);
		removeCallbacks(openCameraRunnable);
		stopCamera();
		// The camera stays open while the recorder is still started, so an active recording keeps
		// its source.
		if (!recorder.isStarted()) {
			closeCamera();
		}
		LogUtil.e("surfaceDestroyed" + this.toString(), "surfaceDestroyed222");
	}

	public void forceDestroy() {
		surfaceReady = false;
		stopCamera();
		closeCamera();
		Log.e("forceDestoryView----", this.toString());
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (camera == null)
			return;

		// Frames reach the recorder only when it is recording, the view is started and the
		// recorder reports started.
		if (recorder.isRecording() && started && recorder.isStarted()) {

			feedRecorder(data);
		}

		if (isPortrait()) {
			saveFrame(data);
		}
		// data is this same buffer, which is why the saver copies it in its constructor before the
		// buffer is queued again.
		camera.addCallbackBuffer(previewBuffer);
	}

	private void feedRecorder(byte[] data) {
		{

			recorder.onPreviewFrame(data);
		}
	}

	@Override
	public List<String> getColorEffects() {
		try {
			Camera.Parameters p = camera.getParameters();
			if (p != null)
				return p.getSupportedColorEffects();
		} catch (Exception e) {

		}
		return null;
	}

	@Override
	public void releaseSurface() {
		closeCamera();
		previewData = null;
		surfaceHolder = null;
		surfaceView = null;
	}

	private void saveFrame(final byte[] bytes) {
		// A saver is created from these bytes only when none exists. It is started only if no save
		// is in progress and it is still NEW, so a running saver ignores later frames.
		if (frameSaver == null) {
			frameSaver = new PreviewFrameSaver(bytes);
		}
		if (recordSettings.isReady() == false) {
			if (frameSaver != null) {
				if (frameSaver.getState() == Thread.State.NEW) {
					frameSaver.start();
				}
			}
		}

	}

	protected void startPendingFrameSaver() {

		// The current saver is started only in portrait and only when low beautify is not enabled.
		if (isPortrait() && !RecorderManager.getInstance().isLowBeautifyEnabled()) {
			if (frameSaver != null)
				frameSaver.start();
		}

	}

	protected void setNewConfig() {
		Log.e(TAG, "setNewConfig------------------------>");
	}

	public void onRecordPause() {
	}

	protected void onRecordStop() {

	}

	public void onRecordSwitch() {

	}

	@Override
	protected RecorderManager.Resolution getPreviewResolution() {
		VideoConfig vc = getVideoConfig();
		// At 90 or 270 degrees the output sides are swapped, so 1280x720 is reported as 720x1280.
		if (getDisplayRotation() % 180 != 0) {
			return new RecorderManager.Resolution(vc.getOutputHeight(), vc.getOutputWidth());
		} else {
			return new RecorderManager.Resolution(vc.getOutputWidth(), vc.getOutputHeight());
		}
	}

	public void setOsdEnabled(boolean enabled) {
	}

	@Override
	protected void scheduleRestart() {
		updateOrientation();
	}

	@Override
	protected void startRendering() {
	}

	@Override
	protected void onRestartMessage() {
	}

	@Override
	protected void stopRendering() {
	}

	@Override
	protected void finishFrame() {
	}

	@Override
	protected void setRendering(boolean add) {
	}

	@Override
	protected boolean shouldMirror() {
		return RecorderManager.getInstance().mirrorRequested;
	}

	@Override
	protected void cancelPendingTask() {
	}

	/**
	 * Posted from surfaceCreated. It marks the surface ready again before opening the camera, then
	 * refreshes padding.
	 */
	private Runnable openCameraRunnable = new Runnable() {

		@Override
		public void run() {
			surfaceReady = true;
			openCamera();
			RecorderManager.getInstance().refreshPadding();
		}
	};

}
