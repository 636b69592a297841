/*
 * Routes layer draw commands to a LayerPresenter and creates each layer's view on demand.
 * handleCommand checks for a GeneralDrawCommand with a request, layer, opt and non-empty sections,
 * asks LayerViewCache for the layer, and then shows or hides each section. LayerViewCache takes
 * the view from viewProvider on the main thread. From any other thread it posts to a main-looper
 * Handler and blocks until the layer is registered or abandoned. Every registered layer maps to
 * the same presenter, the one built in this manager's constructor.
 */
package com.pelmezo.ktv;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderextension.tvlayer.draw.prompt.view.PromptView;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.command.BaseCommandInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.command.GeneralDrawCommand;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.DrawListInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GeneralLayersManager extends BaseLayersManager{
    private AnimationCallback drawListener = null;

    final LayerPresenter presenter;
    private final LayerViewCache viewCache = new LayerViewCache();

    public GeneralLayersManager(Context context) {
        presenter = new LayerPresenter(context);
    }

    @Override
    public void handleCommand(BaseCommandInfo commandInfo) {
        if(!(commandInfo instanceof GeneralDrawCommand)) {
            Logger.error("GeneralLayersManager", "commandInfo is not instance of GeneralDrawCommand");
            return;
        }
        GeneralDrawCommand displayCommand = (GeneralDrawCommand) commandInfo;
        GeneralDrawCommand.GeneralDrawRequest request = displayCommand.request;

        if (request == null) {
            Logger.error("GeneralLayersManager", "display request is null");
            return;
        }

        if(request.layer==null){
            Logger.error("GeneralLayersManager", "layer is not assigned");
            return;
        }
        if(request.opt==null){
            Logger.error("GeneralLayersManager", "opt is not assigned");
            return;
        }
        if(request.sections==null || request.sections.size()==0){
            Logger.error("GeneralLayersManager", "sections is empty");
            return;
        }
        // Null for a layer whose view is missing or not a PromptView, or when the waiting thread
        // was interrupted before the view was built.
        LayerPresenter layer = viewCache.getLayer(request.layer);
        if(drawListener!=null){
            layer.setAnimationCallback(drawListener);
        }
        if(layer==null){
            Logger.error("GeneralLayersManager", "layer not supported: " + request.layer);
            return;
        }
        // "show" passes the request id and layer along with each section, while "hide" needs only
        // the section name. Any other opt is logged and ignored.
        switch(request.opt){
            case "show":
                for (DrawListInfo drawListInfo : request.sections) {
                    layer.show(request.id, request.layer, drawListInfo);
                }
                break;
            case "hide":
                for (DrawListInfo drawListInfo : request.sections) {
                    layer.hide(drawListInfo.name);
                }
                break;
            default:
                Logger.error("GeneralLayersManager", "option not supported");
        }
    }

    private class LayerViewCache {
        private final Map<String, LayerHolder> layerHolders = new HashMap<>();
        private final Set<String> pendingLayers = new HashSet<>();
        /**
         * Messages carry the cache itself as obj, so handleMessage forwards them to
         * dispatchMessage on the main thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ((LayerViewCache) msg.obj).dispatchMessage(msg);
            }
        };

        // 视图必须在主线程创建，其他线程投递到主线程后等待创建完成
        private void buildLayer(String layer) {
            if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
                createLayerView(layer);
            } else {
                Message message = handler.obtainMessage(0, this);
                Bundle bundle = new Bundle();
                bundle.putString("layer", layer);
                message.setData(bundle);
                // The layer is marked pending before the message is sent. Otherwise the main
                // thread could abandon the layer first, finishLayer would find nothing to remove,
                // and the waiter would block on a pending mark nobody clears.
                synchronized (this) {
                    pendingLayers.add(layer);
                }
                handler.sendMessage(message);
                waitForLayer(layer);
            }
        }

        private void createLayerView(String layer) {
            // An already registered layer returns at once; a waiter then leaves because its holder
            // exists.
            if(layerHolders.get(layer) != null) return;
            View view = viewProvider.getView(layer);
            if(view == null) { finishLayer(layer); return; }
            if(!(view instanceof PromptView)) {
                // Waiters are released before the exception is thrown on the main thread, so the
                // calling thread returns with no layer instead of blocking.
                finishLayer(layer);
                throw new IllegalArgumentException("view defined in layout resource for general layer must be PromptView");
            }
            LayerPresenter presenter = GeneralLayersManager.this.presenter;
            ((PromptView)view).setPresenter(presenter);
            synchronized (this) {
                // Registration and clearing the pending mark happen under the lock the waiter
                // sleeps on. notifyAll wakes every thread waiting on any layer, and each rechecks
                // its own layer.
                layerHolders.put(layer, new LayerHolder(presenter));
                pendingLayers.remove(layer);
                this.notifyAll();
            }
        }

        private synchronized void finishLayer(String layer) {
            pendingLayers.remove(layer);
            this.notifyAll();
        }

        private void waitForLayer(String layer) {
            synchronized (this) {
                // Waits until the layer is registered or its pending mark is cleared. An interrupt
                // ends the wait early, and getLayer may then return null.
                while(layerHolders.get(layer) == null && pendingLayers.contains(layer)) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        Logger.error("GeneralLayersManager", "thread interrupted, view building may not have finished");
                        break;
                    }
                }
            }
        }

        protected void dispatchMessage(Message message) {
            if(message.what == 0) {
                createLayerView(message.getData().getString("layer"));
            }
        }


        /**
         * Returns a cached presenter directly; otherwise it builds the layer, possibly blocking,
         * and looks it up again.
         */
        LayerPresenter getLayer(String layer) {
            LayerHolder holder = layerHolders.get(layer);
            if(holder != null) return holder.presenter;
            buildLayer(layer);
            holder = layerHolders.get(layer);
            return holder == null ? null : holder.presenter;
        }

        private class LayerHolder {
            final LayerPresenter presenter;

            private LayerHolder(LayerPresenter presenter) {
                this.presenter = presenter;
            }
        }
    }
}
