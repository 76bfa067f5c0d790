package com.rd.xpk.editor.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.parcel.FlagSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of every media object handed to the engine. Its state is a store of numbered slots: data
 * values (long or bytes), arrays of longs and external properties, plus the source paths. The
 * engine reads the object through its handle; pending changes are listed in rebuildOpList.
 */
public abstract class M implements Parcelable {
    // Data slots this class keeps for its own state; the subclasses use the other numbers.
    private static final int SLOT_TIMELINE = 2;//from: low 32 bits, to: high 32 bits
    private static final int SLOT_TIME_RANGE = 3;//start: low 32 bits, end: high 32 bits
    private static final int SLOT_SIZE = 5;//width: low 32 bits, height: high 32 bits
    private static final int SLOT_INTRINSIC_DURATION = 6;
    private static final int SLOT_FLAGS = 8;
    private static final int SLOT_FADE_IN = 9;//low 32 bits
    private static final int SLOT_FADE_OUT = 10;//low 32 bits
    // Data slots at or above this one are questions to the engine: the bytes set are the
    // question, the bytes read back are its answer.
    private static final int SLOT_QUERY_START = 4096;

    /**
     * One counter for the process, so no two objects share a handle. Since it starts at 0 and
     * increments first, 0 is never handed out.
     */
    private static final AtomicLong lastHandle = new AtomicLong();

    /**
     * One Matrix shared by every instance and subclass, so state left by one use carries to the
     * next.
     */
    protected static final Matrix matrix = new Matrix();

    protected long m_lNativeHandle;
    protected FlagSet rebuildOpList = new FlagSet();
    private int id;
    private HashMap<Integer, Long> longData = new HashMap<>();
    private HashMap<Integer, byte[]> bytesData = new HashMap<>();
    private HashMap<Integer, ArrayList<Long>> arrayData = new HashMap<>();
    private HashMap<Integer, Long> externalProperties = new HashMap<>();
    private HashMap<Long, String> sourcePaths = new HashMap<>();

    public M() {
        m_lNativeHandle = lastHandle.incrementAndGet();
        // Called for its side effect of setting the id. It runs before the subclass's own field
        // initializers, so it must not rely on them.
        getMediaObjectType();
    }

    /**
     * Copies the whole store; the copy has its own handle and id and no pending operations.
     */
    public M(M copy) {
        // this() gives the copy a new handle and lets the type set the id. The id is not taken
        // from copy.
        this();
        // Byte arrays are shared with copy, not duplicated. The long arrays are copied so each
        // object can change its own.
        longData.putAll(copy.longData);
        bytesData.putAll(copy.bytesData);
        for (Map.Entry<Integer, ArrayList<Long>> e : copy.arrayData.entrySet()) {
            arrayData.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        externalProperties.putAll(copy.externalProperties);
        sourcePaths.putAll(copy.sourcePaths);
    }

    public enum AnimationType {
        MO_ANIMATION_TYPE_STATIC, MO_ANIMATION_TYPE_MOVE, MO_ANIMATION_TYPE_ZOOM_IN, MO_ANIMATION_TYPE_ZOOM_OUT;

        public static AnimationType valueOf(int value) {
            // The value is the ordinal. One out of range throws ArrayIndexOutOfBoundsException.
            return values()[value];
        }
    }

    public enum Interpolation {
        LINER, ACCELERATE_DECELERATE;

        public static Interpolation valueOf(int value) {
            return values()[value];
        }
    }

    /**
     * Type code of the object for the engine; implementations also set the id.
     */
    protected abstract int getMediaObjectType();

    @Override
    public abstract M clone();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    protected void native_setData(int key, long value) {
        longData.put(key, value);
    }

    protected void native_setData(int key, byte[] data) {
        if (key >= SLOT_QUERY_START) {
            // At or above SLOT_QUERY_START, the bytes stored are the engine's answer, asked about
            // source 0.
            data = native_query(m_lNativeHandle, key, getMediaSourcePath(0), data);
        }
        // Null, whether set or returned, clears the slot.
        if (data == null) {
            bytesData.remove(key);
        } else {
            bytesData.put(key, data);
        }
    }

    protected long native_getLong(int key) {
        Long value = longData.get(key);
        // Unset slots read as 0.
        return value == null ? 0 : value;
    }

    protected int native_getInteger(int key) {
        // Only the low 32 bits, so the high half of a packed pair is dropped.
        return (int) native_getLong(key);
    }

    protected byte[] native_getByteArray(int key) {
        return bytesData.get(key);
    }

    /**
     * Index -1 appends; an index past the end pads the array with zeros.
     */
    protected void native_setArrayData(int key, int index, long value) {
        ArrayList<Long> array = arrayData.get(key);
        if (array == null) {
            array = new ArrayList<>();
            arrayData.put(key, array);
        }
        // Example: on [5], index -1 gives [5, v] and index 3 gives [5, 0, 0, v].
        if (index < 0) {
            array.add(value);
            return;
        }
        while (array.size() <= index) {
            array.add(0L);
        }
        array.set(index, value);
    }

    protected long native_getArrayData(int key, int index) {
        ArrayList<Long> array = arrayData.get(key);
        // Unset arrays and indexes out of range read as 0.
        return array == null || index < 0 || index >= array.size() ? 0 : array.get(index);
    }

    protected int native_getArrayDataSize(int key) {
        ArrayList<Long> array = arrayData.get(key);
        return array == null ? 0 : array.size();
    }

    /**
     * Empties the array; returns how many values it held.
     */
    protected int native_removeArrayData(int key) {
        ArrayList<Long> array = arrayData.remove(key);
        return array == null ? 0 : array.size();
    }

    /**
     * Puts a question to the engine about the media at the path and returns its answer, or null.
     */
    private static native byte[] native_query(long handle, int key, String path, byte[] question);

    protected void appendFlag(long flag) {
        // All flags OR into one slot. existsFlag needs every bit of the mask set.
        native_setData(SLOT_FLAGS, native_getLong(SLOT_FLAGS) | flag);
    }

    protected void removeFlag(long flag) {
        native_setData(SLOT_FLAGS, native_getLong(SLOT_FLAGS) & ~flag);
    }

    protected boolean existsFlag(long flag) {
        return (native_getLong(SLOT_FLAGS) & flag) == flag;
    }

    protected long getExternalProperty(int index) {
        Long value = externalProperties.get(index);
        return value == null ? 0 : value;
    }

    protected void setExternalProperty(int index, long value) {
        externalProperties.put(index, value);
    }

    private int getHigh(int key) {
        // The arithmetic shift keeps the sign of the high half.
        return (int) (native_getLong(key) >> 32);
    }

    private void setPair(int key, int low, int high) {
        // Low is masked to 32 bits so a negative value does not fill the high half. Example: low
        // -1, high 2 gives 0x00000002FFFFFFFF.
        native_setData(key, (low & 0xFFFFFFFFL) | ((long) high << 32));
    }

    public int getWidth() {
        return native_getInteger(SLOT_SIZE);
    }

    public void setWidth(int width) {
        // Read, modify, write: the other half of the pair is kept.
        setPair(SLOT_SIZE, width, getHeight());
    }

    public int getHeight() {
        return getHigh(SLOT_SIZE);
    }

    public void setHeight(int height) {
        setPair(SLOT_SIZE, getWidth(), height);
    }

    public int getIntrinsicDuration() {
        return native_getInteger(SLOT_INTRINSIC_DURATION);
    }

    public void setIntrinsicDuration(int duration) {
        native_setData(SLOT_INTRINSIC_DURATION, duration);
    }

    /**
     * Length played, in ms: the time range, which is the whole intrinsic duration when unset.
     */
    public int getDuration() {
        return getDuration(false);
    }

    protected int getDuration(boolean ignoreSpeed) {
        // Example: a range from 1000 with no end and an intrinsic 5000 gives 4000.
        return getTimeEnd() - getTimeStart();
    }

    public int getTimelineFrom() {
        return native_getInteger(SLOT_TIMELINE);
    }

    public int getTimelineTo() {
        return getHigh(SLOT_TIMELINE);
    }

    /**
     * Place on the parent's timeline, in ms. Refuses a negative start or an end before the start.
     */
    public boolean setTimelineRange(int from, int to) {
        if (from < 0 || to < from) {
            return false;
        }
        setPair(SLOT_TIMELINE, from, to);
        return true;
    }

    public int getTimeStart() {
        return native_getInteger(SLOT_TIME_RANGE);
    }

    /**
     * The end of the time range, or the intrinsic duration while no end is set.
     */
    public int getTimeEnd() {
        int end = getHigh(SLOT_TIME_RANGE);
        // An end of 0 reads as unset, so setTimeRange(0, 0) plays the whole media.
        return end > 0 ? end : getIntrinsicDuration();
    }

    /**
     * Part of the media to play, in ms. Refuses a negative start or an end before the start.
     */
    public boolean setTimeRange(int start, int end) {
        if (start < 0 || end < start) {
            return false;
        }
        setPair(SLOT_TIME_RANGE, start, end);
        return true;
    }

    public M setFadeInOut(int fadeIn, int fadeOut) {
        // Only the low halves change. The high halves are kept as stored.
        setPair(SLOT_FADE_IN, fadeIn, getHigh(SLOT_FADE_IN));
        setPair(SLOT_FADE_OUT, fadeOut, getHigh(SLOT_FADE_OUT));
        return this;
    }

    /**
     * Fades limited to max: ms, or percent of the duration.
     */
    protected void setFadeInOutMax(int fadeIn, int fadeOut, int max, boolean percentOfDuration) {
        // Example: duration 4000 and max 25 with percent give a limit of 1000. This is integer
        // math, so the product must fit an int.
        int limit = percentOfDuration ? getDuration() * max / 100 : max;
        setFadeInOut(Math.min(fadeIn, limit), Math.min(fadeOut, limit));
    }

    public void setMediaFilePath(String filePath) {
        setMediaSourcePath(0, 0, filePath);
    }

    /**
     * Path of source index at position pos (a frame number for sequences); null removes it.
     */
    public boolean setMediaSourcePath(int index, long pos, String path) {
        // pos fills the low half of the key and index the high half, so pos must fit 32 bits
        // unsigned.
        if (pos < 0 || pos > 0xFFFFFFFFL) {
            return false;
        }
        // Example: index 1, pos 3 gives key 0x0000000100000003.
        long key = ((long) index << 32) | pos;
        if (path == null) {
            sourcePaths.remove(key);
        } else {
            sourcePaths.put(key, path);
        }
        return true;
    }

    public String getMediaSourcePath(int index) {
        // Only position 0 of the index is looked up.
        return sourcePaths.get((long) index << 32);
    }

    /**
     * Null rectangles are stored as 0.
     */
    public void setShowRectangle(Rect startRect, Rect endRect) {
        // Slots 14 and 15 hold the start and end rectangles as packed by rectToLong. An all-zero
        // rectangle also packs to 0, so it reads back the same as null.
        native_setData(14, startRect != null ? rectToLong(startRect) : 0);
        native_setData(15, endRect != null ? rectToLong(endRect) : 0);
    }

    public void setShowRectangle(RectF startRect, RectF endRect) {
        setShowRectangle(toRect(startRect), toRect(endRect));
    }

    private static Rect toRect(RectF rectF) {
        if (rectF == null) {
            return null;
        }
        Rect rect = new Rect();
        // round gives the nearest integer edges.
        rectF.round(rect);
        return rect;
    }

    /**
     * The store is read as it stands, so a rebuild only takes the pending operations off the list.
     */
    public M rebuild(boolean recursive) {
        rebuildOpList.clear();
        return this;
    }

    /**
     * Releases the store; the handle becomes 0.
     */
    public void recycle() {
        longData.clear();
        bytesData.clear();
        arrayData.clear();
        externalProperties.clear();
        sourcePaths.clear();
        rebuildOpList.clear();
        // Handle 0 marks a released object, as the counter never hands out 0. The id is kept.
        m_lNativeHandle = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Packs left, top, right and bottom as signed 16-bit values, left in the top bits.
     */
    protected static long rectToLong(Rect rect) {
        // Each side keeps its low 16 bits, so values outside -32768..32767 wrap. Example: 1, 2, 3,
        // 4 give 0x0001000200030004.
        return ((long) (rect.left & 0xFFFF) << 48) | ((long) (rect.top & 0xFFFF) << 32)
                | ((long) (rect.right & 0xFFFF) << 16) | (rect.bottom & 0xFFFF);
    }

    protected static Rect longToRect(long value) {
        // The short casts restore the sign, so 0xFFFF reads back as -1.
        return new Rect((short) (value >> 48), (short) (value >> 32), (short) (value >> 16), (short) value);
    }

    /**
     * Rounds down to one decimal.
     */
    protected static float floor1(float value) {
        // Example: 2.57 gives 2.5, and -0.01 gives -0.1.
        return (float) Math.floor(value * 10) / 10;
    }

    /**
     * Fit: the largest rectangle of the given aspect ratio centred in width x height.
     */
    public static void getClipSrcRect(int width, int height, float aspectRatio, Rect out) {
        // When the box is wider than the ratio, the rectangle keeps the full height and its width
        // is cut and centred. Example: 1920 x 1080 at ratio 1 gives 420, 0, 1500, 1080.
        if (width / (float) height > aspectRatio) {
            int w = Math.round(height * aspectRatio);
            out.set((width - w) / 2, 0, (width - w) / 2 + w, height);
        } else {
            int h = Math.round(width / aspectRatio);
            out.set(0, (height - h) / 2, width, (height - h) / 2 + h);
        }
    }

    /**
     * Fit of the destination's aspect ratio in the source.
     */
    public static void getClipSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, Rect out) {
        getClipSrcRect(srcWidth, srcHeight, dstWidth / (float) dstHeight, out);
    }

    /**
     * Fill: the smallest rectangle of the given aspect ratio centred over width x height.
     */
    public static void getClipDstRect(float aspectRatio, int width, int height, Rect out) {
        if (width / (float) height > aspectRatio) {
            // Example: 1920 x 1080 at ratio 1 gives 0, -420, 1920, 1500, which reaches past the
            // box.
            int h = Math.round(width / aspectRatio);
            out.set(0, (height - h) / 2, width, (height - h) / 2 + h);
        } else {
            int w = Math.round(height * aspectRatio);
            out.set((width - w) / 2, 0, (width - w) / 2 + w, height);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Replaces the store with the one written by writeToParcel; the handle stays this object's.
     * Arrays are not parcelled: they link other objects by handle, and their owners rebuild them.
     */
    protected void readFromParcel(Parcel in) {
        // Order must match writeToParcel: id, longs, bytes, external properties, then paths, each
        // led by its count.
        id = in.readInt();
        // Each map is cleared first, so nothing of the old store survives. Arrays are left as they
        // are.
        longData.clear();
        for (int i = in.readInt(); i > 0; i--) {
            longData.put(in.readInt(), in.readLong());
        }
        bytesData.clear();
        for (int i = in.readInt(); i > 0; i--) {
            bytesData.put(in.readInt(), in.createByteArray());
        }
        externalProperties.clear();
        for (int i = in.readInt(); i > 0; i--) {
            externalProperties.put(in.readInt(), in.readLong());
        }
        sourcePaths.clear();
        for (int i = in.readInt(); i > 0; i--) {
            sourcePaths.put(in.readLong(), in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(longData.size());
        for (Map.Entry<Integer, Long> e : longData.entrySet()) {
            out.writeInt(e.getKey());
            out.writeLong(e.getValue());
        }
        out.writeInt(bytesData.size());
        for (Map.Entry<Integer, byte[]> e : bytesData.entrySet()) {
            out.writeInt(e.getKey());
            out.writeByteArray(e.getValue());
        }
        out.writeInt(externalProperties.size());
        for (Map.Entry<Integer, Long> e : externalProperties.entrySet()) {
            out.writeInt(e.getKey());
            out.writeLong(e.getValue());
        }
        out.writeInt(sourcePaths.size());
        for (Map.Entry<Long, String> e : sourcePaths.entrySet()) {
            out.writeLong(e.getKey());
            out.writeString(e.getValue());
        }
    }
}
