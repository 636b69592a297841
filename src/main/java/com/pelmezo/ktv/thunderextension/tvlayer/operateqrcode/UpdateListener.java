/*
 * Listener for progress updates keyed by an md5 string and percent.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode;

public interface UpdateListener {

    public void onUpdate(String md5, long percent);
}
