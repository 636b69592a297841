package com.pelmezo.ktv;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 上报事件，字段按编号保存
 * 0: 事件名, 1-4: 公共信息, 6起: 各事件自己的字段
 */
public class ReportEvent {
    private final String name;
    private final Map<Integer, String> values = new TreeMap<>();

    public ReportEvent(String name) {
        this.name = name;
        put(0, name);
    }

    protected void put(int key, String value) {
        values.put(key, value);
    }

    public void setCommonInfo(String debug, String packageName, String device, String hardware) {
        put(1, debug);
        put(2, packageName);
        put(3, device);
        put(4, hardware);
    }

    public String getName() {
        return name;
    }

    /*转成上报的map，key为字段编号*/
    Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<Integer, String> entry : values.entrySet()) {
            map.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return map;
    }
}
