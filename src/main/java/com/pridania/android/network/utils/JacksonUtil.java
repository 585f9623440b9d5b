/*
 * Thin wrappers around one shared Jackson ObjectMapper that is created on first use. Each method
 * prints the error and returns null instead of throwing when parsing or serializing fails.
 */
package com.pridania.android.network.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Json ObjectMapper 转化类
 */
public class JacksonUtil {

    /**
     * Public and static, so callers may replace it; a null value makes the next call create a
     * default mapper.
     */
    public static ObjectMapper objectMapper;

    /**
     * @param content json字符串
     * @param valueType 目标对象类型
     */
    public static <T> T readValue(String content, Class<T> valueType) {
        if (objectMapper == null)
            objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue(content, valueType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result covers both a parse failure and JSON that decodes to null.
        return null;
    }

    /**
     * @param content json字符串
     * @param valueTypeRef 目标对象类型
     */
    public static <T> T readValue(String content, TypeReference<T> valueTypeRef) {
        if (objectMapper == null)
            objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue(content, valueTypeRef);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param o 参数对象
     * @return json字符串
     */
    public static String toJSon(Object o) {
        if (objectMapper == null)
            objectMapper = new ObjectMapper();
        try {
            return objectMapper.writeValueAsString(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when serialization fails.
        return null;
    }

}
