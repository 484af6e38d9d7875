/*
 * The lock is static final, so the JVM creates it once, on the class's first use.
 */
package unnamed;

/**
 * Holds the lock SharedLock hands out, created when first asked for.
 */
class LockHolder {
    static final Object lock = new Object();
}
