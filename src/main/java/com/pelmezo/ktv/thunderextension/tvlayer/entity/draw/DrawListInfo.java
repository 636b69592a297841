/*
 * Groups an ordered list of drawables under a name and forwards source traversal to each member
 * that is itself a SourceInfo, so nested lists and animations are walked recursively.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DrawListInfo extends DrawCommonInfo implements SourceInfo {
    public ArrayList<DrawCommonInfo> list;
    public String name;

    @Override
    public void forEachSource(Consumer consumer) {
        if (list == null) {
            return;
        }
        // A null element fails the instanceof check and is skipped.
        for (DrawCommonInfo info : list) {
            if (info instanceof SourceInfo) {
                ((SourceInfo) info).forEachSource(consumer);
            }
        }
    }

}
