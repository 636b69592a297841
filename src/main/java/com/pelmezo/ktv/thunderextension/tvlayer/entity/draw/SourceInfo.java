package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

/**
 * 来源信息类接口
 */
public interface SourceInfo {
    /**
     * 遍历元素处理函数
     * @param consumer 回调接口
     */
    void forEachSource(Consumer consumer);

    /**
     * Callback interface
     */
    interface Consumer {
        /**
         * 来源对象回调函数
         * @param src 来源对象
         */
        void onSource(Source src);
    }
}
