/*
 * Process-wide holder of one snDisable flag; the nested holder class creates the single instance
 * when getInstance is first called.
 */
package com.pelmezo.android.stb.util.download;

public class SnStatus {
    private boolean snDisable;

    public static SnStatus getInstance() {
        return SnStatusHolder.snStatus;
    }

    private static class SnStatusHolder {
        private static final SnStatus snStatus = new SnStatus();
    }

    public boolean isSnDisable() {
        return snDisable;
    }

    public void setSnDisable(boolean snDisable) {
        this.snDisable = snDisable;
    }
}
