/*
 * Describes a frame animation as two parallel arrays, one of drawable items and one of per-item
 * durations, and lets callers walk every resource source those items reference. The nested Builder
 * collects item and duration pairs, refuses to nest one animation inside another, and turns its
 * lists into arrays on build. forEachSource recurses only into items that themselves implement
 * SourceInfo, so colour items contribute nothing.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelmezo.android.stb.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationListInfo extends DrawCommonInfo implements SourceInfo {
    public boolean oneshot;
    public DrawCommonInfo[] items;
    /**
     * Index i holds the duration for items[i]; the Builder always fills both arrays to the same
     * length.
     */
    public int[] durations;

    @JsonIgnore
    @Override
    public void forEachSource(Consumer consumer) {
        // A null or empty items array yields no sources, and the consumer is never called.
        if (items == null || items.length == 0) {
            return;
        }
        for (DrawCommonInfo item : items) {
            if (item instanceof SourceInfo) {
                ((SourceInfo) item).forEachSource(consumer);
            }
        }
    }

    public static class Builder {
        private final List<DrawCommonInfo> infos = new ArrayList<>();
        private final List<Integer> durations = new ArrayList<>();
        /**
         * Copied into every animation this builder produces.
         */
        private final boolean oneshot;

        public Builder(boolean oneShot) {
            oneshot = oneShot;
        }

        public Builder addItem(DrawCommonInfo info, int duration) {
            // A null item is dropped silently together with its duration, so the two lists stay
            // aligned.
            if (info != null) {
                // A nested animation is logged and skipped along with its duration, leaving both
                // lists unchanged.
                if (info instanceof AnimationListInfo) {
                    Logger.error("AnimationListInfo is not allowed to be added into another AnimationListInfo instance");
                    return this;
                }
                infos.add(info);
                durations.add(duration);
            }
            return this;
        }

        public AnimationListInfo build() {
            final int size = infos.size();
            // With no accepted items build returns null rather than an empty animation, so callers
            // must check the result.
            if (size == 0) {
                return null;
            } else {
                AnimationListInfo animationListInfo = new AnimationListInfo();
                animationListInfo.oneshot = oneshot;
                animationListInfo.items = infos.toArray(new DrawCommonInfo[size]);
                animationListInfo.durations = new int[size];
                // Unboxes each Integer into the int array, keeping the order in which items were
                // added.
                for (int i = 0; i < size; i++) {
                    animationListInfo.durations[i] = durations.get(i);
                }
                return animationListInfo;
            }
        }
    }

}
