/*
 * Wraps one shared Jackson ObjectMapper in static helpers that parse, bind and serialise JSON,
 * printing the stack trace of any failure and returning a fallback (-1 or null) instead of
 * throwing.
 */
package com.pelmezo.ktv.player.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * @Description:java类作用描述 jackson工具扩展
 */

public class JackSonUtils {
   private  static ObjectMapper mapperJson=new ObjectMapper();

    /**
     * Returns -1 when the text fails to parse, the root is not an object or the key is absent;
     * otherwise asInt coerces the value, so {"n":"7"} gives 7 and a non-numeric value gives 0.
     */
    public static int getIntValue(String json,String key){
        try {
            JsonNode node = mapperJson.readTree(json);
            if (node.isObject()){
               if (node.has(key)){
                   return node.get(key).asInt();
               }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static JsonNode parseObject(String json){
        JsonNode jsonNode=null;
        try {
            jsonNode= mapperJson.readTree(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonNode;
    }

    /**
     * Returns null when the JSON cannot be bound to the given class.
     */
    public static <T> T readValue(String json, Class<T> pojoClazz){
        T t=null;
        try {
            t= mapperJson.readValue(json, pojoClazz);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return t;
    }

    public static String  writeValueAsString(Object javaObj){
        String str=null;
        try {
            str=mapperJson.writeValueAsString(javaObj);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return str;
    }
}
