/*
 * Describes the HistoryModel entity to ObjectBox: its names, its entity id, and nine properties
 * with their ordinals, ids and types. It also names the id property and supplies the cursor
 * factory and id getter. HistoryModelCursor takes its property ids from these fields. A new stored
 * field therefore needs a Property here, an entry in the array and a slot in the cursor's put.
 */
package com.pelmezo.ktvplayer.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class HistoryModelInfo implements EntityInfo<HistoryModel> {
    public final static Class<HistoryModel> entityClass = HistoryModel.class;

    @Override
    public String getEntityName() {
        return "HistoryModel";
    }

    @Override
    public String getDbName() {
        return "HistoryModel";
    }

    @Override
    public Class<HistoryModel> getEntityClass() {
        return entityClass;
    }

    @Override
    public int getEntityId() {
        // Entity id 4 is distinct from the 2 used by ListModelInfo and the 3 used by
        // FavoriteModelInfo.
        return 4;
    }

    @Override
    public CursorFactory<HistoryModel> getCursorFactory() {
        return cursorFactory;
    }

    public final static CursorFactory<HistoryModel> cursorFactory = new HistoryModelCursor.HistoryModelCursorFactory();

    static final HistoryModelIdGetter idGetter = new HistoryModelIdGetter();

    @Override
    public IdGetter<HistoryModel> getIdGetter() {
        return idGetter;
    }

    /**
     * Declared ahead of every Property, because static fields initialize in textual order and each
     * Property takes INSTANCE.
     */
    public final static HistoryModelInfo INSTANCE = new HistoryModelInfo();
    /**
     * The true flag and the stored name "id" mark this as the id property.
     */
    public final static Property<HistoryModel> idProperty = new Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<HistoryModel> songIdProperty = new Property<>(INSTANCE, 1, 2, int.class, "songId");

    public final static Property<HistoryModel> songNameProperty = new Property<>(INSTANCE, 2, 3, String.class, "songName");

    public final static Property<HistoryModel> singerNameProperty = new Property<>(INSTANCE, 3, 4, String.class, "singerName");

    public final static Property<HistoryModel> initialProperty = new Property<>(INSTANCE, 4, 5, String.class, "initial");

    public final static Property<HistoryModel> isVipProperty = new Property<>(INSTANCE, 5, 6, int.class, "is_vip");

    public final static Property<HistoryModel> isFreeProperty = new Property<>(INSTANCE, 6, 7, boolean.class, "isFree");

    public final static Property<HistoryModel> updateTimeProperty = new Property<>(INSTANCE, 7, 8, long.class, "updateTime");

    /**
     * Ordinal 8 and property id 9 follow updateTime and are the next unused pair.
     */
    public final static Property<HistoryModel> numProperty = new Property<>(INSTANCE, 8, 9, long.class, "num");

    @Override
    public Property<HistoryModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * The order matches ordinals 0 to 8. This array must come after the Property fields, or it
     * would hold nulls.
     */
    public final static Property<HistoryModel>[] __ALL_PROPERTIES = new Property[]{
            idProperty,
            songIdProperty,
            songNameProperty,
            singerNameProperty,
            initialProperty,
            isVipProperty,
            isFreeProperty,
            updateTimeProperty,
            numProperty
    };

    public final static Property<HistoryModel> __ID_PROPERTY = idProperty;

    @Override
    public Property<HistoryModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    static final class HistoryModelIdGetter implements IdGetter<HistoryModel> {
        @Override
        public long getId(HistoryModel object) {
            return object.id;
        }
    }
}
