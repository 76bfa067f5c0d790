/*
 * Drives an Android camera preview through OpenGL and hands each rendered frame back as raw bytes.
 * Two handlers share one `handleMessage`: `mainHandler` runs the callback and camera-open messages
 * on the main looper. `handler` runs the EGL, surface and draw messages on a private render
 * thread. Each camera frame follows the same path: `onFrameAvailable` asks for a render, and
 * `glRenderer` draws into an `ImageReader` or offscreen surface. `onFrameRendered` then redraws
 * the result onto the optional `SurfaceView`, and the `ImageReader` listener copies each image
 * into a byte array. Call `initialize` first; `startPreview` opens the camera only after
 * `onTextureCreated` has set `rendererReady`.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.opengl.egl.EglCore;
import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.DeviceSupportUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.api.ICameraPreviewer;
import com.rd.recorder.api.IRecorderPreivewCallBack;
import com.rd.recorder.api.IRecorderTextureCallBack;
import com.rd.recorder.utils.CameraUtils;
import com.rd.recorder.utils.RecordLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Acts as the `Host` for two `GL2Renderer` instances. It is also the camera frame listener and the
 * callback for both of its handlers, so message codes must not collide: the main-looper codes
 * start at 257 and the render-thread codes run from 0 to 6.
 */
class CameraPreviewer implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback, Handler.Callback,
		GL2Renderer.Host, ICameraPreviewer {
	private static final String TAG = "CameraPreviewer";
	private static final int MSG_CALLBACK_PREPARED = 257;
	private static final int MSG_CALLBACK_STARTPREVIEW = 258;
	private static final int MSG_CALLBACK_STARTCAMERA = 259;
	private static final int MSG_SETUP_EGL = 0;
	private static final int MSG_RELEASE_EGL = 1;
	private static final int MSG_CLEAR_PREVIEWDRAW = 2;
	private static final int MSG_ATTACH_PREVIEWDRAW = 3;
	private static final int MSG_UPDATE_PREVIEWDRAW_SIZE = 4;
	private static final int MSG_DRAW_PREVIEW = 5;
	private static final int MSG_DETACH_PREVIEWDRAW = 6;

	/**
	 * Draws the camera texture into `eglSurface`; only its texture and state changes set
	 * `rendererReady` and the frame listener.
	 */
	private GL2Renderer glRenderer;
	/**
	 * Created only when `initialize` receives a `SurfaceView`; it redraws each `glRenderer` result
	 * onto `previewSurface`.
	 */
	private GL2Renderer previewRenderer;
	/**
	 * Either a window surface over `imageReader` on API 19+ or an offscreen surface below that;
	 * owned by the render thread.
	 */
	private EGLSurface eglSurface;
	/**
	 * Non-null only between the `SurfaceView`'s created and destroyed callbacks; `renderFrame`
	 * skips drawing while it is null.
	 */
	private EGLSurface previewSurface;
	private EglCore eglCore;
	private int cameraId;
	private Camera camera;

	/**
	 * The single reusable NV21 buffer handed to the camera; `onPreviewFrame` compares incoming
	 * data lengths against it.
	 */
	private byte[] previewBuffer;

	/**
	 * Filter ids as decimal strings, seeded with "0" to "4" by `onFiltersCleared` and extended by
	 * `applyFilter`.
	 */
	private ArrayList<String> colorEffects;

	private SurfaceTexture surfaceTexture;
	private Handler mainHandler;
	private Handler handler;
	private HandlerThread handlerThread;
	private Context appContext;

	private RecorderConfigAdapter configAdapter;

	/**
	 * Remembers a `startPreview` call made before the renderer was ready, so `onTextureCreated`
	 * can replay it.
	 */
	private boolean startPending;
	/**
	 * Set when `glRenderer` delivers its texture and cleared when it is destroyed; most setters do
	 * nothing while it is false.
	 */
	private boolean rendererReady;
	/**
	 * Blocks a second switch until `onFrameAvailable` sees the first frame from the newly opened
	 * camera.
	 */
	private boolean switchPending;
	/**
	 * Kept independently of the camera so `setCameraParameters` can reapply the torch after every
	 * reopen.
	 */
	private boolean flashOn;
	private boolean previewing;

	private ICameraZoomHandler zoomHandler;
	private IRecorderPreivewCallBack previewCallback;
	private IRecorderTextureCallBack textureCallback;
	private ICameraPreviewerCallback previewerCallback;

	private SurfaceView surfaceView;
	/**
	 * Forwards surface lifecycle events to the render thread, because `eglCore` and both EGL
	 * surfaces must only be touched there.
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			handler.obtainMessage(MSG_ATTACH_PREVIEWDRAW).sendToTarget();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			handler.obtainMessage(MSG_UPDATE_PREVIEWDRAW_SIZE, width, height).sendToTarget();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			handler.obtainMessage(MSG_DETACH_PREVIEWDRAW).sendToTarget();
		}

	};

	CameraPreviewer() {
		// The main-looper handler exists from construction, so callback messages can be posted
		// before `initialize` runs.
		mainHandler = new Handler(Looper.getMainLooper(), this);
	}

	@Override
	public void initialize(Context context, final PreviewerConfig previewerConfig,
											final ICameraPreviewerCallback listener,
											SurfaceView renderSurface) {
		// already initialized.
		if (handlerThread != null) {
			// A second `initialize` does not rebuild anything; it reports -301 synchronously to
			// the new listener, which is not stored.
			if (listener != null) {
				listener.onPrepared(this, -301, null);
			}
			return;
		}

		previewerCallback = listener;

		appContext = context.getApplicationContext();
		// The renderer is created before the thread starts, because `MSG_SETUP_EGL` will call its
		// surface callbacks as soon as the thread runs.
		glRenderer = new GL2Renderer(this, null);

		// setup GL thread.
		handlerThread = new HandlerThread("PreviewerRendererThread");
		handlerThread.start();

		handler = new Handler(handlerThread.getLooper(), this);
		// `configure` must precede `MSG_SETUP_EGL`, because `setupEgl` sizes its surfaces from the
		// config it builds.
		configure(previewerConfig);
		handler.obtainMessage(MSG_SETUP_EGL).sendToTarget();

		if (renderSurface != null) {
			surfaceView = renderSurface;
			// The surface callback is registered only after `handler` exists, since each callback
			// posts to it.
			renderSurface.getHolder().addCallback(surfaceCallback);
			previewRenderer = new GL2Renderer(this, null);
		}
	}

	/**
	 * 设置surface的size和摄像机设置，兼容api18前的OutputSurface
	 * @param previewerConfig
	 */
	private void configure(PreviewerConfig previewerConfig) {
		// Builds the render config from the requested output size. On API 18+ the output keeps the
		// requested size. A non-square request on API 19+ gets a 1280x720 preview, and a
		// non-square request on API 18 or any square request gets 640x480. Below API 18, output is
		// forced to equal the 640x480 preview. For example, 720x1280 on API 19+ yields preview
		// 1280x720 and output 720x1280. The preview size is only a starting value;
		// `configurePreviewSize` later replaces it with one the camera supports.
		configAdapter = new RecorderConfigAdapter();
		configAdapter.setVideoSize(previewerConfig.outputWidth,
				previewerConfig.outputHeight);
		configAdapter.setEnableFront(previewerConfig.isEnableFront);
		VideoConfig config = new VideoConfig();
		config.setFrameRate(30);
        if (CoreUtils.hasJELLY_BEAN_MR2()) {
            if (previewerConfig.outputWidth != previewerConfig.outputHeight) {
                if (CoreUtils.hasKitKat()) {
                    config.setPreviewSize(1280, 720);
                } else {
                    config.setPreviewSize(640, 480);
                }
            } else {
                config.setPreviewSize(640, 480);
            }
            config.setOutputSize(previewerConfig.outputWidth, previewerConfig.outputHeight);
        } else {
            config.setPreviewSize(640, 480);
            config.setOutputSize(config.getPreviewWidth(), config.getPreviewHeight());
        }
		configAdapter.setVideoConfig(config);
	}

	@Override
	public void startPreview() {
		// The camera is opened through `mainHandler`, so `openCamera` runs on the main looper
		// rather than on the caller's stack.
		if (rendererReady) {
			startPending = false;
			mainHandler.obtainMessage(MSG_CALLBACK_STARTPREVIEW).sendToTarget();
		} else {
			startPending = true;
		}
	}

	@Override
	public void stopPreview() {
		// Does nothing before the renderer is ready; `onDestroy` reaches here only when
		// `previewing` is set.
		if (rendererReady) {
            closeCamera();
        }
	}

	@Override
	public void onDestroy() {
		if (previewing) {
			stopPreview();
		}
		if (handler != null) {
			// `MSG_RELEASE_EGL` is queued before the thread quits, so `quitSafely` still delivers
			// it. Pending frame draws are dropped so no frame is rendered just before the release.
			handler.obtainMessage(MSG_RELEASE_EGL).sendToTarget();
			handler.removeMessages(MSG_CLEAR_PREVIEWDRAW);
			handler = null;
		}

		if (handlerThread != null) {
			if (Build.VERSION.SDK_INT >= 18) {
				// `quitSafely` lets messages already due, including the release above, run before
				// the looper stops; `quit` does not wait for them.
				handlerThread.quitSafely();
			} else {
				handlerThread.quit();
			}

			handlerThread = null;
		}

		if (surfaceView != null) {
			surfaceView.getHolder().removeCallback(surfaceCallback);
		}

		handler = null;
		previewerCallback = null;
		previewCallback = null;
		textureCallback = null;
		appContext = null;
	}


	@Override
	public boolean switchCamera() {
		// The camera is torn down in the order `openCamera` set it up, with callbacks cleared
		// first so no frame arrives for a released camera.
		if (!switchPending) {
			switchPending = true;
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.setPreviewCallbackWithBuffer(null);
				camera.stopPreview();
				try {
					camera.setPreviewTexture(null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				camera.release();
				camera = null;
			}
			int num = Camera.getNumberOfCameras();
			// Cycles through all cameras; with two cameras, id 1 becomes 0 and id 0 becomes 1.
			cameraId = (cameraId + 1) % num;
			// The result of this open is returned directly; `switchPending` is cleared later by
			// `onFrameAvailable`, not here.
			return openCamera();
		}
		return false;
	}

	@Override
	public void cameraAutoFocus() {
		autoFocus(0f, 0f);
	}


	protected void autoFocus(float x, float y) {
		// Only the back camera is focused, and only when its focus mode is `FOCUS_MODE_AUTO`; any
		// exception from the camera ends the call silently.
		if (camera != null && !getRenderConfig().isFrontCamera()) {
			try {
				Camera.Parameters para = camera.getParameters();
				if (para.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera c) {

						}
					});
				}
			} catch (Exception e) {
				return;
			}
		}
	}


	@Override
	public ICameraPreviewer enableBeautify(boolean isEnable) {
		if (rendererReady) {
			configAdapter.setEnableBeautify(isEnable);
			// Reapplies the current filter id as a string so `setColorEffect` rebuilds the filter
			// list with or without the beautify id.
			setColorEffect(glRenderer.getFilterParam() + "");
		}
		return this;
	}


	@Override
	public boolean isBeautifyEnabled() {
		// Reports false before the renderer is ready, whatever the stored setting says.
		return rendererReady && configAdapter.isEnableBeautify();
	}

	/**
	 * 摄像头的变焦设置
	 */
	@Override
	public ICameraPreviewer setCameraZoomHandler(ICameraZoomHandler zoomHandler) {
		this.zoomHandler = zoomHandler;
		return this;
	}

	@Override
	public boolean isFacingFront() {
		return getRenderConfig().isFrontCamera();
	}


	@Override
	public boolean getFlashMode() {
		return flashOn;
	}

	@Override
	public boolean setFlashMode(boolean isOn) {
		// The flag is stored even with no open camera, and the method returns true whether or not
		// the torch could be applied.
		flashOn = isOn;
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				if (CameraUtils.isSupported(Camera.Parameters.FLASH_MODE_TORCH, parameters.getSupportedFlashModes())) {
					parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "setFlashMode->" + e.getMessage() + "..");
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public List<String> getSupportedColorEffects() {
		// Returns a sorted copy so callers cannot reorder or change `colorEffects`; returns null
		// until a filter list has been built.
		if (colorEffects != null) {
			List<String> supportedEffects = new ArrayList<String>();
			supportedEffects.addAll(colorEffects);
			Collections.sort(supportedEffects, new CameraTextureView.NumericOrderComparator(false));
			return supportedEffects;
		}
		return null;
	}

	@Override
	public ICameraPreviewer setColorEffect(String colorEffect) {
		// A non-numeric id falls back to filter 0. The beautify id 65538 is appended only when
		// beautify is on and no texture callback is set. For example, "3" with beautify yields {3,
		// 65538}, and "abc" without it yields {0}.
		if (rendererReady && !TextUtils.isEmpty(colorEffect)) {
			int filterId = 0;
			try {
				filterId = Integer.parseInt(colorEffect);
			} catch (Exception ex) {
				filterId = 0;
			}

			int[] filterIds = null;
			if (isBeautifyEnabled() && getTextureCallback() == null)
				filterIds = new int[]{filterId, 65538};// beautify filter
			else
				filterIds = new int[]{filterId};

			if (glRenderer != null) {
				glRenderer.setFilterParams(filterIds);
			}
		}
		return this;
	}


	@Override
	public ICameraPreviewer setColorEffect(String colorEffectA, String colorEffectB, double value) {
		// Builds two filter lists for `setParams` along with the blend value.
		if (rendererReady && !TextUtils.isEmpty(colorEffectA) && !TextUtils.isEmpty(colorEffectB)) {

			int filterId = 0;
			try {
				filterId = Integer.parseInt(colorEffectA);
			} catch (Exception ex) {
				filterId = 0;
			}

			int[] filterIdsA = null;
			if (isBeautifyEnabled() && getTextureCallback() == null)
				filterIdsA = new int[]{filterId, 65538};// beautify filter
			else
				filterIdsA = new int[]{filterId};

			// If B does not parse, `filterId` still holds A's value, so "5" and "x" give both
			// lists {5}.
			try {
				filterId = Integer.parseInt(colorEffectB);
			} catch (Exception ex) {
				// keeps the previous filter id
			}
			int[] filterIdsB = null;
			if (isBeautifyEnabled() && getTextureCallback() == null)
				filterIdsB = new int[]{filterId, 65538};// beautify filter
			else
				filterIdsB = new int[]{filterId};

			if (glRenderer != null) {
				glRenderer.setParams(filterIdsA, filterIdsB, value);
			}
		}
		return this;
	}

	@Override
	public int getMinExposureCompensation() {
		// All exposure getters return 0 while no camera is open.
		if (camera != null) {
			Camera.Parameters param = camera.getParameters();
			if (param != null)
				return param.getMinExposureCompensation();
		}
		return 0;
	}

	@Override
	public int getMaxExposureCompensation() {
		if (camera != null) {
			Camera.Parameters param = camera.getParameters();
			if (param != null) {
				return param.getMaxExposureCompensation();
			}
		}
		return 0;
	}

	@Override
	public boolean setExposureCompensation(int index) {
		if (camera != null) {
			// The index is stored only while a camera is open; `setCameraParameters` reapplies the
			// stored value on later opens. The method returns false in every case.
			configAdapter.setExposureCompensation(index);
			CameraUtils.applyExposureCompensation(camera, index);
		}
		return false;
	}

	@Override
	public int getExposureCompensation() {
		if (camera != null) {
			Camera.Parameters param = camera.getParameters();
			if (param != null)
				return param.getExposureCompensation();
		}
		return 0;
	}


	@Override
	public ICameraPreviewer setPreviewCallBack(IRecorderPreivewCallBack callback) {
		this.previewCallback = callback;
		return this;
	}

	@Override
	public ICameraPreviewer setTextureCallBack(IRecorderTextureCallBack callback) {
		this.textureCallback = callback;
		return this;
	}


	@Override
	public boolean handleMessage(Message msg) {
		// The thread that runs a case depends on which handler the message was sent to. Render
		// codes go to `handler`, callback codes to `mainHandler`. The method always returns false.
		switch (msg.what) {
			case MSG_SETUP_EGL:
				setupEgl();
				break;
			case MSG_RELEASE_EGL:
				releaseEgl();
				break;
			case MSG_CLEAR_PREVIEWDRAW:
				// Although named clear, this case renders the current camera frame with
				// `glRenderer` into `eglSurface`. On API 19+ the buffer swap delivers that image
				// to `imageReader`.
				if (eglSurface != null) {
					eglCore.makeCurrent(eglSurface);
					glRenderer.onDrawFrame(null);
					eglCore.swapBuffers(eglSurface);
				}
				break;
			case MSG_ATTACH_PREVIEWDRAW:
				attachPreviewSurface();
				break;
			case MSG_UPDATE_PREVIEWDRAW_SIZE:
				updateSurfaceSize(msg.arg1, msg.arg2);
				break;
			case MSG_DRAW_PREVIEW:
				renderFrame((RenderParams) msg.obj);
				break;
			case MSG_DETACH_PREVIEWDRAW:
				detachPreviewSurface();
				break;
			case MSG_CALLBACK_PREPARED:
				if (previewerCallback != null) {
					previewerCallback.onPrepared(this, msg.arg1, null);
				}
				break;
			case MSG_CALLBACK_STARTCAMERA:
				if (previewerCallback != null) {
					previewerCallback.onCamera(this, msg.arg1, null);
				}
				break;
			case MSG_CALLBACK_STARTPREVIEW:
				// Reached through `mainHandler`, so the camera is opened on the main looper.
				openCamera();
				break;
			default:
				LogUtil.w(TAG, "unknown msg what:" + msg.what);
				break;
		}
		return false;
	}


	private void setupEgl() {
		try {
			// Any previous EGL core is released first, so a repeated setup does not leak a
			// context.
			if (eglCore != null)
				eglCore.release();

			eglCore = new EglCore();
			RecorderManager.Resolution resolution = getPreviewResolution();
			//ImageReader
			if (Build.VERSION.SDK_INT >= 19) {
				// With `maxImages` of 1, each image must be closed before the next can be
				// acquired; the listener's `finally` block does this. Images are delivered on the
				// main looper.
				imageReader = ImageReader.newInstance(resolution.width, resolution.height,
						DeviceSupportUtils.getImageReaderFormat(), 1);
				imageReader.setOnImageAvailableListener(createImageListener(), mainHandler);
				eglSurface = eglCore.createWindowSurface(imageReader.getSurface());
			} else {
				eglSurface = eglCore.createOffscreenSurface(resolution.width, resolution.height);
			}
			// The surface must be current before the renderer's surface callbacks issue GL calls.
			// `onSurfaceCreated` is where `onTextureCreated` is expected to arrive.
			eglCore.makeCurrent(eglSurface);
			glRenderer.onSurfaceCreated(null, null);
			glRenderer.onSurfaceChanged(null, resolution.width, resolution.height);
		} catch (Exception e) {
			// Any failure during setup is reported as `onPrepared` with -1 instead of being thrown
			// on the render thread.
			mainHandler.obtainMessage(MSG_CALLBACK_PREPARED, -1, 0).sendToTarget();
		}
	}


	private void releaseEgl() {
		if (eglSurface != null) {
			// The renderer is torn down while its surface is current, before the surface and core
			// are destroyed.
			eglCore.makeCurrent(eglSurface);
			glRenderer.onSurfaceDestroyed(null);
			if (Build.VERSION.SDK_INT >= 19) {
				imageReader.close();
			}
		}
		if (eglCore != null) {
			if (eglSurface != null) {
				eglCore.releaseSurface(eglSurface);
				eglSurface = null;
			}
			eglCore.release();
			eglCore = null;
		}
	}

	private void attachPreviewSurface() {
		// The preview surface is created on the same `eglCore`, so its renderer can sample the
		// texture id that `glRenderer` produced.
		previewSurface = eglCore.createWindowSurface(surfaceView.getHolder().getSurface());
		eglCore.makeCurrent(previewSurface);
		previewRenderer.reinitialize();
	}


	private void updateSurfaceSize(int width, int height) {
		// Expects `attachPreviewSurface` to have run first, since it makes `previewSurface`
		// current without a null check.
		eglCore.makeCurrent(previewSurface);
		previewRenderer.onSurfaceChanged(null, width, height);
	}


	private void renderFrame(RenderParams params) {
		if (previewSurface != null && previewRenderer != null) {
			eglCore.makeCurrent(previewSurface);
			// A null `params` comes from `requestRender(false)` and redraws with the renderer's
			// current state.
			if (params != null) {
				previewRenderer.renderFrame(params);
			} else {
				previewRenderer.onDrawFrame(null);
			}
			eglCore.swapBuffers(previewSurface);
		}
	}

	private void detachPreviewSurface() {
		if (previewSurface != null) {
			eglCore.makeCurrent(previewSurface);
			previewRenderer.onSurfaceDestroyed(null);
			eglCore.releaseSurface(previewSurface);
			previewSurface = null;
		}
	}

	@Override
	public void onTextureCreated(GL2Renderer renderer, SurfaceTexture texture, EGLContext eglContext, int textureId) {
		// Only the main renderer's texture drives the camera; the preview renderer's texture is
		// ignored here.
		if (renderer == glRenderer) {
			this.surfaceTexture = texture;
			// On Lollipop and later the listener is bound directly to `mainHandler`; earlier
			// versions register it from the main looper instead.
			if (CoreUtils.hasL()) {
				surfaceTexture.setOnFrameAvailableListener(this, mainHandler);
			} else {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						surfaceTexture.setOnFrameAvailableListener(CameraPreviewer.this);
					}
				});
			}
			rendererReady = true;

			// Starts on camera 1 only when front is enabled and more than one camera exists;
			// otherwise camera 0.
			if (configAdapter.isEnableFront() &&
					Camera.getNumberOfCameras() > 1) {
				cameraId = 1;
			} else {
				cameraId = 0;
			}
			mainHandler.obtainMessage(MSG_CALLBACK_PREPARED, 1, 0).sendToTarget();

			// Replays a `startPreview` that arrived before the renderer was ready; it now takes
			// the ready branch.
			if (startPending)
				startPreview();
		}
	}


	@Override
	public void onRendererDestroyed(GL2Renderer renderer) {
		if (renderer == glRenderer) {
			// Turns later filter, beautify and preview-start calls into no-ops until a new texture
			// is created.
			rendererReady = false;
		}
	}



	@Override
	public String[] getFilterNames() throws IOException {
		return appContext.getResources().getAssets().list("filter");
	}

	@Override
	public void onFiltersCleared() {
		// Appends "0" to "4" on every call, so calling it twice without clearing leaves
		// duplicates.
		if (colorEffects == null) {
			colorEffects = new ArrayList<String>();
		}
		colorEffects.add("0");
		colorEffects.add("1");
		colorEffects.add("2");
		colorEffects.add("3");
		colorEffects.add("4");
	}

	@Override
	public List<String> applyFilter(int fileType, boolean defaultFilter) {
		// For example, `applyFilter(7, true)` on an existing list yields "0" to "4" followed by
		// "7". With `defaultFilter` false, the new id is just appended.
		if (colorEffects == null) {
			colorEffects = new ArrayList<String>();
			onFiltersCleared();
		} else if (defaultFilter) {
			colorEffects.clear();
			onFiltersCleared();
		}
		colorEffects.add(fileType + "");
		return colorEffects;
	}

	@Override
	public void onFrameRendered(GL2Renderer renderer, EGLContext context,
					 SurfaceTexture surfaceTexture, RenderParams params) {
		if (renderer == glRenderer && previewRenderer != null) {
			// A frame index of 0 is replaced with the main renderer's texture id, so the preview
			// renderer knows which texture to draw.
			if (params.frameIndex == 0) {
				params.frameIndex = renderer.getTextureId();
			}
			// draw the frame onto the preview surface on the GL thread
			handler.obtainMessage(MSG_DRAW_PREVIEW, params).sendToTarget();
		}
	}

	@Override
	public void onRendererState(GL2Renderer renderer, int status) {
		if (status == 1) {
			// The main renderer's state change triggers a full render; any other renderer only
			// redraws the preview.
			requestRender(renderer == glRenderer);
		}
	}


	@Override
	public VideoConfig getRenderConfig() {
		return configAdapter.getVideoConfig();
	}


	@Override
	public int getDisplayRotation() {
		return CameraUtils.getDisplayOrientation(appContext, cameraId);
	}


	@Override
	public RecorderManager.Resolution getPreviewResolution() {
		VideoConfig config = getRenderConfig();
		// A display rotation of 90 or 270 swaps width and height. For example, output 720x1280 at
		// rotation 90 gives a 1280x720 resolution.
		if (getDisplayRotation() % 180 != 0) {
			return new RecorderManager.Resolution(config.getOutputHeight(), config.getOutputWidth());
		} else {
			return new RecorderManager.Resolution(config.getOutputWidth(), config.getOutputHeight());
		}
	}


	@Override
	public IRecorderTextureCallBack getTextureCallback() {
		return textureCallback;
	}


	@Override
	public boolean isCustomProcessing() {
		// Custom processing needs both the texture callback and the preview callback set.
		return textureCallback != null && previewCallback != null;
	}


	@Override
	public Object getLock() {
		// `mainHandler` doubles as the shared monitor object handed to the renderers.
		return mainHandler;
	}

	@Override
	public ICameraPreviewer setBeautifyLevel(int level) {
		configAdapter.setBeauitifyLevel(level);
		return this;
	}


	@Override
	public int getCameraId() {
		return cameraId;
	}


	@Override
	public float[] getTransformParams() {
		return new float[]{};
	}


	@Override
	public InputStream openFilterStream(String file) throws IOException {
		// Paths starting with "filter" are read from the app's assets; anything else is opened
		// from the file system.
		if (file.startsWith("filter"))
			return appContext.getResources().getAssets().open(file);
		else
			return new FileInputStream(file);
	}

	@Override
	public boolean isSuspended() {
		return false;
	}


	@Override
	public void setRendering(boolean rendering) {
	}


	@Override
	public void onReady() {
	}


	@Override
	public void onStart() {
	}


	@Override
	public void onSurfaceReady() {
	}


	@Override
	public void finishFrame() {
	}

	@Override
    public RdMediaPlayer[] getPlayers() {
        return null;
    }

    @Override
    public RectF getCameraTargetRect() {
        return null;
    }

    @Override
    public boolean isPreviewPaused() {
        return false;
    }

    @Override
    public Map<String, String> getFilterMap() {
        return null;
    }

    @Override
    public float getZoom() {
        return 0.5f;
    }

    @Override
    public Bitmap getFaceBitmap() {
        return null;
    }

    private boolean openCamera() {
        try {
            if (CoreUtils.hasFroyo()) {
                // Opens by id on Froyo and later; older versions open the default camera, ignoring
                // `cameraId`.
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }

            if (camera != null) {
                // setup camera zoom changes
                if (zoomHandler != null) {
                    // The zoom handler gets the camera before the parameters are set, because
                    // `setCameraParameters` reads its zoom value.
                    zoomHandler.setMainCamera(camera);
                }

               // Runs before the buffer allocation below, which reads the preview size this call
               // settles. It also caches the facing that `setFrontCamera` reads next.
               configurePreviewSize();
                //设置某些camera参数
                setCameraParameters();

                if (zoomHandler != null) {
                    zoomHandler.initializeZoom();
                }

                glRenderer.setFrontCamera(getRenderConfig().isFrontCamera());
                if (previewRenderer != null) {
                    previewRenderer.setFrontCamera(getRenderConfig().isFrontCamera());
                }

                // keep screen orientation
                camera.setDisplayOrientation(getDisplayRotation());

                try {
					//ImageFormat.NV21
                    previewBuffer = new byte[(int) (getRenderConfig().getPreviewWidth()
                            * getRenderConfig().getPreviewHeight() * 1.5f)];
                    // NV21 needs 1.5 bytes per pixel; a 1280x720 preview needs 1,382,400 bytes.
                    // The buffer is registered before `setPreviewCallbackWithBuffer`, so the first
                    // frame has somewhere to go.
                    camera.addCallbackBuffer(previewBuffer);
                    camera.setPreviewCallbackWithBuffer(this);
                    camera.setPreviewTexture(surfaceTexture);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The renderer is paused before the preview starts.
                glRenderer.setPaused(true);

                camera.startPreview();
                previewing = true;
                cameraAutoFocus();
                return true;
            }
        } catch (Exception ex) {
            // A failed open is reported as `onCamera` with -2. A null `Camera.open` result returns
            // false without a callback.
            mainHandler.obtainMessage(MSG_CALLBACK_STARTCAMERA,
                    -2, 0).sendToTarget();
        }

        return false;
    }


    private void closeCamera() {
        if (camera != null) {
            // Both preview callbacks are cleared before stop and release, so no frame arrives for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);

            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
    }

    @Override
    public float getCameraTargetOffset() {
        return 0;
    }

    @SuppressLint("NewApi")
    private boolean setCameraParameters() {

        if (camera == null) {
            LogUtil.i(TAG, "The Camera is closed the time!");
            return false;
        }
        try {
            Camera.Parameters parm = camera.getParameters();
            //设置摄像机的preview frame rate
            CameraUtils.setPreviewFrameRate(parm, 30000);

            List<String> supportedFocusModes = parm.getSupportedFocusModes();
            //设置camera's focus模式是自动模式
            if (CameraUtils.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, supportedFocusModes))
                parm.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            else if (CameraUtils.isSupported(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, supportedFocusModes))
                parm.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

            //设置camera's white balance当用户模式是自动的
            parm.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

            if (isFacingFront()) {
                // Spot metering is requested only for a front camera whose "auto-exposure-values"
                // parameter lists it.
                String exposureMode = parm.get("auto-exposure-values");
                if (exposureMode != null && exposureMode.contains("spot-metering"))
                    parm.set("auto-exposure", "spot-metering");
            }

            if (parm.isZoomSupported() && zoomHandler != null) {
                parm.setZoom(zoomHandler.getZoomValue());
            }

            // The flash is reapplied from flashOn, so the torch state survives a camera reopen or
            // switch; a camera without flash (no flash modes) is left alone.
            if (parm.getSupportedFlashModes() != null) {
                parm.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            }
            // Video stabilization is turned on only when the "video-stabilization-supported"
            // parameter reads exactly "true".
            String value = parm.get("video-stabilization-supported");
            if ("true".equals(value)) {
                parm.set("video-stabilization", "true");
            }
            // The stored exposure index is reapplied to the newly opened camera, after parm is
            // written so the earlier-read parm cannot overwrite it.
            camera.setParameters(parm);
            CameraUtils.applyExposureCompensation(camera, configAdapter.getExposureCompensation());
            return true;
        } catch (Exception e) {
            RecordLogger.writeLog("setCameraParameters->" + e.getMessage()
                    + "..");
            return false;
        }
    }

    private void configurePreviewSize() {
        try {
            Camera.Parameters parm = camera.getParameters();
            // In normal mode, the configured size is matched against the supported sizes and the
            // match is written back to the config. In low-preview or low-beautify mode,
            // `findPreviewSize` chooses the size, falling back to 1280x720 when it returns null.
            boolean isFilterMode = configAdapter.isEnableLowPreview() ||
                    configAdapter.isEnableLowBeautify();
            if (!isFilterMode) {
                Camera.Size previewSize = camera.new Size(getRenderConfig().getPreviewWidth(),
                        getRenderConfig().getPreviewHeight());

                CameraUtils.matchPreviewSize(previewSize, parm.getSupportedPreviewSizes());
                getRenderConfig().setPreviewSize(previewSize.width, previewSize.height);
                parm.setPreviewSize(getRenderConfig().getPreviewWidth(),
                        getRenderConfig().getPreviewHeight());
            } else {
                Camera.Size size = CameraCoderBaseView.findPreviewSize(camera, parm.getSupportedPreviewSizes());
                if (size != null) {
                    parm.setPreviewSize(size.width, size.height);
                    getRenderConfig().setPreviewSize(size.width, size.height);
                } else {
                    parm.setPreviewSize(1280, 720);
                    getRenderConfig().setPreviewSize(1280, 720);
                }
            }
            camera.setParameters(parm);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "preparePreview->" + e.getMessage() + "..");
            // After any failure, the same two modes are retried starting from 1280x720. The
            // parameters are reread so the partly changed ones are discarded.
            Camera.Size previewSize = camera.new Size(1280, 720);
            Camera.Parameters parm = camera.getParameters();

            boolean isFilterMode = configAdapter.isEnableLowPreview() ||
                    configAdapter.isEnableLowBeautify();
            if (!isFilterMode) {
                CameraUtils.matchPreviewSize(previewSize, parm.getSupportedPreviewSizes());
                parm.setPreviewSize(previewSize.width, previewSize.height);
                getRenderConfig().setPreviewSize(previewSize.width, previewSize.height);
            } else {
                Camera.Size size = CameraCoderBaseView.findPreviewSize(camera, parm.getSupportedPreviewSizes());
                if (size != null) {
                    parm.setPreviewSize(size.width, size.height);
                    getRenderConfig().setPreviewSize(size.width, size.height);
                } else {
                    CameraUtils.matchPreviewSize(previewSize,
                            parm.getSupportedPreviewSizes());
                    parm.setPreviewSize(previewSize.width, previewSize.height);
                    getRenderConfig().setPreviewSize(previewSize.width, previewSize.height);
                }
            }
           camera.setParameters(parm);
        }
        // cache the camera facing in the render config
        if (CoreUtils.hasFroyo()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // Caches the facing so `isFacingFront` and `getRenderConfig().isFrontCamera()` work
            // without querying the camera again.
            getRenderConfig().setFrontCamera(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            getRenderConfig().setFrontCamera(false);
        }
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (this.camera != null) {
            if (previewCallback != null) {
                VideoConfig config = getRenderConfig();
                // Only a frame the size of `previewBuffer` is passed on; anything else is reported
                // as null with a 0x0 size.
                if (data != null && data.length == previewBuffer.length) {
                    previewCallback.onPreviewFrame(data, config.getPreviewWidth(), config.getPreviewHeight());
                } else {
                    previewCallback.onPreviewFrame(null, 0, 0);
                }
            }
            //after call back ,we reuse this byte array.
            this.camera.addCallbackBuffer(previewBuffer);

        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The first frame after a camera switch pauses the renderer and allows the next switch.
        if (switchPending) {
            glRenderer.setPaused(true);
            switchPending = false;
        }

        //获取到camera frame的时候需要更新texture
        requestRender(true);
    }

    private void requestRender(boolean renderPreview) {
        if (handler != null) {
            // True maps to the main render message and false to a preview-only redraw with no
            // params. Nothing is posted once `onDestroy` has cleared `handler`.
            int what = (renderPreview ? MSG_CLEAR_PREVIEWDRAW : MSG_DRAW_PREVIEW);
            handler.obtainMessage(what).sendToTarget();
        }
    }

    /*====ImageReader用于API>=19====*/
    private ImageReader imageReader;


    private ImageReader.OnImageAvailableListener createImageListener() {
        if (Build.VERSION.SDK_INT < 19)
            return null;

        return new ImageReader.OnImageAvailableListener() {
            // The output array, crop rectangle and pixel-format holder are kept across frames and
            // reused for every image.
            byte[] imageData;
            private Rect cropRect = null;
            private PixelFormat pixelFormat = null;

            @Override
            @TargetApi(19)
            public void onImageAvailable(ImageReader reader) {
                try {
                    Image image = reader.acquireNextImage();
                    if (image != null) {
                        try {
                            // The crop size passed along is the one `convertImage` just stored in
                            // `cropRect`.
                            byte[] imageData = convertImage(image);
                            if (previewerCallback != null) {
                                previewerCallback.onPreviewFrame(CameraPreviewer.this, image.getFormat(),
                                        imageData, cropRect.width(), cropRect.height());
                            }
                        } finally {
                            // Closing in `finally` frees the reader's only image slot even when
                            // conversion or the callback throws.
                            image.close();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @TargetApi(19)
            private byte[] convertImage(Image image) {
                Assert.assertNotNull("Invalid image:", image);

                int format = image.getFormat();
                int width = image.getWidth();
                int height = image.getHeight();
                int rowStride, pixelStride;
                int bitsPerPixel;

                if (cropRect == null) {
                    cropRect = new Rect();
                }

                // API 21+ honors the image's crop rectangle; older versions use the full image.
                if (Build.VERSION.SDK_INT >= 21) {
                    cropRect.set(image.getCropRect());
                    width = cropRect.width();
                    height = cropRect.height();
                } else {
                    cropRect.set(0, 0, width, height);
                }

                Image.Plane[] planes = image.getPlanes();
                Assert.assertTrue("Fail to get image planes", planes != null && planes.length > 0);

                if (pixelFormat == null) {
                    pixelFormat = new PixelFormat();
                }
                try {
                    PixelFormat.getPixelFormatInfo(format, pixelFormat);
                    bitsPerPixel = pixelFormat.bitsPerPixel;
                } catch (Exception ex) {
                    // If `PixelFormat` rejects the format, `ImageFormat`'s size is used, such as
                    // 12 bits for YUV_420_888.
                    bitsPerPixel = ImageFormat.getBitsPerPixel(format);
                }

                // re-construct image data
                if (imageData == null) {
                    // Allocated on the first frame only. For example, 1280x720 at 12 bits per
                    // pixel gives 1,382,400 bytes.
                    imageData = new byte[width * height * bitsPerPixel / 8];
                }

                LogUtil.v(TAG, "get m_aImageData from " + planes.length + " planes");

                int offset = 0;
                for (int i = 0; i < planes.length; ++i) {
                    // per channel
                    int size;
                    int channelWidth, channelHeight, bytesPerPixel, offsetShift;
                    ByteBuffer buffer;

                //plane 0 for Y, 1 for U, 2 for V
                    offsetShift = i == 0 ? 0: 1;
                    buffer = planes[i].getBuffer();
                    Assert.assertNotNull("Fail to get bytebuffer from plane", buffer);
                    rowStride = planes[i].getRowStride();
                    pixelStride = planes[i].getPixelStride();

                    // For a 1280x720 crop, the chroma planes cover 640x360. The read starts at the
                    // crop's top-left corner, scaled by the same shift.
                    channelWidth = cropRect.width() >> offsetShift;
                    channelHeight = cropRect.height() >> offsetShift;

                    // Skip pixel.
                    buffer.position(
                            (cropRect.top >> offsetShift) * rowStride + (cropRect.left >> offsetShift) * pixelStride);
                    for (int row = 0; row < channelHeight; ++row) {
                        // At 12 bits per pixel this is 1 byte. A chroma plane with pixel stride 2
                        // therefore takes the slow path, keeping every second byte.
                        bytesPerPixel = bitsPerPixel / 8;
                        if (bytesPerPixel != pixelStride) {// we should
                            // skip padding bits.
                            byte[] rowData = new byte[planes[0].getRowStride()];
                            // Reads only up to the last wanted byte. With 640 columns and stride
                            // 2, that is 1 + 639*2 = 1279 bytes.
                            size = bytesPerPixel + (channelWidth - 1)
                                    * pixelStride;
                            buffer.get(rowData, 0, size);
                            for (int col = 0; col < channelWidth; ++col) {
                                imageData[offset] = rowData[col * pixelStride];
                                ++offset;
                            }
                        } else { // Fast way.
                            // When the stride equals the pixel size, such as a 4-byte RGBA pixel
                            // with stride 4, the whole row is copied at once.
                            size = channelWidth * bytesPerPixel;
                            buffer.get(imageData, offset, size);
                            offset += size;
                        }

                        // Skip to next row.
                        if (row < channelHeight - 1) {
                            // Skips the row padding. The last row is not skipped, since the buffer
                            // may end before a full stride.
                            buffer.position(buffer.position() + rowStride - size);
                        }
                    }
                }

                // Planes are written back to back, plane 0 first, so the result is planar in plane
                // order.
                return imageData;
            }

        };
    }

}
