package com.pelmezo.ktv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 待上报的事件集合
 */
public class ReportBody {
    private final List<ReportEvent> events = new ArrayList<>();

    public void addEvent(ReportEvent event) {
        events.add(event);
    }

    /*每个事件一个map，返回新的list，清空事件不影响已生成的list*/
    public List<Map<String, String>> toEventMaps() {
        List<Map<String, String>> maps = new ArrayList<>();
        for (ReportEvent event : events) {
            maps.add(event.toMap());
        }
        return maps;
    }

    public void clearEvents() {
        events.clear();
    }
}
