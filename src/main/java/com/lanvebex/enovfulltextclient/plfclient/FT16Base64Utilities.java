package com.lanvebex.enovfulltextclient.plfclient;

import java.util.Base64;

/**
 * Base64 encoding of the values that FtSession sends to the Full-Text server.
 */

public class FT16Base64Utilities
{
    /**
     * Encodes the bytes with the standard alphabet ('+' and '/'), padded with '='.
     */
    public static String encode(byte[] bytes)
    {
        // No line breaks are added, so long values stay one URL parameter.
        return Base64.getEncoder().encodeToString(bytes);
    }
}
