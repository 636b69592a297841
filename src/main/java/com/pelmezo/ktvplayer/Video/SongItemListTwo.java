package com.pelmezo.ktvplayer.Video;

import com.pelmezo.ktvplayer.common.SongItem;

import e3.a_2;

class SongItemListTwo extends a_2<SongItem> {
  final VideoPlayerManager owner;

  SongItemListTwo(VideoPlayerManager owner) {
    this.owner = owner;
  }
}
