/*
 * Declares an empty generic interface with one type parameter and no methods.
 */
package com.pelmezo.ktv;

public interface GenericMarker<T> {
}
