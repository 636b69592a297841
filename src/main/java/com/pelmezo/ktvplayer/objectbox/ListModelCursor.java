/*
 * Writes ListModel objects into the store. The store builds this cursor through the nested factory
 * that ListModelInfo returns. put splits the fields across two native collect calls, because there
 * are four strings and the combined call takes only three. getId reads the id through the shared
 * id getter.
 */
package com.pelmezo.ktvplayer.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ListModelCursor extends Cursor<ListModel> {
    private final static ListModelInfo.ListModelIdGetter idGetter = ListModelInfo.idGetter;

    public ListModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ListModelInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(ListModel entity) {
        return idGetter.getId(entity);
    }

    @Override
    public long put(ListModel entity) {
        String songName = entity.songName;
        // A property id of 0 leaves the slot empty, so a null string field is not stored.
        int propSongName = 0;
        if (songName != null) {
            propSongName = songNamePropId;
        }
        String path = entity.path;
        int propPath = 0;
        if (path != null) {
            propPath = pathPropId;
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
        // the four string properties are collected first, the numeric ones complete the put
        Cursor.collect400000(cursor, 0L, PUT_FLAG_FIRST, propSongName, songName,
                propPath, path,propSingerName,singerName,propInitial,initial);
        // The first call opens the put with the FIRST flag and id 0L; this call carries the real
        // id and the COMPLETE flag, so it must run second. Its string slots are all 0 and null
        // because the strings were already sent. The long slots hold songId, zTrack and local, and
        // the int slots hold is_vip and isFree as 1 or 0.
        long assignedId = collect313311(cursor,
                entity.id,PUT_FLAG_COMPLETE, 0,null,0,null,0,null,0,null, songIdPropId,entity.songId, zTrackPropId
                ,entity.zTrack, localPropId, entity.local, isVipPropId, entity.is_vip,
                isFreePropId, entity.isFree ? 1 : 0, 0,0,0,0f,0,0.0);

        // Writing the returned id back turns a new entity with id 0 into one that a later put
        // updates.
        entity.id = assignedId;
        return assignedId;
    }
    private static final int songIdPropId = ListModelInfo.songIdProperty.id;
    private static final int songNamePropId = ListModelInfo.songNameProperty.id;
    private static final int pathPropId = ListModelInfo.pathProperty.id;
    private static final int singerNamePropId = ListModelInfo.singerNameProperty.id;
    private static final int initialPropId = ListModelInfo.initialProperty.id;
    private static final int zTrackPropId = ListModelInfo.zTrackProperty.id;
    private static final int localPropId = ListModelInfo.localProperty.id;
    private static final int isVipPropId = ListModelInfo.isVipProperty.id;
    private static final int isFreePropId = ListModelInfo.isFreeProperty.id;
    static final class ListModelCursorFactory implements CursorFactory<ListModel> {
        @Override
        public Cursor<ListModel> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
            return new ListModelCursor(tx, cursorHandle, boxStore);
        }
    }
}
