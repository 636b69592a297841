package com.pelmezo.ktv;

/**
 * Final and empty: it declares no members.
 */
public final class PlaceholderHolder {
}
