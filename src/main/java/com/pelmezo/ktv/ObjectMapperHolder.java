/*
 * Lazy singleton using the holder idiom: the nested class, and with it the instance, is created on
 * the first getInstance call.
 */
package com.pelmezo.ktv;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperHolder {

    private static class ConfigHolder {
        private static ObjectMapperHolder instance = new ObjectMapperHolder();
    }

    public static ObjectMapperHolder getInstance() {
        return ConfigHolder.instance;
    }

    private ObjectMapperHolder() {
        new ObjectMapper();
    }
}
