package com.pelmezo.android.stb.util.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlParseTest {

    @Test
    public void keepsHostAndPathWithoutSchemeQueryOrFragment() {
        assertEquals("media.example/song/a.wav", UrlParse.getUrlHostAndPath("https://media.example/song/a.wav?sign=1.ts#t.mp3"));
        assertEquals("media.example/song/a.wav", UrlParse.getUrlHostAndPath("https://media.example/song/a.wav#t.mp3?x=1"));
        assertEquals("/sdcard/songs/b.mp3", UrlParse.getUrlHostAndPath("/sdcard/songs/b.mp3?src=http://h/c.ts"));
    }

    @Test
    public void portModeKeepsTheSecureScheme() {
        URLConstant.usePort(); // a proxy is set
        assertEquals("https://coupon.vendor-a.example:443/stb/mac/login", URLConstant.LOGIN_URL);
    }
}
