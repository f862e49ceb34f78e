/*
 * Talks to a full-text search servlet over HTTP GET and turns its plain-text answers into results.
 * Each call builds a URL of the form "<server URL>/ft?c=<encoded catalog>&..." and reads the UTF-8
 * response line by line. query expects the response in line pairs (an object id, then a file path)
 * and packs them into an FtResultSet. isAlive sends "ping=1" and checks whether the joined
 * response starts with "Error:". No connection is kept between calls, so calls need no particular
 * order, and close has nothing to release.
 */
package com.lanvebex.enovfulltextclient.plfclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

public final class FtSession
{

    /**
     * Constructor with a server URL
     *
     * @param serverURL FT server URL
     * @throws FtException
     */
    public FtSession(URL serverURL)
        throws FtException
    {
        _ServerURL = serverURL;
        if(_ServerURL == null)
        {
            throw new FtException("Error: FtSession cannot be created with null URL");
        }
    }

    /**
     * Constructor with host and port values
     *
     * @param host host
     * @param port port
     * @throws FtException
     */
    public FtSession(String host, int port)
        throws FtException
    {
        try
        {
            // The catalog argument of the three-argument constructor is ignored.
            _ServerURL = new URL("http", host, port, DEFAULT_ROOT_URI);
        }
        catch(MalformedURLException e)
        {
            throw new FtException(e.toString());
        }
    }

    /**
     * Constructor with host, port and catalog values
     *
     * @param host host
     * @param port port
     * @param catalog catalog
     * @throws FtException
     */
    public FtSession(String host, int port, String catalog)
    throws FtException
    {
    	this(host, port);
    }

    /**
     * Closes FT session
     */
    public void close()
    {
    }

    /**
     * Run full-text query against FT server for a given catalog
     *
     * @param catalog defined catalog name
     * @param query query string
     * @return FtResultSet Collection of hits for the query
     * @throws FtException
     */
    public FtResultSet query(String catalog, String query)
    		throws FtException
    {
    	// A null catalog is allowed and simply leaves out the "c=" parameter, but a query is
    	// required.
    	if(query == null) {
    		throw new FtException("missing query");
    	}

    	FtResultSet ftResultSet = null;

    	// The servlet path is relative, and the '/' added below joins it to the server URL.
    	StringBuffer queryBuf = new StringBuffer(FTSERVLET_PATH);

    	queryBuf.append('?');

    	//append the catalog
    	if(catalog != null) {
    		queryBuf.append("c=") ;
        	queryBuf.append(getEncodedString(catalog)) ;
    		queryBuf.append("&") ;
    	}

    	//append the query
    	queryBuf.append("q=") ;
        queryBuf.append(getEncodedString(query)) ;

        URL url = null;
        try {
        	StringBuffer fullURL = new StringBuffer(_ServerURL.toString());
        	fullURL.append('/') ;
        	fullURL.append(queryBuf) ;
			url = new URL(fullURL.toString());
		}
        catch (MalformedURLException e) {
        	throw new FtException(e) ;
		}
        if(_debugMode) System.out.println("FtSession - full URL = "+url.toString());
        BufferedReader bufferedreader = null;
        StringBuffer toErr = new StringBuffer();
        // Every failure in this block is gathered into toErr and rethrown after the reader is
        // closed, so no exception escapes with the stream still open.
        try {
			bufferedreader = new BufferedReader(
					new InputStreamReader(url.openStream(), FT16ClientConstants.U8));
	        Vector docs = new Vector();
	        String sOID = null;
	        String sFPath = null;

	        // The response alternates id and path lines: four lines make two hits. An empty
	        // response gives an empty set, not an error.
	        while((sOID = bufferedreader.readLine()) != null) {
	            sFPath = bufferedreader.readLine();
	            // An odd number of lines leaves the last id without a path, which aborts the whole
	            // query.
	            if(sFPath == null) {
	            	throw new FtException("Error: missing doc Path for OID "+sOID) ;
	            }
	            Hashtable hashtable = new Hashtable();
	            hashtable.put("ID", sOID);
	            hashtable.put("FNAME", sFPath);
	            docs.addElement(hashtable);
	            if(_debugMode) System.out.println("FtSession - ID = " + sOID + "\t- FNAME = " + sFPath);
	        }
        	ftResultSet = new FtResultSet(docs) ;
		}
        catch (Exception e) {
			toErr.append(e.toString());
		}
        finally {
            if(bufferedreader != null) {
                try
                {
                    bufferedreader.close();
                }
                catch(IOException eio)
                {
                	toErr.append(eio.toString());
                }
            }
        }
        // On failure ftResultSet is still null, so the method either throws or returns a non-null
        // result set.
        if(toErr.length() > 0)
        {
        	throw new FtException(toErr.toString()) ;
        }
        return ftResultSet;

    }

    /**
     * Base64-encodes the UTF-8 bytes of the string, then URL-encodes the result.
     */
    private String getEncodedString(String s) {
    	String sEncoded = null ;
        try
        {
        	// If the UTF-8 conversion fails, the trace is printed and null is returned, which the
        	// callers append to the URL as the text "null".
        	sEncoded = URLEncoder.encode(FT16Base64Utilities.encode(s.getBytes(FT16ClientConstants.U8)));
        }
        catch(UnsupportedEncodingException e)
        {
        	e.printStackTrace();
        }
		return sEncoded;
	}

	/**
     * Ping FT server for a given catalog
     *
     * @param catalog defined catalog name
     * @return boolean Returns true if ping is successful
     * @throws FtException
     */
    public boolean isAlive(String catalog)
        throws FtException
    {
        // The result can only become true: every failure below is thrown instead of returned as
        // false.
        boolean bisAlive = false;

        StringBuffer pingURL = new StringBuffer(FTSERVLET_PATH) ;
        pingURL.append('?') ;
        //append the catalog
        if(catalog != null) {
        	pingURL.append("c=") ;
        	pingURL.append(getEncodedString(catalog)) ;
        	pingURL.append("&") ;
        }

        //append the ping switch
    	pingURL.append(FT16ClientConstants.ping) ;
    	pingURL.append("=1") ;

        URL url = null;
        try {
        	StringBuffer fullURL = new StringBuffer(_ServerURL.toString());
        	fullURL.append('/') ;
        	fullURL.append(pingURL) ;
        	url = new URL(fullURL.toString());
		}
        catch (MalformedURLException e) {
        	throw new FtException(e, MALFORMEDURL_ERROR) ;
		}

        if(_debugMode) System.out.println("FtSession - ping URL = "+url.toString());
        BufferedReader bufferedreader = null;
        StringBuffer toErr = new StringBuffer();
        // When several steps fail, later ones overwrite the code, so a failed close after a failed
        // read reports CLOSESTREAM_ERROR with both messages joined.
        long errorCode = -1;
        try {
			bufferedreader = new BufferedReader(
					new InputStreamReader(url.openStream(), FT16ClientConstants.U8));
			StringBuffer sb = new StringBuffer();
			String line = null;
			boolean isFirstLine = true;
            // Lines are joined with '\n' and no trailing newline, so the "Error:" check below
            // tests the very start of the response.
            while ((line = bufferedreader.readLine()) != null)
            {
            	if (isFirstLine) {
            		isFirstLine = false;
            	}
            	else {
            		sb.append('\n');
            	}
            	sb.append(line);
            }
        	line = sb.toString();
        	// This FtException is not caught by the handlers below, so it reaches the caller with
        	// SERVER_ERROR after the finally block closes the reader. Any other response, even an
        	// empty one, counts as alive.
        	if (line.startsWith("Error:")) {
        		throw new FtException(line, SERVER_ERROR);
        	} else {
    			bisAlive = true;
            }
		} catch (UnsupportedEncodingException e) {
    		errorCode = STREAMOPEN_ERROR;
    		toErr.append(e.toString());
		} catch (IOException e) {
    		errorCode = READSTREAM_ERROR;
    		toErr.append(e.toString());
		}
        finally {
            if(bufferedreader != null) {
                try
                {
                    bufferedreader.close();
                }
                catch(IOException eio)
                {
                	errorCode = CLOSESTREAM_ERROR;
                	toErr.append(eio.toString());
                }
            }
        }
        if(toErr.length() > 0)
        {
        	throw new FtException(toErr.toString(), errorCode) ;
        }

        if(_debugMode) System.out.println("FtSession.isAlive() = "+bisAlive);
        return bisAlive;
    }

    public boolean isDebugModeOn()
    {
        return _debugMode;
    }

    public void setDebugMode(boolean debugMode)
    {
        _debugMode = debugMode;
    }

    /**
     * When true, the built URLs, each parsed hit and the ping outcome are printed to standard
     * output.
     */
    private boolean _debugMode;
    private final URL _ServerURL;
    private static final String DEFAULT_ROOT_URI = "/enovia";
    private static final String FTSERVLET_PATH = "ft";

	/**
	 * Codes set by isAlive and read back through FtException.getCode; query reports its own
	 * failures with code -1.
	 */
	public static final long MALFORMEDURL_ERROR = 0;
	public static final long READSTREAM_ERROR = 1;
	public static final long STREAMOPEN_ERROR = 2;
	public static final long CLOSESTREAM_ERROR = 3;
	public static final long SERVER_ERROR = 4;
	public static final long SERVER_ERROR_CATALOG = 5;
}
