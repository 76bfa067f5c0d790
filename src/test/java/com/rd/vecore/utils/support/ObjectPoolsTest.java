/*
 * Exercises a pool of capacity 2: acquire on an empty pool returns null, releasing the same object
 * twice throws, release returns false once full, and objects come back last released first.
 */
package com.rd.vecore.utils.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ObjectPoolsTest {

    @Test
    public void acquiresLastReleasedAndRefusesWhenFull() {
        ObjectPools.Pool<Object> pool = new ObjectPools.SynchronizedPool<>(2);
        Object a = new Object(), b = new Object();
        assertNull(pool.acquire());
        assertTrue(pool.release(a));
        try {
            pool.release(a);
            fail("released twice");
        } catch (IllegalStateException expected) {
        }
        assertTrue(pool.release(b));
        assertFalse(pool.release(new Object()));
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
        try {
            // A capacity of zero is rejected when the pool is built.
            new ObjectPools.Pool<>(0);
            fail("empty pool");
        } catch (IllegalArgumentException expected) {
        }
    }
}
