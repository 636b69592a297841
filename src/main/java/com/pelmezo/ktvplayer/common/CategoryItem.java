/*
 * Holds a category's id, image and name, where the id may be either an Integer or a String.
 */
package com.pelmezo.ktvplayer.common;

import android.util.Log;

public class CategoryItem  {
    Object id;
    String img;
    String name;

    public Object getId() {
        return id;
    }
    public String getImg() {
        return img;
    }
    public String getName() {
        return name;
    }

    public void setId(Object id) {
        boolean isInteger = id instanceof Integer;
        Log.d("setId-----",""+isInteger);
        // Null is rejected too, because instanceof is false for null, so a successful setId never
        // stores null.
        if (!isInteger && !(id instanceof String)) {
            throw new IllegalArgumentException("Value must be Integer or String");
        }
        this.id = id;
    }
}
