/*
 * Describes the ListModel entity to ObjectBox: its names, its entity id, and ten properties with
 * their ordinals, property ids and types. It also names the id property and supplies the cursor
 * factory and id getter. ListModelCursor reads its property ids from here. A new stored field
 * therefore needs a Property, an entry in the array and a slot in the cursor's put.
 */
package com.pelmezo.ktvplayer.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ListModelInfo implements EntityInfo<ListModel> {
    public final static Class<ListModel> entityClass = ListModel.class;

    @Override
    public String getEntityName() {
        return "ListModel";
    }

    @Override
    public String getDbName() {
        return "ListModel";
    }

    @Override
    public Class<ListModel> getEntityClass() {
        return entityClass;
    }

    @Override
    public int getEntityId() {
        // Entity id 2 is distinct from HistoryModel's 4 and FavoriteModel's 3.
        return 2;
    }

    @Override
    public CursorFactory<ListModel> getCursorFactory() {
        return cursorFactory;
    }

    public final static CursorFactory<ListModel> cursorFactory = new ListModelCursor.ListModelCursorFactory();

    static final ListModelIdGetter idGetter = new ListModelIdGetter();

    @Override
    public IdGetter<ListModel> getIdGetter() {
        return idGetter;
    }

    /**
     * Must come before the Property fields, because static fields initialize top to bottom and
     * each Property is built with INSTANCE.
     */
    public final static ListModelInfo INSTANCE = new ListModelInfo();
    /**
     * Ordinal and property id run in step, so ordinal n has id n+1. The true flag and the stored
     * name "id" mark the id property.
     */
    public final static Property<ListModel> idProperty = new Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<ListModel> songIdProperty = new Property<>(INSTANCE, 1, 2, int.class, "songId");
    public final static Property<ListModel> songNameProperty = new Property<>(INSTANCE, 2, 3, String.class, "songName");
    /**
     * path is the fourth string property, which is why ListModelCursor needs the extra four-string
     * collect call.
     */
    public final static Property<ListModel> pathProperty = new Property<>(INSTANCE, 3, 4, String.class, "path");
    public final static Property<ListModel> singerNameProperty = new Property<>(INSTANCE, 4, 5, String.class, "singerName");
    public final static Property<ListModel> initialProperty = new Property<>(INSTANCE, 5, 6, String.class, "initial");
    public final static Property<ListModel> zTrackProperty = new Property<>(INSTANCE, 6, 7, int.class, "zTrack");
    public final static Property<ListModel> localProperty = new Property<>(INSTANCE, 7, 8, int.class, "local");
    public final static Property<ListModel> isVipProperty = new Property<>(INSTANCE, 8, 9, int.class, "is_vip");
    public final static Property<ListModel> isFreeProperty = new Property<>(INSTANCE, 9, 10, boolean.class, "isFree");
    @Override
    public Property<ListModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * Entries are listed in ordinal order from 0 to 9. The array is placed after the Property
     * fields, because placing it earlier would fill it with nulls.
     */
    public final static Property<ListModel>[] __ALL_PROPERTIES = new Property[]{
            idProperty,
            songIdProperty,
            songNameProperty,
            pathProperty,
            singerNameProperty,
            initialProperty,
            zTrackProperty,
            localProperty,
            isVipProperty,
            isFreeProperty
    };

    public final static Property<ListModel> __ID_PROPERTY = idProperty;

    @Override
    public Property<ListModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    static final class ListModelIdGetter implements IdGetter<ListModel> {
        @Override
        public long getId(ListModel object) {
            return object.id;
        }
    }

}
