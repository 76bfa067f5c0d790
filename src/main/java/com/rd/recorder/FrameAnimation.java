/*
 * Plays a frame-by-frame overlay animation described by a params.json file and per-item PNG
 * sequences, and draws it onto a canvas. setFolder must be called first. It recycles the previous
 * frames, splits the path into a base folder and an animation name, and calls loadParams, where
 * readParams reads the JSON and parseFrames decodes every bitmap into frame groups keyed by frame
 * index. Callers then advance time with addTime and call draw. draw picks the frame from the
 * accumulated time, and drawFrame places each item by its type code relative to the start, end and
 * mid points or to spreadRect. All file access goes through readResource, which reads from assets
 * or the file system depending on sourceType.
 */
package com.rd.recorder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FrameAnimation {
    /**
     * Default base folder, used as folderPath until setFolder replaces it with the parent of the
     * given path.
     */
    public final String resourceName = "frame_shot";
    private final String tag = toString();
    private Context context;
    private AssetManager assets;
    private JSONObject params = null;
    /**
     * Number of frame groups, set by parseFrames; draw uses it as the modulus that loops the
     * animation.
     */
    private int frameCount = -1;
    /**
     * Time of one frame, read as an int from the JSON key frameDuration; elapsed is divided by it,
     * so both must use the same unit.
     */
    private double frameDuration = -1;
    private int currentFrame = 0;
    private Paint paint;
    /**
     * Maps each frame index, from 0 up to the longest item's frame count minus one, to the sources
     * drawn in that frame, in itemList order.
     */
    private HashMap<Integer, ArrayList<RecordSource>> frameGroups;
    /**
     * Playback time accumulated by addTime and read by draw to choose the frame.
     */
    private double elapsed = 0;
    /**
     * Result of the last setFolder call; drawing is gated by prepared, not by this flag.
     */
    private boolean valid = false;
    private String fileName = null;
    private String folderPath = resourceName;
    boolean prepared = false;
    /**
     * Selects where readResource reads from; setFolder sets it to SDCARD, and while it is NONE
     * every read yields null.
     */
    private SourceType sourceType = SourceType.NONE;

    public FrameAnimation(Context context) {
        init(context);
    }

    boolean isValid() {
        return valid;
    }

    /**
     * Needs fileName and folderPath from setFolder; reads the JSON, builds the frames and returns
     * whether at least one frame exists.
     */
    private boolean loadParams() {
        prepared = false;
        if (fileName != null && folderPath != null) {
            if (assets == null) {
                assets = context.getAssets();
            }

            // A missing or unparseable params.json, or one that yields no frames, leaves prepared
            // false, so draw() returns false and getDuration() returns 0.
            params = readParams();
            if (params == null) {
                Log.e("mjson", "[ERROR] flajson file read error");
                return false;
            }
            parseFrames();
            prepared = frameCount > 0;
        } else {
            Log.e("init", "[ERROR] mFlashName/mFlashDir is null");
            return false;
        }
        return prepared;
    }

    void addTime(double time) {
        elapsed += time;
    }

    /**
     * Appends source to the list for frame index, creating the map and the list on first use.
     */
    private void addGroupItem(int index, RecordSource source) {
        if (frameGroups == null)
            frameGroups = new HashMap<Integer, ArrayList<RecordSource>>();
        if (frameGroups.containsKey(index)) {
            frameGroups.get(index).add(source);
        } else {
            ArrayList<RecordSource> newData = new ArrayList<RecordSource>();
            newData.add(source);
            frameGroups.put(index, newData);
        }
    }

    // 读取Json数据，遍历分配帧编号
    private void parseFrames() {
        // Recycles the bitmaps of any earlier frame groups before they are rebuilt.
        if (frameGroups != null) {
            for (int i = 0; i < frameGroups.size(); i++) {
                ArrayList<RecordSource> delArr = frameGroups.remove(0);
                if (delArr != null && delArr.size() > 0) {
                    for (int j = 0; j < delArr.size(); j++)
                        delArr.get(0).recycle();
                }
            }
            frameGroups.clear();
        }
        try {
            frameDuration = params.getInt("frameDuration");
            JSONArray itemList = params.getJSONArray("itemList");
            int itemLen = itemList.length();

            // This first pass finds the longest sequence, so that every item gets one source for
            // each frame of the whole animation.
            int maxFrame = 0;
            for (int i = 0; i < itemLen; i++) {
                JSONObject itemInfo = itemList.getJSONObject(i);
                maxFrame = Math.max(maxFrame, itemInfo.getInt("frames"));
            }

            for (int i = 0; i < itemLen; i++) {
                JSONObject itemInfo = itemList.getJSONObject(i);

                int frames = itemInfo.getInt("frames");
                for (int j = 0; j < maxFrame; j++) {
                    RecordSource source = new RecordSource(itemInfo);
                    // A shorter item repeats its images: with maxFrame 10 and frames 4, frame 6
                    // loads image 6 % 4 = 2, while path keeps the name of image 0.
                    if (frames != maxFrame) {
                        source.path = this.folderPath + "/" + fileName + "/" + source.id + "/" + source.id + "_" + 0 + ".png";
                        source.bitmap = loadBitmap(source.id + "/" + source.id + "_" + j % frames + ".png");
                        source.index = j;
                    } else {
                        source.path = this.folderPath + "/" + fileName + "/" + source.id + "/" + source.id + "_" + j + ".png";
                        source.bitmap = loadBitmap(source.id + "/" + source.id + "_" + j + ".png");
                        source.index = j;
                    }
                    addGroupItem(j, source);
                }
            }
        } catch (JSONException e) {
            // Sources added before the JSON error stay in frameGroups and are counted below.
            e.printStackTrace();
        }
        // If params had no items, or failed before any were added, there are no frames.
        frameCount = frameGroups == null ? 0 : frameGroups.size();
    }

    /**
     * Returns the duration of one frame, not of the whole animation, and returns 0 until loading
     * has succeeded.
     */
    double getDuration() {
        return prepared ? frameDuration : 0;
    }

    private JSONObject readParams() {
        // Continuing the setFolder example, this reads /sdcard/anim/heart/params.json.
        String configPath = folderPath + "/" + fileName + "/params.json";
        String content = readResource(configPath, DataType.STRING).text;
        if (content == null)
            return null;
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    /**
     * Resolves fname under folderPath/fileName; an item with id star at frame 3 reads
     * star/star_3.png.
     */
    private Bitmap loadBitmap(String fname) {
        String path = folderPath + "/" + fileName + "/" + fname;
        byte[] data = readResource(path, DataType.BYTES).bytes;

        // A missing or unreadable file gives no bitmap; drawItem skips a source without one.
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap;
    }

    /**
     * Returns false without drawing until prepared; otherwise draws the frame chosen from the
     * elapsed time.
     */
    boolean draw(Canvas canvas, int angle, int w, int h, int faceX, int faceY, int[] start, int[] end, int[] mid, RectF spreadRect) {
        if (prepared) {
            // The cast truncates before the modulus: elapsed 250 and frameDuration 40 give 6, and
            // with 4 frames frame 2 is shown.
            int frameIndex = (int) (elapsed / frameDuration) % frameCount;
            drawFrame(canvas, frameIndex, true, angle, w, h, faceX, faceY, start, end, mid, spreadRect);
            return true;
        } else
            return false;
    }

    /**
     * Composes every item of frame index onto a transparent w by h bitmap, then copies that bitmap
     * onto canvas.
     */
    void drawFrame(Canvas canvas, int index, boolean stretch, int angle, int w, int h, int faceX, int faceY, int[] start, int[] end, int[] mid, RectF spreadRect) {
        if (!prepared) {
            return;
        }
        ArrayList<RecordSource> items = frameGroups.get(index);

        Bitmap tmpBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(tmpBmp);
        // item sizes are scaled relative to a 390-pixel-wide reference
        double factor = spreadRect.width() / 390.0;

        // Types 3 and 4 are placed only when start is given, and they then also read mid and end.
        boolean animMode = start != null;
        // Walking the list backwards draws the first item of itemList last, so it ends up on top.
        for (int i = items.size() - 1; i >= 0; i--) {
            RecordSource source = items.get(i);
            Rect destRect = null;

            if (animMode) {
                if (source.type == 3) {
                    // Type 3 is centred on mid and scaled by factor; with factor 0.5, a 100 by 80
                    // item becomes 50 by 40.
                    int destHeight = (int) (source.height * factor);
                    int destWidth = (int) (source.width * factor);

                    int top = mid[1] - destHeight / 2;
                    int left = mid[0] - destWidth / 2;
                    destRect = new Rect(left, top, left + destWidth, top + destHeight);
                } else if (source.type == 4) {
                    int destHeight = (int) (source.height * factor);
                    int destWidth = (int) (source.width * factor);

                    // Type 4 is centred horizontally between start and end, and vertically halfway
                    // between mid and the higher of the two points.
                    int centerX = (start[0] + end[0]) / 2;
                    int destX = centerX - destWidth / 2;

                    int faceCapMaxSpace = mid[1] - Math.min(start[1], end[1]);
                    int top = mid[1] - faceCapMaxSpace / 2 - destHeight / 2;
                    destRect = new Rect(destX, top, destX + destWidth, top + destHeight);
                }
            }
            // Types 5, 6 and 0 use spreadRect in either mode; type 5 sits directly above it and
            // type 6 directly below it, both centred horizontally.
            if (source.type == 5) {
                int destHeight = (int) (source.height * factor);
                int destWidth = (int) (source.width * factor);
                int centerX = (int) (spreadRect.left + spreadRect.width() / 2);
                int destX = centerX - destWidth / 2;
                int destTop = (int) (spreadRect.top - destHeight);
                destRect = new Rect(destX, destTop, destX + destWidth, destTop + destHeight);
            } else if (source.type == 6) {
                int destHeight = (int) (source.height * factor);
                int destWidth = (int) (source.width * factor);
                int centerX = (int) (spreadRect.left + spreadRect.width() / 2 - destWidth / 2);
                int destTop = (int) (spreadRect.bottom);
                destRect = new Rect(centerX, destTop, centerX + destWidth, destTop + destHeight);
            } else if (source.type == 0) {
                int destHeight = (int) (source.height * factor);
                int destWidth = (int) (source.width * factor);
                int centerX = (int) (spreadRect.left + spreadRect.width() / 2 - destWidth / 2);
                int destTop = (int) (spreadRect.top + spreadRect.height() / 2 - destHeight / 2);
                destRect = new Rect(centerX, destTop, centerX + destWidth, destTop + destHeight);
            } else if (source.type == 1) {
                int left = (int) (w * source.position[0]);
                int top = (int) (h * source.position[1]);
                destRect = new Rect(left, top, left + source.width, top + source.height);
            }
            // An item whose type matched no branch above, or a type 3 or 4 item without start,
            // gets no rect and is skipped.
            if (destRect != null) {
                drawItem(tmpCanvas, source, destRect, angle, animMode, start, end);
            }
        }

        tmpCanvas.save();
        Matrix matrix = new Matrix();
        // The source and target rectangles are equal, so the composed bitmap is drawn unscaled at
        // the origin.
        matrix.setRectToRect(new RectF(0, 0, w, h), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(tmpBmp, matrix, paint);
    }

    /**
     * Fits the bitmap into destRect, keeping its aspect ratio and aligning it to the bottom-right;
     * skips sources whose bitmap is missing or recycled.
     */
    private void drawItem(Canvas canvas, RecordSource source, Rect destRect, int angle, boolean animMode, int[] start, int[] end) {
        if (destRect != null && source.bitmap != null && !source.bitmap.isRecycled()) {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, source.bitmap.getWidth(), source.bitmap.getHeight()), new RectF(destRect), Matrix.ScaleToFit.END);
            if (source.type == 2 && animMode) {
                // Type 2 turns by angle about the point one third of the way from start towards
                // end.
                matrix.postRotate(angle, (start[0] + start[0] + end[0]) / 3, (start[1] + start[1] + end[1]) / 3);
            }
            paint.setTextSize(40f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawBitmap(source.bitmap, matrix, paint);
        }
    }

    /**
     * Releases every loaded bitmap and clears prepared first, so the old animation is no longer
     * drawn even if the new path fails.
     */
    void setFolder(String path) {
        valid = false;
        prepared = false;
        if (frameGroups != null && frameGroups.size() > 0) {
            for (Map.Entry<Integer, ArrayList<RecordSource>> entry : frameGroups.entrySet()) {
                ArrayList<RecordSource> array = entry.getValue();
                for (int i = 0; i < array.size(); i++) {
                    RecordSource source = array.get(i);
                    if (source != null) {
                        source.recycle();
                    }
                }
                array.clear();
            }
            frameGroups.clear();
        }
        if (path == null || TextUtils.isEmpty(path)) {
            valid = false;
            return;
        }
        // The path names the animation folder itself: /sdcard/anim/heart gives folderPath
        // /sdcard/anim and fileName heart.
        File target = new File(path);
        if (target.exists()) {
            sourceType = SourceType.SDCARD;
            fileName = target.getName();
            folderPath = target.getParent();

            valid = loadParams();
        } else
            valid = false;
    }

    /**
     * Keeps the context for later asset access and sets up the shared paint used for every item
     * and for the composed frame.
     */
    void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
    }

    /**
     * Fills only the field that matches type; a read error, a missing file or sourceType NONE
     * leaves it null, and callers treat null as absent.
     */
    private ResourceData readResource(String path, DataType type) {
        InputStream fis = null;
        String data = null;
        byte[] result = null;
        switch (sourceType) {
            case ASSETS:
                try {
                    // loadParams sets assets before any read is made.
                    fis = assets.open(path);
                    switch (type) {
                        case STRING:
                            data = readString(fis);
                            break;
                        case BYTES:
                            result = readBytes(fis);
                            break;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                break;
            case SDCARD:
                File fJson = new File(path);
                // A path that is not a regular file reads as absent, and nothing is opened.
                if (fJson.isFile()) {
                    try {
                        fis = new FileInputStream(fJson);
                        switch (type) {
                            case STRING:
                                data = readString(fis);
                                break;
                            case BYTES:
                                result = readBytes(fis);
                                break;
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }
        ResourceData resData = new ResourceData();
        resData.text = data;
        resData.bytes = result;
        return resData;
    }

    /**
     * Reads until the stream reports its end, and returns null if any read fails.
     */
    private String readString(InputStream inputStream) {
        ByteArrayOutputStream Result = null;
        try {
            byte[] read_buffer = new byte[8096];
            int len = 0;
            Result = new ByteArrayOutputStream();
            while (true) {
                len = inputStream.read(read_buffer);
                if (len > 0) {
                    // The bytes are decoded once at the end with the platform charset, so a
                    // multi-byte character split across a buffer boundary stays whole.
                    Result.write(read_buffer, 0, len);
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Result = null;
        }

        return Result != null ? Result.toString() : null;
    }

    /**
     * Sizes the array from available() and fills it with a single read.
     */
    private byte[] readBytes(InputStream inputStream) {
        byte[] data = null;
        try {
            data = new byte[inputStream.available()];
            inputStream.read(data);
        } catch (IOException e) {
            data = null;
            e.printStackTrace();
        }
        return data;
    }

    private enum DataType {
        STRING, BYTES
    }

    private class ResourceData {
        String text;
        byte[] bytes;
    }

    private enum SourceType {
        ASSETS, SDCARD, NONE
    }
}
