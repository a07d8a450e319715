/*
 * Minimal iterator with hasNext and next only; it shares its simple name with java.util.Iterator,
 * so code using both needs qualified names.
 */
package com.melnovel.melnovel.core.interfaces;

public interface Iterator<T> {
    boolean hasNext();

    T next();
}
