package com.ralnevio.xinyijintian.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Util {

    /**
     * The share code as URL-safe Base64 of its UTF-8 bytes, without padding, so that it travels
     * in a query unchanged.
     */
    public static String encodeShareCode(String code) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(code.getBytes(StandardCharsets.UTF_8));
    }
}
