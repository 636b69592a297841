/*
 * Writes HistoryModel objects into the store, one record per put. The store builds this cursor
 * through the nested factory that HistoryModelInfo returns. put pairs each field with its property
 * id from HistoryModelInfo and passes them in a single native collect call. getId reads the id
 * through the shared id getter.
 */
package com.pelmezo.ktvplayer.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class HistoryModelCursor extends Cursor<HistoryModel> {
    private final static HistoryModelInfo.HistoryModelIdGetter idGetter = HistoryModelInfo.idGetter;

    public HistoryModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, HistoryModelInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(HistoryModel entity) {
        return idGetter.getId(entity);
    }

    @Override
    public long put(HistoryModel entity) {
        String songName = entity.songName;
        // A property id of 0 means the slot carries no property, so a null songName, singerName or
        // initial is skipped rather than stored.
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
        // strings, then long-sized values (updateTime, num, songId), then is_vip and isFree as ints
        long assignedId = collect313311(cursor,
                entity.id,PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, propSongName,songName,propSingerName,singerName,propInitial,initial,0,null, updateTimePropId
                ,entity.updateTime, numPropId,entity.num, songIdPropId, entity.songId, isVipPropId, entity.is_vip, isFreePropId,
                entity.isFree ? 1 : 0, 0,0, 0,0f,0,0.0);

        // With both the first and complete flags, the single call finishes the put. num goes in a
        // long slot, is_vip and isFree go in int slots, and isFree becomes 1 or 0. The id the
        // store returns is written back, so a new entity with id 0 can be updated by a later put.
        entity.id = assignedId;
        return assignedId;
    }
    private static final int songIdPropId = HistoryModelInfo.songIdProperty.id;
    private static final int songNamePropId = HistoryModelInfo.songNameProperty.id;
    private static final int singerNamePropId = HistoryModelInfo.singerNameProperty.id;
    private static final int initialPropId = HistoryModelInfo.initialProperty.id;
    private static final int isVipPropId = HistoryModelInfo.isVipProperty.id;
    private static final int isFreePropId = HistoryModelInfo.isFreeProperty.id;
    private static final int updateTimePropId = HistoryModelInfo.updateTimeProperty.id;
    private static final int numPropId = HistoryModelInfo.numProperty.id;
    static final class HistoryModelCursorFactory implements CursorFactory<HistoryModel> {
        @Override
        public Cursor<HistoryModel> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
            return new HistoryModelCursor(tx, cursorHandle, boxStore);
        }
    }
}
