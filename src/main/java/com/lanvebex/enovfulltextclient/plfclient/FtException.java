/*
 * Carries a failure message plus a numeric code that callers read back through getCode.
 * Constructors given no code store -1, and the constructors that wrap an exception keep only that
 * exception's toString text.
 */
package com.lanvebex.enovfulltextclient.plfclient;

public final class FtException extends Exception
{

    private long _errorCode;

    public FtException(Exception e)
    {
    	this(e.toString(), -1);
    }

    public FtException(Exception e, long errCode)
    {
        super(e.toString());
        _errorCode = errCode;
    }

    public FtException(String s)
    {
    	this(s, -1);
    }

    public FtException(String s, long error_code)
    {
        super(s);
        _errorCode = error_code;
    }

    public long getCode()
    {
        return _errorCode;
    }
}
