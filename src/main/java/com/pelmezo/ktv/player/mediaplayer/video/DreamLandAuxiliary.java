/*
 * Parses a JSON description into a list of rectangular regions and tracks which id currently owns
 * them. loadFromJson replaces the regions and marks the data ready, activate sets the owning id,
 * and isReady needs both the id to match and the data to be ready. release clears everything only
 * for the owning id. The state methods synchronize on the instance, and getInstance lazily creates
 * a shared object.
 */
package com.pelmezo.ktv.player.mediaplayer.video;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderjni.dreamland.DreamLandDetailInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DreamLandAuxiliary {

    /**
     * Non-static inner class; note that the constructor takes x before y, unlike the field order.
     */
    public class DreamLandRegion {
        public int originY;
        public int originX;
        public int width;
        public int height;

        DreamLandRegion(int originX, int originY, int width, int height) {
            this.originX = originX;
            this.originY = originY;
            this.width = width;
            this.height = height;
        }
    }

    private static String TAG = "DreamLandAuxiliary";
    private ArrayList<DreamLandRegion> regions;
    private static DreamLandAuxiliary instance;
    private int activeId = -1;
    private boolean dataReady = false;
    private int specialWindow;

    public DreamLandAuxiliary() {
        // Constructing an object directly clears the shared instance, so the next getInstance call
        // builds a new one.
        instance = null;
        regions = new ArrayList<DreamLandRegion>();
    }

    static synchronized DreamLandAuxiliary getInstance() {
        if (instance == null) {
            instance = new DreamLandAuxiliary();
        }
        return instance;
    }

    private List<DreamLandDetailInfo.MvBean> parseMvBeans(String dreamLandDataJson) {
        List<DreamLandDetailInfo.MvBean> mv = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            DreamLandDetailInfo dreamLandBean = mapper.readValue(dreamLandDataJson,
                    DreamLandDetailInfo.class);
            specialWindow = dreamLandBean.getSpecialWindow();
            mv = dreamLandBean.getMv();
        } catch (IOException e) {
            // On a parse failure this returns null and leaves specialWindow at its previous value.
            e.printStackTrace();
        }
        return mv;
    }

    public synchronized void release(int id) {
        // A release from any id other than the active one is ignored.
        if (activeId != id) {
            return;
        }
        regions.clear();
        activeId = -1;
        dataReady = false;
    }

    public synchronized ArrayList<DreamLandRegion> getRegions() {
        // Returns the live list, not a copy, so a later loadFromJson or release changes what
        // callers hold.
        return regions;
    }

    public synchronized void activate(int id) {
        activeId = id;
        dataReady = true;
    }

    public synchronized void loadFromJson(String dreamLandDataJson) {
        // dataReady becomes true and the old regions are dropped even when parsing fails or yields
        // nothing. Each field of each mv entry adds one region.
        dataReady = true;
        regions.clear();
        List<DreamLandDetailInfo.MvBean> mv = parseMvBeans(dreamLandDataJson);
        if (mv != null && mv.size() != 0) {
            for (DreamLandDetailInfo.MvBean mvBean : mv) {
                List<DreamLandDetailInfo.MvBean.FieldBean> mvBeanField = mvBean.getField();
                for (DreamLandDetailInfo.MvBean.FieldBean fieldBean : mvBeanField) {
                    int x = fieldBean.getX();
                    int y = fieldBean.getY();
                    int width = fieldBean.getWidth();
                    int height = fieldBean.getHeight();
                    DreamLandAuxiliary.DreamLandRegion region =
                            new DreamLandAuxiliary.DreamLandRegion(x, y, width, height);
                    regions.add(region);
                    Logger.info(TAG, "x = " + x + " y = " + y + " width = " + width + " height = " + height);
                }
            }
        } else {
            Logger.debug(TAG, "mvBeans is empty");
        }
    }

    /**
     * Not synchronized; it holds the value from the last successful parse.
     */
    public int getSpecialWindow() {
        return specialWindow;
    }

    public synchronized boolean isReady(int id) {
        // After activate(3), isReady(3) is true and isReady(2) is false; after release(3), both
        // are false.
        return activeId == id && dataReady;
    }

    public synchronized int getActiveId() {
        return activeId;
    }

}
