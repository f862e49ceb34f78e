package com.lanvebex.enovfulltextclient.plfclient;

/**
 * Defines convenience constants for use by the Full-Text Search 16.x components.
 */

public class FT16ClientConstants
{
    /**
     * The ping key is sent as "ping=1" by FtSession.isAlive; the server reads this parameter name.
     */
    public static final String ping             = "ping";
    public static final String txtplain         = "text//plain";
    public static final String U8               = "UTF-8";
    public static final String catalogEV5       = "ev5vault";
}
