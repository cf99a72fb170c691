package android.support.v4.util;

/**
 * STAND-IN for the support library's object pools (support-v4 r7 has none; Fresco 1.13 needs
 * them): called members only.
 */
public final class Pools {
	public interface Pool<T> {
		T acquire();

		boolean release(T instance);
	}

	public static class SimplePool<T> implements Pool<T> {
		private final Object[] pool;
		private int size;

		public SimplePool(int maxPoolSize) {
			if (maxPoolSize <= 0) {
				throw new IllegalArgumentException("The max pool size must be > 0");
			}
			pool = new Object[maxPoolSize];
		}

		@Override
		@SuppressWarnings("unchecked")
		public T acquire() {
			if (size == 0) {
				return null;
			}
			T instance = (T) pool[--size];
			pool[size] = null;
			return instance;
		}

		@Override
		public boolean release(T instance) {
			for (int i = 0; i < size; i++) {
				if (pool[i] == instance) {
					throw new IllegalStateException("Already in the pool!");
				}
			}
			if (size < pool.length) {
				pool[size++] = instance;
				return true;
			}
			return false;
		}
	}

	public static class SynchronizedPool<T> extends SimplePool<T> {
		public SynchronizedPool(int maxPoolSize) {
			super(maxPoolSize);
		}

		@Override
		public synchronized T acquire() {
			return super.acquire();
		}

		@Override
		public synchronized boolean release(T instance) {
			return super.release(instance);
		}
	}

	private Pools() {
	}
}
