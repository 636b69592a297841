/*
 * Empty final class with no fields, methods or behavior.
 */
package com.pelmezo.ktvplayer.Video;

public final class PlaceholderOne {}
