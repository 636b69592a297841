/*
 * Final class with no members, used as an empty utility holder.
 */
package com.pelmezo.ktv.thunderijkplayer.jni;

public final class JniUtils {
}
