/*
 * Gson TypeToken subclass capturing SongItem as its type argument, holding the owning
 * VideoPlayerManager.
 */
package com.pelmezo.ktvplayer.Video;

import com.pelmezo.ktvplayer.common.SongItem;

import com.google.gson.reflect.TypeToken;

class SongItemListTwo extends TypeToken<SongItem> {
  final VideoPlayerManager owner;

  SongItemListTwo(VideoPlayerManager owner) {
    this.owner = owner;
  }
}
