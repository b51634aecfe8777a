package app.pool;

import androidx.annotation.NonNull;

/**
 * Detects use of an object after it has been released to a pool, see
 * {@link #throwIfRecycled()}.
 */
public abstract class StateVerifier {


    /**
     * A compile-time switch. While it is false, create() returns SimpleStateVerifier, which keeps
     * only a flag. StackTraceStateVerifier also records where the release happened.
     */
    private static final boolean ENABLED = false;

    /**
     * Creates a new verifier for a pooled object.
     *
     * @return StateVerifier
     */
    @NonNull
    public static StateVerifier create() {
        if (ENABLED) {
            return new StackTraceStateVerifier();
        } else {
            return new SimpleStateVerifier();
        }
    }

    /**
     * The private constructor limits subclasses to the nested classes in this file.
     */
    private StateVerifier() {
    }

    /**
     * Throws an exception if this object has been recycled.
     */
    public abstract void throwIfRecycled();


    /**
     * Marks that this object is recycled or not.
     *
     * @param isRecycled
     *            {@code true} means marks the object is recycled. {@code false} means marks the
     *            object is live and can be reused.
     */
    public abstract void setRecycled(boolean isRecycled);

    public static class SimpleStateVerifier extends StateVerifier{
        /**
         * volatile so that a release on one thread is seen by throwIfRecycled on another.
         */
        private volatile boolean isReleased;

        public SimpleStateVerifier(){

        }

        @Override
        public void throwIfRecycled() {
            if (isReleased) {
                throw new IllegalStateException("Already released");
            }
        }

        @Override
        public void setRecycled(boolean isRecycled) {
            isReleased = isRecycled;
        }
    }

    public static class StackTraceStateVerifier extends StateVerifier {
        private volatile RuntimeException recycledAtStackTraceException;

        @Override
        public void throwIfRecycled() {
            if (recycledAtStackTraceException != null) {
                throw new IllegalStateException("Already released", recycledAtStackTraceException);
            }
        }

        @Override
        public void setRecycled(boolean isRecycled) {
            if (isRecycled) {
                // The exception is created at release time to capture that stack. It becomes the
                // cause when a later use throws.
                recycledAtStackTraceException = new RuntimeException("Released");
            } else {
                recycledAtStackTraceException = null;
            }
        }
    }
}
