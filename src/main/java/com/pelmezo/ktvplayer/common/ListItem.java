/*
 * A contract for list entries that report an integer type through getItemType.
 */
package com.pelmezo.ktvplayer.common;

public interface ListItem {
    int getItemType(); // 返回项的类型
}
