/*
 * Empty final class with no members; it cannot be subclassed.
 */
package com.pelmezo.ktv;

public final class EmptyMarker {}
