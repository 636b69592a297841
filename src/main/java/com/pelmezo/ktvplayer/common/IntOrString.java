/*
 * Wraps a value that is checked at runtime to be an Integer or a String, since the type parameter
 * alone cannot express that restriction.
 */
package com.pelmezo.ktvplayer.common;

public class IntOrString<T> {
    private T value;

    public IntOrString(T value) {
        // Null fails both instanceof tests, so it is rejected too.
        if (value instanceof Integer || value instanceof String) {
            this.value = value;
        } else {
            throw new IllegalArgumentException("Value must be Integer or String");
        }
    }

    public T getValue() {
        return value;
    }
}
