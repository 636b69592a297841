/*
 * Describes the FavoriteModel entity to ObjectBox: its names, its entity id, and eight properties
 * with their ordinals, ids and types. It also says which property is the id and supplies the
 * cursor factory and id getter. FavoriteModelCursor takes its property ids from these static
 * fields, so the two stay in step.
 */
package com.pelmezo.ktvplayer.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class FavoriteModelInfo implements EntityInfo<FavoriteModel> {
    public final static Class<FavoriteModel> entityClass = FavoriteModel.class;

    @Override
    public String getEntityName() {
        return "FavoriteModel";
    }

    @Override
    public String getDbName() {
        return "FavoriteModel";
    }

    @Override
    public Class<FavoriteModel> getEntityClass() {
        return entityClass;
    }

    @Override
    public int getEntityId() {
        // This is the entity id in the store's model; the three entities here use 2, 3 and 4, so
        // each is distinct.
        return 3;
    }

    @Override
    public CursorFactory<FavoriteModel> getCursorFactory() {
        return cursorFactory;
    }

    public final static CursorFactory<FavoriteModel> cursorFactory = new FavoriteModelCursor.FavoriteModelCursorFactory();

    static final FavoriteModelIdGetter idGetter = new FavoriteModelIdGetter();

    @Override
    public IdGetter<FavoriteModel> getIdGetter() {
        return idGetter;
    }

    /**
     * Must be declared before the Property fields below. Static initializers run in textual order
     * and each Property is built with INSTANCE.
     */
    public final static FavoriteModelInfo INSTANCE = new FavoriteModelInfo();
    /**
     * The arguments are ordinal, property id, type and name. The extra true and "id" mark this as
     * the id property and give its stored name.
     */
    public final static Property<FavoriteModel> idProperty = new Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<FavoriteModel> songIdProperty = new Property<>(INSTANCE, 1, 2, int.class, "songId");

    public final static Property<FavoriteModel> songNameProperty = new Property<>(INSTANCE, 2, 3, String.class, "songName");

    public final static Property<FavoriteModel> singerNameProperty = new Property<>(INSTANCE, 3, 4, String.class, "singerName");

    public final static Property<FavoriteModel> initialProperty = new Property<>(INSTANCE, 4, 5, String.class, "initial");

    public final static Property<FavoriteModel> isVipProperty = new Property<>(INSTANCE, 5, 6, int.class, "is_vip");

    public final static Property<FavoriteModel> isFreeProperty = new Property<>(INSTANCE, 6, 7, boolean.class, "isFree");

    public final static Property<FavoriteModel> updateTimeProperty = new Property<>(INSTANCE, 7, 8, long.class, "updateTime");

    @Override
    public Property<FavoriteModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * This array also depends on textual order: if it were placed above the Property fields, every
     * entry would still be null.
     */
    public final static Property<FavoriteModel>[] __ALL_PROPERTIES = new Property[]{
            idProperty,
            songIdProperty,
            songNameProperty,
            singerNameProperty,
            initialProperty,
            isVipProperty,
            isFreeProperty,
            updateTimeProperty
    };

    public final static Property<FavoriteModel> __ID_PROPERTY = idProperty;

    @Override
    public Property<FavoriteModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    static final class FavoriteModelIdGetter implements IdGetter<FavoriteModel> {
        @Override
        public long getId(FavoriteModel object) {
            return object.id;
        }
    }
}
