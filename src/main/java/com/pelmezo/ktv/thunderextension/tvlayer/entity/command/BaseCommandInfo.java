package com.pelmezo.ktv.thunderextension.tvlayer.entity.command;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 绘图命令: 处理它的命令名和所在的显示 ("TV"/"VGA")
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseCommandInfo {
    public String command;
    public String display;
}
