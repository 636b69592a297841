/*
 * Runs the display state machine on the shared control thread: each message carries its
 * OperateCodeManager in obj, and the message code selects fetching, fetch results, OSD or surface
 * shows, the simple code, hide or stop. State values on the manager guard against double fetches
 * and double shows. A show without data queues a fetch, a fetch result schedules the next show
 * after the switch interval, and completion callbacks poll the next entry or fetch again, so
 * display cycles until hidden or stopped.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.OsdDisplayer;

class OperateCodeMessageHandler implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        // A message without a manager is consumed and ignored.
        OperateCodeManager operateCodeDisplay = (OperateCodeManager) msg.obj;
        if (operateCodeDisplay == null) {
            Logger.error(OperateCodeManager.TAG, "handleMessage operateCodeDisplay is null");
            return true;
        }

        switch (msg.what) {
            case OperateCodeManager.Operate_GET_DATA_SUCC: {
                Bundle dataBundle = msg.getData();
                // A null entity means the fetch failed; data and schedule stay as they were, but
                // the state below still returns to idle.
                if (dataBundle.getSerializable("operateCode") != null) {
                    operateCodeDisplay.operateCodeEntity = (OperateCodeEntity) dataBundle.getSerializable("operateCode");
                    if (operateCodeDisplay.operateCodeEntity != null) {
                        if (operateCodeDisplay.operateCodeEntity.getList() != null && operateCodeDisplay.operateCodeEntity.getList().size() > 0) {
                            // The first entry's QR URL becomes the simple-code URL, replacing one
                            // set through the config.
                            operateCodeDisplay.simpleCodeUrl = operateCodeDisplay.operateCodeEntity.getList().get(0).qr_url;
                        }
                        // The interval arrives in seconds; 30 schedules the next show 30000 ms
                        // later.
                        operateCodeDisplay.switchIntervalMs = operateCodeDisplay.operateCodeEntity.getSwitchInterval() * 1000;
                        operateCodeDisplay.sendMessageDelayed(OperateCodeManager.Operate_SHOW_CODE, operateCodeDisplay.switchIntervalMs);
                    }
                }

                // Leaves FETCHING_DATA so a later Operate_GET_DATA can start a new fetch.
                operateCodeDisplay.state = OperateCodeManager.STATE_IDLE;
                if (operateCodeDisplay.state == OperateCodeManager.STATE_SIMPLE_SHOW) {
                    operateCodeDisplay.showSimpleCode();
                } else if (OperateCodeConfig.getInstance().isShowWhenReady()) {
                    operateCodeDisplay.showCode();
                }
                break;
            }
            case OperateCodeManager.Operate_GET_DATA: {
                // Entries still remaining make a fetch unnecessary.
                if (operateCodeDisplay.operateCodeEntity != null && operateCodeDisplay.operateCodeEntity.getList() != null && operateCodeDisplay.operateCodeEntity.getList().size() > 0) {
                    Logger.debug(OperateCodeManager.TAG, "don't need fetch , hava remain data!");
                    return true;
                }

                // Repeated requests while a fetch runs are ignored; the fetch result resets the
                // state.
                if (operateCodeDisplay.state == OperateCodeManager.FETCHING_DATA) {
                    Logger.info(OperateCodeManager.TAG, "It's fetching!");
                    return true;
                }

                operateCodeDisplay.state = OperateCodeManager.FETCHING_DATA;
                //获取数据
                operateCodeDisplay.startFetch();
                break;
            }
            case OperateCodeManager.Operate_SHOW_CODE: {
                // STATE_FETCHED marks an OSD show in progress, so a second show request is
                // ignored.
                if (operateCodeDisplay.state == OperateCodeManager.STATE_FETCHED) {
                    Logger.info(OperateCodeManager.TAG, "the operate code is showing");
                    return true;
                }

                // Hides any earlier display, such as the simple code, before drawing this entry.
                if (operateCodeDisplay.osdDisplayer != null) {
                    operateCodeDisplay.osdDisplayer.hide();
                    operateCodeDisplay.osdDisplayer = null;
                }

                // Without entries a fetch is queued; its result schedules the show after the
                // switch interval, or at once when showWhenReady is set.
                if (operateCodeDisplay.operateCodeEntity == null || operateCodeDisplay.operateCodeEntity.getList() == null || operateCodeDisplay.operateCodeEntity.getList().size() < 1) {
                    Logger.info(OperateCodeManager.TAG, "have no data ,will fetch");
                    operateCodeDisplay.sendMessage(OperateCodeManager.Operate_GET_DATA);
                    return true;
                }
                operateCodeDisplay.state = OperateCodeManager.STATE_FETCHED;
                OperateCodeBean pollNextBean = operateCodeDisplay.pollNextBean();
                OperateCodeManager.scaleBean(pollNextBean);
                // Duration is the entry's show time in seconds times 1000, so 15 gives 15000 ms;
                // completion goes to OperateCodeDisplayCompleteListener, which schedules the next
                // entry.
                OperateCodeManager.PictureCodeDisplayItem showCodeItem = new OperateCodeManager.PictureCodeDisplayItem("WX_QRCODE", pollNextBean.getShowTime() * 1000, pollNextBean, OperateCodeManager.displayMode);
                operateCodeDisplay.osdDisplayer = new OsdDisplayer();
                operateCodeDisplay.osdDisplayer.setDrawCommand(showCodeItem);
                operateCodeDisplay.osdDisplayer.setOnCompleteListener(new OperateCodeDisplayCompleteListener(this, operateCodeDisplay));
                operateCodeDisplay.osdDisplayer.show();
                operateCodeDisplay.showStartTime = SystemClock.uptimeMillis();
                break;
            }
            case OperateCodeManager.Operate_HIDE_CODE: {
                Logger.debug(OperateCodeManager.TAG, "current state is " + operateCodeDisplay.state);
                if (operateCodeDisplay.osdDisplayer != null) {
                    Logger.info(OperateCodeManager.TAG, "hide operate code");
                    operateCodeDisplay.osdDisplayer.hide();
                    operateCodeDisplay.osdDisplayer = null;
                }
                // In VGA mode the surface display is released as well.
                if (OperateCodeManager.isVgaMode) {
                    SurfaceCodeDisplay.getInstance().release();
                }
                operateCodeDisplay.state = OperateCodeManager.STATE_IDLE;
                break;
            }
            case OperateCodeManager.Operate_STOP: {
                if (operateCodeDisplay.osdDisplayer != null) {
                    operateCodeDisplay.osdDisplayer.hide();
                    operateCodeDisplay.osdDisplayer = null;
                }

                if (operateCodeDisplay.fetchFuture != null) {
                    // cancel(false) lets a running fetch finish and only keeps a task that has not
                    // started from running.
                    operateCodeDisplay.fetchFuture.cancel(false);
                }

                operateCodeDisplay.removeMessages(-1);
                operateCodeDisplay.state = OperateCodeManager.STATE_IDLE;
                break;
            }
            case OperateCodeManager.Operate_SHOW_SIMPLE_CODE: {
                // Returns null while no simple-code URL is known, which leads to a fetch instead.
                SimpleCodeBean bean = operateCodeDisplay.buildSimpleCodeBean();
                if (bean == null) {
                    Logger.info(OperateCodeManager.TAG, "simpleCodeUrl null ,will fetch");
                    operateCodeDisplay.sendMessage(OperateCodeManager.Operate_GET_DATA);
                    return true;
                }
                if (operateCodeDisplay.osdDisplayer != null) {
                    Logger.info(OperateCodeManager.TAG, "simple show ,hide code");
                    operateCodeDisplay.osdDisplayer.hide();
                    operateCodeDisplay.osdDisplayer = null;
                    operateCodeDisplay.state = OperateCodeManager.STATE_IDLE;
                }
                operateCodeDisplay.state = OperateCodeManager.STATE_SIMPLE_SHOW;
                // The simple code stays for 60 seconds (60 * 1000 ms);
                // SimpleCodeDisplayCompleteListener then moves on to the fetched entries.
                OperateCodeManager.SimpleCodeDisplayItem drawCommand = new OperateCodeManager.SimpleCodeDisplayItem("WX_QRCODE", 60 * 1000, bean, OperateCodeManager.displayMode);
                operateCodeDisplay.osdDisplayer = new OsdDisplayer();
                operateCodeDisplay.osdDisplayer.setDrawCommand(drawCommand);
                operateCodeDisplay.osdDisplayer.setOnCompleteListener(new SimpleCodeDisplayCompleteListener(this, operateCodeDisplay));
                operateCodeDisplay.osdDisplayer.show();
                operateCodeDisplay.showStartTime = SystemClock.uptimeMillis();
                break;
            }
            case OperateCodeManager.Operate_SHOW_SURFACE_CODE: {
                // STATE_SHOWING guards against a second surface show while one is in progress.
                if (operateCodeDisplay.state == OperateCodeManager.STATE_SHOWING) {
                    Logger.info(OperateCodeManager.TAG, "the operate code is showing");
                    return true;
                }

                if (operateCodeDisplay.osdDisplayer != null) {
                    operateCodeDisplay.osdDisplayer.hide();
                    operateCodeDisplay.osdDisplayer = null;
                }

                if (operateCodeDisplay.operateCodeEntity == null || operateCodeDisplay.operateCodeEntity.getList() == null || operateCodeDisplay.operateCodeEntity.getList().size() < 1) {
                    Logger.info(OperateCodeManager.TAG, "have no data ,will fetch");
                    operateCodeDisplay.sendMessage(OperateCodeManager.Operate_GET_DATA);
                    return true;
                }
                OperateCodeBean pollNextBean = operateCodeDisplay.pollNextBean();
                OperateCodeManager.scaleBean(pollNextBean);
                operateCodeDisplay.state = OperateCodeManager.STATE_SHOWING;
                // On completion the same steps as the OSD listeners run: back to idle, then a
                // fetch when the list is empty, or the next entry after the switch interval.
                SurfaceCodeDisplay.getInstance().show(pollNextBean, new SurfaceCodeDisplay.OnCompleteCallback() {
                    @Override
                    public void onComplete() {
                        operateCodeDisplay.state  = OperateCodeManager.STATE_IDLE;
                        boolean noData = ensureDataOrFetch(operateCodeDisplay);
                        if (!noData) {
                            long delay = (operateCodeDisplay.operateCodeEntity != null) ?
                                    operateCodeDisplay.operateCodeEntity.getSwitchInterval() * 1000 : 10 * 1000;
                            operateCodeDisplay.showDelayed(delay);
                        }
                    }
                });
                break;
            }
            default:
                break;
        }

        return true;

    }

    /**
     * 判断是否还有数据，如果没有则获取数据
     *
     * @return 没有数据并已开始获取时返回true
     */
    boolean ensureDataOrFetch(OperateCodeManager operateCodeDisplay) {
        // Clears the entity when its list is used up, then queues Operate_GET_DATA. Returns true
        // when a fetch was requested; callers schedule the next show only on false, because the
        // fetch result schedules its own.
        if (operateCodeDisplay.operateCodeEntity == null || operateCodeDisplay.operateCodeEntity.getList() == null || operateCodeDisplay.operateCodeEntity.getList().size() < 1) {
            Logger.info(OperateCodeManager.TAG, "have no data ,will fetch");
            operateCodeDisplay.operateCodeEntity = null;
            operateCodeDisplay.sendMessage(OperateCodeManager.Operate_GET_DATA);
            return true;
        } else {
            return false;
        }
    }
}
