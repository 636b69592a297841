/*
 * Collects data-underload event records and writes the whole collection as JSON with Jackson; add,
 * clear and serialize synchronize on the same instance, so they do not interleave with one
 * another.
 */
package com.pelmezo.ktv.player.mediaplayer.video;

import androidx.annotation.Keep;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

@Keep
public class DataUnderloadedInfo {
    @Keep
    public static class DataUnderloadedEventInfo {
        public String url;
        public long pts;
        public long time;
        public long uptime;
        public String event;
        public String uuid;
    }

    public  List<DataUnderloadedEventInfo> events = new ArrayList<DataUnderloadedEventInfo>();


    public synchronized void add(DataUnderloadedEventInfo event){
        events.add(event);
    }

    public synchronized void clear(){
        events.clear();
    }

    public synchronized String serialize(){
        // Jackson writes the public events list as a JSON array under the key events; if
        // serialization fails, the stack trace is printed and null is returned.
        ObjectMapper jsonMapper = new ObjectMapper();
        try {
            return jsonMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
