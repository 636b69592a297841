package com.pelmezo.ktv.player.mediaplayer.video;

import android.content.Context;

import com.pelmezo.android.stb.util.log.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 海思平台的"梦幻屏"多窗口: 从配置文件读取窗口区域。
 */
class DreamLand {

    static class DreamLandManager {
        private static final DreamLandManager instance = new DreamLandManager();
        private Context context;

        static DreamLandManager getInstance() {
            return instance;
        }

        void init(Context context) {
            this.context = context;
        }

        void show(String path) {
            try {
                String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
                DreamLandAuxiliary.getInstance().loadFromJson(json);
                DreamLandAuxiliary.getInstance().activate(0);
            } catch (IOException e) {
                Logger.error("DreamLand", "read " + path + " failed: " + e.getMessage());
            }
        }

        void hide() {
            DreamLandAuxiliary.getInstance().release(DreamLandAuxiliary.getInstance().getActiveId());
        }
    }
}
