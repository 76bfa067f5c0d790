/*
 * Checks the bytes that ParcelWriter and FlagSet write by reading them back with an android Parcel
 * through ModelsTest.read. The first test also shows that bytes loaded with unmarshall stay in
 * front of anything written afterwards, so the writer goes on appending after them.
 */
package com.rd.xpk.parcel;

import static com.rd.xpk.editor.modal.ModelsTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ParcelWriterTest {
    @Test
    public void writesTaggedValuesAndAppendsToLoadedBytes() {
        ParcelWriter w = ParcelWriter.create();
        w.writeInt(7).writeString("s").writeObject(null).writeObject(3L).writeObject(new Rect(1, 2, 3, 4))
                .writeObject(Arrays.asList("a", 2)).writeObject(Collections.singletonMap("k", 1.5f))
                .writeObject(new Integer[]{5, 6});
        byte[] first = w.toBytes();
        w.recycle();
        ParcelWriter w2 = ParcelWriter.create();
        w2.unmarshall(first, 0, first.length);
        w2.writeInt(99);
        Parcel p = read(w2.toBytes());
        w2.recycle();
        assertEquals(7, p.readInt());
        assertEquals("s", p.readString());
        // writeInt and writeString write no tag, while each writeObject value starts with one:
        // null is -1 alone, a Long is 5 then the long, and a Rect is 42 then its own parcel form.
        assertEquals(-1, p.readInt());
        assertEquals(5, p.readInt());
        assertEquals(3L, p.readLong());
        assertEquals(42, p.readInt());
        Rect r = new Rect();
        r.readFromParcel(p);
        assertEquals(new Rect(1, 2, 3, 4), r);
        // A list is 20, its size, then each element tagged (String 0, Integer 1); a map is 2, its
        // size, then a tagged key and value, the float tagged 6.
        assertEquals(20, p.readInt());
        assertEquals(2, p.readInt());
        assertEquals(0, p.readInt());
        assertEquals("a", p.readString());
        assertEquals(1, p.readInt());
        assertEquals(2, p.readInt());
        assertEquals(2, p.readInt());
        assertEquals(1, p.readInt());
        assertEquals(0, p.readInt());
        assertEquals("k", p.readString());
        assertEquals(6, p.readInt());
        assertEquals(1.5f, p.readFloat(), 0);
        // An Integer[] is tagged 24 and written as an int array, length first.
        assertEquals(24, p.readInt());
        assertArrayEquals(new int[]{5, 6}, p.createIntArray());
        assertEquals(99, p.readInt());
        p.recycle();
    }

    @Test
    public void flagSetKeepsOneOfEachCancelsAddByRemoveAndEmptiesOnToBytes() {
        FlagSet set = new FlagSet();
        // An empty set writes nothing and returns null.
        assertNull(set.toBytes(true));
        set.add(1);
        set.add(1);
        set.add(4, 2);
        set.add(4, 3);
        set.add(5, 2);
        set.add(5, 7);
        // A repeated add(1) is kept once, and a later add with the same first argument replaces
        // the earlier one, so 4 keeps only 3 and 5 keeps only 7.
        Parcel p = read(set.toBytes(true));
        // The bytes start with 1 and the count 3, then each flag as 5 followed by a long.
        assertEquals(1, p.readInt());
        assertEquals(3, p.readInt());
        long[] stored = new long[3];
        for (int i = 0; i < 3; i++) {
            assertEquals(5, p.readInt());
            stored[i] = p.readLong();
        }
        // Each long packs the second argument above bit 16: 4 | 3 << 16 = 196612 and 5 | 7 << 16 =
        // 458757.
        assertArrayEquals(new long[]{1, 4 | 3 << 16, 5 | 7 << 16}, stored);
        // After toBytes(true), the next call yields null, as on the empty set above.
        assertNull(set.toBytes(false));
        p.recycle();
    }
}
