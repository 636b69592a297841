package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.command.BaseCommandInfo;

/**
 * 一个显示上的图层管理: 处理发给它的绘图命令, 图层视图取自该显示的窗口
 */
public abstract class BaseLayersManager {
    DisplayHandle viewProvider;

    public abstract void handleCommand(BaseCommandInfo commandInfo);
}
