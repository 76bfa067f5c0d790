/*
 * Provides fixed-capacity object pools. Pool keeps released instances in an array used as a stack,
 * so acquire hands back the most recently released one. SynchronizedPool wraps both calls in one
 * private lock so it can be used across threads. acquire returns null when the pool is empty, and
 * release returns false when it is full, leaving the instance with the caller.
 */
package com.rd.vecore.utils.support;

public final class ObjectPools {

	public static class SynchronizedPool<T> extends Pool<T> {
		private final Object lock = new Object();

		public SynchronizedPool(int maxPoolSize) {
			super(maxPoolSize);
		}

		@Override
		public T acquire() {
			synchronized (lock) {
				return super.acquire();
			}
		}

		@Override
		public boolean release(T element) {
			synchronized (lock) {
				return super.release(element);
			}
		}
	}

	public static class Pool<T> {

		private final Object[] pool;

		private int poolSize;

		public Pool(int maxPoolSize) {
			if (maxPoolSize <= 0) {
				throw new IllegalArgumentException(
						"The max pool size must be > 0");
			}
			pool = new Object[maxPoolSize];
		}

		@SuppressWarnings("unchecked")
		public T acquire() {
			if (poolSize > 0) {
				final int lastPooledIndex = poolSize - 1;
				T instance = (T) pool[lastPooledIndex];
				// Clearing the slot drops the pool's reference, so the handed-out object is held
				// only by the caller.
				pool[lastPooledIndex] = null;
				poolSize--;
				return instance;
			}
			return null;
		}

		public boolean release(T instance) {
			// This is an identity check over the filled slots, linear in the pool size. Releasing
			// the same instance twice throws, so two acquirers never share one object.
			if (isInPool(instance)) {
				throw new IllegalStateException("Already in the pool!");
			}
			if (poolSize < pool.length) {
				pool[poolSize] = instance;
				poolSize++;
				return true;
			}
			return false;
		}

		private boolean isInPool(T instance) {
			for (int i = 0; i < poolSize; i++) {
				if (pool[i] == instance) {
					return true;
				}
			}
			return false;
		}
	}
}
