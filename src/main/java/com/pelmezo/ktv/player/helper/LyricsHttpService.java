package com.pelmezo.ktv.player.helper;

import h5.g_2;

import q7.f_2;

public interface LyricsHttpService{

    @f_2("MusicService.aspx")
    g_2<LyricRuleInfo> loadRules();

}
