/*
 * Completion callback for the simple QR code on the OSD: it releases the finished displayer,
 * resets the manager to idle, and either requests a fetch when no entries remain or schedules the
 * next fetched entry after the switch interval, the same steps OperateCodeDisplayCompleteListener
 * takes.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.OsdDisplayer;

class SimpleCodeDisplayCompleteListener implements OsdDisplayer.OsdCompleteListener {
    final OperateCodeMessageHandler messageHandler;
    final OperateCodeManager manager;

    SimpleCodeDisplayCompleteListener(OperateCodeMessageHandler messageHandler, OperateCodeManager operateCodeDisplay) {
        this.messageHandler = messageHandler;
        this.manager = operateCodeDisplay;
    }

    @Override
    public void onComplete(OsdDisplayer osdDisplayer) {
        Logger.info(OperateCodeManager.TAG, "operate simple code display complete!");
        if (osdDisplayer != null) {
            osdDisplayer.release();
        }
        manager.state = OperateCodeManager.STATE_IDLE;
        boolean noData = messageHandler.ensureDataOrFetch(manager);
        if (!noData) {
            // The switch interval is in seconds; 20 gives a 20000 ms delay.
            long delay = (manager.operateCodeEntity != null) ?
                    manager.operateCodeEntity.getSwitchInterval() * 1000 : 10 * 1000;
            manager.showDelayed(delay);
        }
    }
}
