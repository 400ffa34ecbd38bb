package com.meltezo.adsdkgroup.inter;

/**
 * A supplier whose get may throw a checked exception.
 */
public interface ThrowingSupplier<T> {
    /**
     * Gets a result.
     *
     * @return a result
     */
    T get() throws Exception;
}
