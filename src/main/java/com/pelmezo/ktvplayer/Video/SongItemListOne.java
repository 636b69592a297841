/*
 * Gson TypeToken subclass capturing SongItem as its type argument, holding the owning
 * VideoPlayerManager.
 */
package com.pelmezo.ktvplayer.Video;

import com.pelmezo.ktvplayer.common.SongItem;

import com.google.gson.reflect.TypeToken;

class SongItemListOne extends TypeToken<SongItem> {
  final VideoPlayerManager owner;

  SongItemListOne(VideoPlayerManager owner) {
    this.owner = owner;
  }
}
