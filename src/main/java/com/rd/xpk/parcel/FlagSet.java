/*
 * Collects long flag values, each combined with a group number shifted into bits 16 and up, keeps
 * them unique in insertion order, then serializes them through ParcelWriter as a boolean plus a
 * tagged list and empties itself.
 */
package com.rd.xpk.parcel;

import java.util.ArrayList;

public class FlagSet {

    private ArrayList<Long> flags;

    public FlagSet() {
        this.flags = new ArrayList();
    }

    public void clear() {
        this.flags.clear();
    }

    public boolean add(long val) {
        return add(val, 0);
    }

    // A 5 cancels a pending 4 of the same group instead of being stored.
    public boolean add(long val, int group) {
        // For example, group 2 with value 5 gives 5 | (2 << 16) = 131077.
        Long target = val | (((long) group) << 16);
        if (val == 5) {
            Long smallTarget = 4 | (((long) group) << 16);
            if (this.flags.contains(smallTarget)) {
                this.flags.remove(smallTarget);
                return true;
            }
        }
        if (this.flags.contains(target))
            return true;
        return this.flags.add(target);
    }

    public byte[] toBytes(boolean isConnect) {
        ParcelWriter p = ParcelWriter.create();
        try {
            if (flags.size() <= 0)
                return null;

            p.writeBoolean(isConnect);
            p.writeList(flags);
            // The list is emptied only after a successful write, so the returned bytes carry each
            // pending flag once; an empty set returns null and writes nothing.
            flags.clear();
            return p.toBytes();
        } finally {
            p.recycle();
        }
    }

}
