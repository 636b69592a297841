/*
 * Stands in for com.hjq.toast.style.CustomToastStyle (Toaster library, not served): a toast layout
 * resource or style with its gravity and offsets.
 */
package com.hjq.toast.style;

public class CustomToastStyle {
    private final int gravity;
    private final int xOffset;
    private final int yOffset;

    public CustomToastStyle(int id, int gravity, int xOffset, int yOffset) {

        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public int getGravity() {
        return gravity;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }
}
