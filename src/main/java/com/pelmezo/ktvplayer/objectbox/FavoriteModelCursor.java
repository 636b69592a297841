/*
 * Writes FavoriteModel objects into the store, one record per put. The store builds this cursor
 * through the nested factory that FavoriteModelInfo returns. put pairs each field with its
 * property id from FavoriteModelInfo and passes them all in one native collect call. getId reads
 * the id through the shared id getter.
 */
package com.pelmezo.ktvplayer.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class FavoriteModelCursor extends Cursor<FavoriteModel> {
    private final static FavoriteModelInfo.FavoriteModelIdGetter idGetter = FavoriteModelInfo.idGetter;

    public FavoriteModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FavoriteModelInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(FavoriteModel entity) {
        return idGetter.getId(entity);
    }

    @Override
    public long put(FavoriteModel entity) {
        String songName = entity.songName;
        // A property id of 0 marks the string slot as unused, so a null songName is left out of
        // the record instead of being written.
        int propSongName = 0;
        if (songName != null) {
            propSongName = songNamePropId;
        }
        String singerName = entity.singerName;
        int propSingerName = 0;
        if (singerName != null) {
            propSingerName = singerNamePropId;
        }
        int propInitial = 0;
        String initial = entity.initial;
        if (initial != null) {
            propInitial = initialPropId;
        }
        // strings, then long-sized values (updateTime, songId, is_vip), then isFree as int
        long assignedId = collect313311(cursor,
                entity.id,PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, propSongName,songName,propSingerName,singerName,propInitial,initial,0,null, updateTimePropId
                ,entity.updateTime, songIdPropId, entity.songId, isVipPropId, entity.is_vip, isFreePropId,
                entity.isFree ? 1 : 0, 0,0,0,0,0,0.0F,0,0.0);

        // The first and complete flags together make the single collect call the whole put, and
        // isFree is stored as the int 1 or 0. For an entity with id 0 the store assigns a new id,
        // which is copied back here so a later put updates the same record.
        entity.id = assignedId;
        return assignedId;
    }
    /**
     * These ids are read from FavoriteModelInfo when the class loads, so the ids used in put
     * always match the declared properties.
     */
    private static final int songIdPropId = FavoriteModelInfo.songIdProperty.id;
    private static final int songNamePropId = FavoriteModelInfo.songNameProperty.id;
    private static final int singerNamePropId = FavoriteModelInfo.singerNameProperty.id;
    private static final int initialPropId = FavoriteModelInfo.initialProperty.id;
    private static final int isVipPropId = FavoriteModelInfo.isVipProperty.id;
    private static final int isFreePropId = FavoriteModelInfo.isFreeProperty.id;
    private static final int updateTimePropId = FavoriteModelInfo.updateTimeProperty.id;
    static final class FavoriteModelCursorFactory implements CursorFactory<FavoriteModel> {
        @Override
        public Cursor<FavoriteModel> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
            return new FavoriteModelCursor(tx, cursorHandle, boxStore);
        }
    }
}
