/*
 * Singleton that passes a player, a command and a parameter string to one native call and returns
 * its ThunderResponse.
 */
package com.pelmezo.ktv.thunderijkplayer.mediaplayer;

import com.pelmezo.ktv.common.biz.bean.ThunderResponse;

class NativeUtil{

    static NativeUtil getInstance(){
        return NativeUtilHolder.instance;
    }

    private static class NativeUtilHolder{
        private static NativeUtil instance=new NativeUtil();
    }

    public ThunderResponse requestDownloadInfo(ThunderMediaPlayer thunderMediaPlayer,String command, String param){
        // Each request allocates a new 2048-byte buffer, so concurrent calls never share response
        // memory.
        return nativeGetData(thunderMediaPlayer,command, param, new byte[2048]);
    }


    private NativeUtil(){
    }

    private native ThunderResponse nativeGetData(ThunderMediaPlayer thunderMediaPlayer,String command, String param,byte[] response);
}
