/*
 * Contract for controlling a download: pause, resume and stop.
 */
package com.pelmezo.android.stb.util.download;

import androidx.annotation.Keep;

@Keep
public interface IDownloadController {
    void pause();

    void resume();

    void stop();
}
