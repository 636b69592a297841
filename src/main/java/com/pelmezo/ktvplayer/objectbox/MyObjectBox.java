package com.pelmezo.ktvplayer.objectbox;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.EntityInfo;
import io.objectbox.ModelBuilder;
import io.objectbox.Property;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * The store's model (what ObjectBox's generator writes): ListModel (entity 2), FavoriteModel (3) and
 * HistoryModel (4), each with the properties of its *Info class.
 */
public class MyObjectBox {
    private static final long UID = 0xcade88d0b4b5000L;
    private static final EntityInfo<?>[] ENTITIES = {ListModelInfo.INSTANCE, FavoriteModelInfo.INSTANCE, HistoryModelInfo.INSTANCE};

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        for (EntityInfo<?> entity : ENTITIES) {
            builder.entity(entity);
        }
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder model = new ModelBuilder();
        model.lastEntityId(4, uid(4, 0));
        model.lastIndexId(0, 0L);
        model.lastRelationId(0, 0L);
        for (EntityInfo<?> info : ENTITIES) {
            Property<?>[] properties = info.getAllProperties();
            ModelBuilder.EntityBuilder entity = model.entity(info.getEntityName());
            entity.id(info.getEntityId(), uid(info.getEntityId(), 0))
                    .lastPropertyId(properties.length, uid(info.getEntityId(), properties.length));
            entity.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
            for (Property<?> property : properties) {
                entity.property(property.name, type(property.type)).id(property.id, uid(info.getEntityId(), property.id))
                        .flags(property.isId ? PropertyFlags.ID : property.type.isPrimitive() ? PropertyFlags.NOT_NULL : 0);
            }
            entity.entityDone();
        }
        return model.build();
    }

    private static int type(Class<?> type) {
        if (type == long.class) return PropertyType.Long;
        if (type == int.class) return PropertyType.Int;
        if (type == boolean.class) return PropertyType.Bool;
        return PropertyType.String;
    }

    private static long uid(int entityId, int propertyId) {
        return UID + entityId * 100 + propertyId;
    }
}
