/*
 * Gives callers the static lock object held by LockHolder to synchronize on.
 */
package unnamed;

class SharedLock {
    public static final Object getLock() {
        return LockHolder.lock;
    }
}
