/*
 * Wraps one Android Parcel obtained at construction and appends values to it; each write method
 * returns the same writer so calls can be chained. writeObject prefixes each value with a VAL_*
 * type tag and dispatches on its runtime type, while the list, map, sparse array and object array
 * writers emit a count (-1 for null) and then recurse through writeObject per element. toBytes
 * marshalls everything written so far, and recycle releases the parcel, so it must be the last
 * call on the writer.
 */
package com.rd.xpk.parcel;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class ParcelWriter {
    /**
     * These tag numbers become part of the produced bytes, so changing any value changes how
     * existing output must be interpreted.
     */
    private static final int VAL_NULL = -1;
    private static final int VAL_STRING = 0;
    private static final int VAL_INTEGER = 1;
    private static final int VAL_MAP = 2;
    private static final int VAL_BYTE = 3;
    private static final int VAL_SHORT = 4;
    private static final int VAL_LONG = 5;
    private static final int VAL_FLOAT = 6;
    private static final int VAL_DOUBLE = 7;
    private static final int VAL_BOOLEAN = 8;
    private static final int VAL_CHARSEQUENCE = 9;
    private static final int VAL_LIST = 20;
    private static final int VAL_SPARSEARRAY = 21;
    private static final int VAL_BYTEARRAY = 22;
    private static final int VAL_STRINGARRAY = 23;
    private static final int VAL_INTARRAY = 24;
    private static final int VAL_LONGARRAY = 25;
    private static final int VAL_FLOATARRAY = 26;
    private static final int VAL_DOUBLEARRAY = 27;
    private static final int VAL_BOOLEANARRAY = 28;
    private static final int VAL_CHARSEQUENCEARRAY = 29;
    private static final int VAL_OBJECTARRAY = 30;
    private static final int VAL_POINT = 40;
    private static final int VAL_POINTF = 41;
    private static final int VAL_RECT = 42;
    private static final int VAL_RECTF = 43;

    /**
     * Owned by this writer from construction until recycle; after recycle the parcel must not be
     * used.
     */
    private Parcel parcel;

    private ParcelWriter() {
        this.parcel = Parcel.obtain();
    }

    public static ParcelWriter create() {
        return new ParcelWriter();
    }

    public ParcelWriter writeBoolean(boolean val) {
        // Booleans take a full int, 1 or 0, the same encoding used by the Boolean branch of
        // writeObject.
        parcel.writeInt(val ? 1 : 0);

        return this;
    }

    public void recycle() {
        parcel.recycle();
    }

    public ParcelWriter writeDouble(double val) {
        parcel.writeDouble(val);

        return this;
    }

    public ParcelWriter writeDoubleArray(double[] val) {
        parcel.writeDoubleArray(val);

        return this;
    }

    public ParcelWriter writeFloat(float val) {
        parcel.writeFloat(val);

        return this;
    }

    public ParcelWriter writeFloatArray(float[] val) {
        parcel.writeFloatArray(val);

        return this;
    }

    public ParcelWriter writeInt(int val) {
        parcel.writeInt(val);

        return this;
    }

    public ParcelWriter writeLong(long val) {
        parcel.writeLong(val);

        return this;
    }

    // Writes a type tag followed by the value.
    public ParcelWriter writeObject(Object val) {
        // Branch order matters: String is tested before CharSequence and String[] before
        // CharSequence[], because the later types would also match. Byte and Short are widened and
        // written as ints, so a Short 7 becomes tag 4 followed by int 7.
        if (val == null) {
            return writeInt(VAL_NULL);
        } else if (val instanceof String) {
            return writeInt(VAL_STRING).writeString((String) val);
        } else if (val instanceof Integer) {
            return writeInt(VAL_INTEGER).writeInt(((Integer) val).intValue());
        } else if (val instanceof Map) {
            return writeInt(VAL_MAP).writeMap((Map) val);
        } else if (val instanceof Byte) {
            return writeInt(VAL_BYTE).writeInt(((Byte) val).intValue());
        } else if (val instanceof Short) {
            return writeInt(VAL_SHORT).writeInt(((Short) val).intValue());
        } else if (val instanceof Long) {
            return writeInt(VAL_LONG).writeLong(((Long) val).longValue());
        } else if (val instanceof Float) {
            return writeInt(VAL_FLOAT).writeFloat(((Float) val).floatValue());
        } else if (val instanceof Double) {
            return writeInt(VAL_DOUBLE).writeDouble(((Double) val).doubleValue());
        } else if (val instanceof Boolean) {
            return writeInt(VAL_BOOLEAN).writeInt(((Boolean) val).booleanValue() ? 1 : 0);
        } else if (val instanceof CharSequence) {
            // Goes through writeCharSequence, which adds an extra int 1 between the tag and the
            // string.
            writeInt(VAL_CHARSEQUENCE);
            writeCharSequence((CharSequence) val);
            return this;
        } else if (val instanceof List) {
            return writeInt(VAL_LIST).writeList((List) val);
        } else if (val instanceof SparseArray) {
            return writeInt(VAL_SPARSEARRAY).writeSparseArray((SparseArray) val);
        } else if (val instanceof boolean[]) {
            // The Parcel array writers store the array length themselves before the elements.
            writeInt(VAL_BOOLEANARRAY);
            parcel.writeBooleanArray((boolean[]) val);
            return this;
        } else if (val instanceof byte[]) {
            writeInt(VAL_BYTEARRAY);
            parcel.writeByteArray((byte[]) val);
            return this;
        } else if (val instanceof String[]) {
            writeInt(VAL_STRINGARRAY);
            parcel.writeStringArray((String[]) val);
            return this;
        } else if (val instanceof CharSequence[]) {
            writeInt(VAL_CHARSEQUENCEARRAY);
            writeCharSequenceArray((CharSequence[]) val);
            return this;
        } else if ((val instanceof int[]) || (val instanceof Integer[])) {
            writeInt(VAL_INTARRAY);
            // A boxed Integer[] is unboxed into an int[] so both forms share tag 24; a null
            // element throws NullPointerException while unboxing.
            if (val instanceof Integer[]) {
                Integer[] array = (Integer[]) val;
                int[] it = new int[array.length];
                for (int i = 0; i < it.length; i++) {
                    it[i] = array[i];
                }
                parcel.writeIntArray(it);
            } else
                this.parcel.writeIntArray((int[]) val);

            return this;
        } else if ((val instanceof long[]) || (val instanceof Long[])) {
            writeInt(VAL_LONGARRAY);
            if (val instanceof Long[]) {
                Long[] array = (Long[]) val;
                long[] it = new long[array.length];
                for (int i = 0; i < it.length; i++) {
                    it[i] = array[i];
                }
                this.parcel.writeLongArray(it);
            } else
                this.parcel.writeLongArray((long[]) val);

            return this;
        } else if ((val instanceof double[]) || (val instanceof Double[])) {
            writeInt(VAL_DOUBLEARRAY);
            if (val instanceof Double[]) {
                Double[] array = (Double[]) val;
                double[] it = new double[array.length];
                for (int i = 0; i < it.length; i++) {
                    it[i] = array[i];
                }
                // The tag is already written, so the delegated call adds only the array contents.
                return writeDoubleArray(it);
            }
            return writeDoubleArray((double[]) val);
        } else if ((val instanceof float[]) || (val instanceof Float[])) {
            writeInt(VAL_FLOATARRAY);
            if (val instanceof Float[]) {
                Float[] array = (Float[]) val;
                float[] it = new float[array.length];
                for (int i = 0; i < it.length; i++) {
                    it[i] = array[i];
                }
                return writeFloatArray(it);
            }
            return writeFloatArray((float[]) val);
        } else if (val instanceof Point) {
            writeInt(VAL_POINT);
            ((Point) val).writeToParcel(parcel, 0);
            return this;
        } else if (val instanceof PointF) {
            writeInt(VAL_POINTF);
            ((PointF) val).writeToParcel(parcel, 0);
            return this;
        } else if (val instanceof Rect) {
            writeInt(VAL_RECT);
            ((Rect) val).writeToParcel(parcel, 0);
            return this;
        } else if (val instanceof RectF) {
            writeInt(VAL_RECTF);
            ((RectF) val).writeToParcel(parcel, 0);
            return this;
        } else if (val.getClass().isArray()
                && val.getClass().getComponentType() == Object.class) {
            this.writeInt(VAL_OBJECTARRAY);
            writeArray((Object[]) val);
            return this;
        }
        // Nothing is written for the unsupported value itself, but anything an enclosing list, map
        // or array already wrote stays in the parcel.
        throw new RuntimeException("Parcel: unable to marshal value " + val);
    }

    /**
     * Layout is size, then for each index its int key and tagged value; a null array writes only
     * -1.
     */
    public final ParcelWriter writeSparseArray(SparseArray<?> val) {
        if (val == null) {
            return writeInt(-1);
        }
        int N = val.size();
        writeInt(N);
        int i = 0;
        while (i < N) {
            writeInt(val.keyAt(i));
            writeObject(val.valueAt(i));
            i++;
        }
        return this;
    }

    public ParcelWriter writeString(String val) {
        parcel.writeString(val);

        return this;
    }

    public final ParcelWriter writeList(List val) {
        if (val == null) {
            return writeInt(-1);
        }
        // For example, a list holding two Longs writes 2, then tag 5 and the first long, then tag
        // 5 and the second long.
        int N = val.size();
        writeInt(N);
        for (int i = 0; i < N; i++) {
            writeObject(val.get(i));
        }
        return this;
    }

    /**
     * Entries follow the map's own iteration order, and both key and value carry a type tag.
     */
    public ParcelWriter writeMap(Map val) {
        if (val == null) {
            return writeInt(-1);
        }
        Set entrySet = val.entrySet();
        writeInt(entrySet.size());
        Iterator iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Entry e = (Entry) iterator.next();
            writeObject(e.getKey());
            writeObject(e.getValue());
        }
        return this;
    }

    /**
     * Returns the bytes written so far without ending the writer, so more writes may follow;
     * FlagSet calls this before recycle.
     */
    public byte[] toBytes() {
        return parcel.marshall();
    }

    /**
     * Replaces the parcel's contents with len bytes of data starting at offset start.
     */
    public void unmarshall(byte[] data, int start, int len) {
        parcel.unmarshall(data, start, len);
    }

    public final void writeCharSequence(CharSequence val) {
        // The marker int 1 is written even for null, so a null sequence becomes 1 followed by a
        // null string.
        parcel.writeInt(1);
        if (val != null)
            parcel.writeString(val.toString());
        else
            parcel.writeString(null);
    }

    /**
     * Writes the count, or -1 for a null array, then each element through writeCharSequence
     * without type tags.
     */
    private void writeCharSequenceArray(CharSequence[] array) {
        if (array != null) {
            int N = array.length;
            writeInt(N);
            for (int i = 0; i < N; i++) {
                writeCharSequence(array[i]);
            }
        } else
            writeInt(-1);
    }

    /**
     * Same layout as writeList: count, or -1 for null, then each element tagged through
     * writeObject.
     */
    public final void writeArray(Object[] val) {
        if (val == null) {
            writeInt(-1);
            return;
        }
        int N = val.length;
        writeInt(N);
        for (int i = 0; i < N; i++) {
            writeObject(val[i]);
        }
    }

}
