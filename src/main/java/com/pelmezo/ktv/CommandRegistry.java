package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.command.GeneralDrawCommand;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 命令到图层管理的登记: 哪类管理处理哪个命令, 每个显示上各一个管理, 管理的图层视图来自其显示的窗口
 */
class CommandRegistry {
    private static final Map<String, Class<? extends BaseLayersManager>> handlers =
            Collections.<String, Class<? extends BaseLayersManager>>singletonMap(GeneralDrawCommand.COMMAND, GeneralLayersManager.class);
    private static final Map<String, BaseLayersManager> managers = new ConcurrentHashMap<>();

    static void registerCache(Class<? extends BaseLayersManager> type, String display, BaseLayersManager manager) {
        managers.put(type.getName() + "/" + display, manager);
    }

    static BaseLayersManager getCommandManager(String command, String display) {
        Class<? extends BaseLayersManager> type = handlers.get(command);
        return type == null ? null : managers.get(type.getName() + "/" + display);
    }

    static void registerTv(DisplayHandle display) {
        register("TV", display);
    }

    static void registerVga(DisplayHandle display) {
        register("VGA", display);
    }

    private static void register(String display, DisplayHandle handle) {
        for (Map.Entry<String, BaseLayersManager> entry : managers.entrySet()) {
            if (entry.getKey().endsWith("/" + display)) {
                entry.getValue().viewProvider = handle;
            }
        }
    }
}
