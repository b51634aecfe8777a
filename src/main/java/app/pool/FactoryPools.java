package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides factory methods for constructing new {@link androidx.core.util.Pools.Pool}s with
 * {@link app.pool.FactoryPools.Poolable} objects and list implementations.
 */
public final class FactoryPools {
    /**
     * Capacity used by listPool(); once the backing pool holds this many objects, further releases
     * are refused.
     */
    private static final int DEFAULT_POOL_SIZE = 20;
    private static final String TAG = "FactoryPools";

    /**
     * Resetter that leaves released objects unchanged.
     */
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>(){

        @Override
        public void reset(@NonNull Object object){
            // do nothing
        }
    };

    /**
     * An interface for objects that can be held in a pool.
     */
    public interface Poolable {
        /**
         * Returns the {@link app.pool.StateVerifier} for this object.
         */
        @NonNull
        StateVerifier getStateVerifier();
    }

    /**
     * An interface for creating new objects for a pool.
     *
     * @param <T>
     *            The type of object that will be created.
     */
    public interface Factory<T> {
        /**
         * Create a new instance of type T.
         */
        T create();
    }

    /**
     * An interface to reset objects when they are returned to the pool.
     *
     * @param <T>
     *            The type of object to reset.
     */
    public interface Resetter<T> {
        /**
         * Reset the object when it is released to the pool.
         *
         * @param object
         *            The object to reset.
         */
        void reset(@NonNull T object);
    }

    private FactoryPools() {
            // Prevent instantiation.
        }

    /**
     * Wraps a {@link androidx.core.util.Pools.Pool} so that objects are reset when they are
     * returned to the pool.
     *
     * @param pool
     *            The pool to wrap.
     * @param factory
     *            The factory to use to create new instances of the type contained in the pool when
     *            the pool has no instances to return.
     * @param resetInitializer
     *            The reset method that will be called when objects are released to the pool.
     * @param <T>
     *            The type of object the pool will hold.
     * @return A new pool that will reset released objects and create new instances of type T.
     */
    @NonNull
    private static <T> Pool<T> wrapPool(@NonNull Pool<T> pool, @NonNull Factory<T> factory,
            @NonNull Resetter<T> resetInitializer) {
        // Every pool this class hands out goes through FactoryPool, so acquire falls back to the
        // factory and release runs the resetter.
        return new FactoryPool<>(pool, factory, resetInitializer);
    }

    /**
     * Used for Poolable types. FactoryPool still flips their recycled flag on acquire and release;
     * only the reset step does nothing.
     */
    @NonNull
    private static <T extends Poolable> Pool<T> wrapWithNoOpResetter(@NonNull Pool<T> pool,
            @NonNull Factory<T> factory) {
        return wrapPool(pool, factory, FactoryPools.<T>noOpResetter());
    }

    /**
     * A {@link androidx.core.util.Pools.Pool} that uses a {@link app.pool.FactoryPools.Factory} to
     * make new instances when the pool is empty.
     *
     * @param <T>
     *            The type of data contained in the pool.
     */
    public static final class FactoryPool<T> implements Pool<T> {
        private final Resetter<T> resetter;
        private final Factory<T> factory;
        private final Pool<T> pool;

        /**
         * Constructor for FactoryPool with a backing pool and a Factory.
         *
         * @param pool
         *            The underlying pool that will hold data.
         * @param factory
         *            The factory to use to create new instances when the backing pool is empty.
         */
        public FactoryPool(@NonNull Pool<T> pool, @NonNull Factory<T> factory,
                @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * Falls back to the factory when the backing pool is empty. The recycled flag is cleared
         * for both reused and newly created objects.
         */
        @Override
            public T acquire() {
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();

                // The isLoggable check avoids building the message string when verbose logging is
                // off.
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable)result).getStateVerifier().setRecycled(false);
            }
            return result;
        }

        /**
         * Order: the object is marked recycled and reset before it is offered to the backing pool.
         * If that pool is full it returns false and the object is dropped, but it stays marked
         * recycled and reset.
         */
        @Override
            public boolean release(@NonNull T instance) {
            if (instance instanceof Poolable) {
                ((Poolable)instance).getStateVerifier().setRecycled(true);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    @NonNull
    private static <T> Resetter<T> noOpResetter() {
        // The unchecked cast holds because this resetter never touches its argument, so one shared
        // instance serves every T.
        return (Resetter<T>)NO_OP_RESETTER;
    }

    /**
     * Returns a non-thread safe {@link androidx.core.util.Pools.Pool} of the given maxSize that
     * creates new instances with the given {@link app.pool.FactoryPools.Factory} and which performs
     * no initialization or validation of returned objects.
     *
     * @param <T>
     *            The type of object the pool will hold.
     * @param maxSize
     *            The maximum number of objects that the pool will hold.
     * @param factory
     *            The factory to use to construct new objects.
     */
    @NonNull
    public static <T extends Poolable> Pool<T> simplePool(int maxSize, @NonNull Factory<T> factory) {
        // SimplePool has no locking, so this pool must stay on one thread. maxSize must be
        // positive; SimplePool rejects zero or negative sizes.
        return wrapWithNoOpResetter(new SimplePool<T>(maxSize), factory);
    }

    /**
     * Returns a thread safe {@link androidx.core.util.Pools.Pool} of the given maxSize that creates
     * new instances with the given {@link app.pool.FactoryPools.Factory} and which performs no
     * initialization or validation of returned objects.
     *
     * @param <T>
     *            The type of object the pool will hold.
     * @param maxSize
     *            The maximum number of objects that the pool will hold.
     * @param factory
     *            The factory to use to construct new objects.
     */
    @NonNull
    public static <T extends Poolable> Pool<T> synchronizedPool(int maxSize,
            @NonNull Factory<T> factory) {
        // SynchronizedPool locks acquire and release, so several threads may share this pool.
        return wrapWithNoOpResetter(new SynchronizedPool<T>(maxSize), factory);
    }

    /**
     * Returns a thread safe {@link androidx.core.util.Pools.Pool} that creates empty {@link
     * java.util.ArrayList}s when the pool is empty.
     *
     * @param <T>
     *            The type of object the list will contain.
     */
    @NonNull
    public static <T> Pool<List<T>> listPool() {
        // Uses the default capacity of 20 lists.
        return listPoolOfSize(DEFAULT_POOL_SIZE);
    }

    /**
     * Returns a thread safe {@link androidx.core.util.Pools.Pool} of the given maxSize that creates
     * empty {@link java.util.ArrayList}s when the pool is empty.
     *
     * <p>Lists released to this pool will be reset through {@link List#clear()} before being
     * added to the pool.
     */
    @NonNull
    public static <T> Pool<List<T>> listPoolOfSize(int maxSize) {
        // Lists are not Poolable, so no recycled flag guards them. A released list is cleared and
        // later handed out again as the same instance, so callers must not use it after release.
        return wrapPool(new SynchronizedPool<List<T>>(maxSize),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> list) {
                        // Clearing empties the list but keeps its backing capacity, which is what
                        // makes reusing it worthwhile.
                        list.clear();
                    }
                });
    }
}
