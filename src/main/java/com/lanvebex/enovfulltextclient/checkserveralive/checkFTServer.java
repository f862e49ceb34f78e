package com.lanvebex.enovfulltextclient.checkserveralive;

import com.lanvebex.enovfulltextclient.plfclient.FtException;
import com.lanvebex.enovfulltextclient.plfclient.FtSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Class checkFTServer
 * 
 * Command line client that checks whether the Full Text server is alive.
 *
 */

public class checkFTServer {

    public static void main( String args[]) {

	String server,catalog,rootURI;
	int port;
	boolean verbose;

	String SERVER   = "-server";
	String PORT     = "-port";
	String CATALOG  = "-catalog";
	String ROOTURI  = "-rootURI";
	String WRONGOPTION = "wrong Option :";

	verbose = false;
	port = 80;
	catalog = "ev5vault";
	server   = "localhost";
	rootURI  = "/enovia";

	for ( int n = 0; n < args.length;n++)
	{
	    if ( args[ n ].equals( "-h"))
	    {
		printUsage(0);
	    }

	    // Checked only after "-h", so "-h" exits before this; "-v" falls through to the later
	    // branch as it does not start with -s, -p, -c or -r. A lone "-" or an empty argument
	    // reaches the final else and prints usage.
	    if ( args[ n ].startsWith( "-s" ) )
	    {
		// Server
		if( ( args[ n ].length() > 2 ) && ( !args[ n ].equals( SERVER )) )
		{
		    System.out.println( WRONGOPTION + args[n]);
		    printUsage(-1);
		}

		// The value is the next argument; if the option is last, usage is printed.
		if( ++n == args.length) printUsage( -1);
		server = args[n];
	    }
	    else if ( args[ n ].startsWith( "-p" ) )
	    {
		// Port
		if( ( args[ n ].length() > 2 ) && ( !args[ n ].equals( PORT )) )
		{
		    System.out.println( WRONGOPTION + args[n]);
		    printUsage(-1);
		}

		try
		{
		    if( ++n == args.length) printUsage( -1);

		    // A non-numeric value falls to the catch and exits with -1; no range is checked, so a
		    // negative port reaches the URL constructor.
		    port = Integer.parseInt( args[n]);


		}
		catch( java.lang.NumberFormatException nfe)
		{
		    System.out.println( "port value not available");
		    printUsage( -1);
		}

	    }
	    else if ( args[ n ].startsWith( "-c" ) )
	    {
		// the catalog
		if( ( args[ n ].length() > 2 ) && ( !args[ n ].equals( CATALOG )) )
		{
		    System.out.println( WRONGOPTION + args[n]);
		    printUsage(-1);
		}

		if( ++n == args.length) printUsage( -1);
		catalog = args[n];

	    }
	    else if ( args[ n ].startsWith( "-r" ) )
	    {
		// the rootURI
		if( ( args[ n ].length() > 2 ) && ( !args[ n ].equals( ROOTURI )) )
		{
		    System.out.println( WRONGOPTION + args[n]);
		    printUsage(-1);
		}

		if( ++n == args.length) printUsage( -1);
		rootURI = args[n];

	    }
	    else if ( args[ n ].equals( "-v"))
	    {
		// the verbose mode
		verbose = true;
	    }
	    else
	    {
		// bad arg
		printUsage(-1);
	    }

	}

	// end arg parsing

	if( verbose) {
	    System.out.println( "trying to contact Full Text Server for : ");
	    System.out.println( "\t host    :" + server );
	    System.out.println( "\t port    :" + port  );
	    System.out.println( "\t catalog :" + catalog  );
	    System.out.println( "\t rootURI :" + rootURI  );
      }	  
	

	if( verbose) System.out.println( "build the URL");

	URL ftUrl = null;

	try {
	    if( verbose) System.out.println( "build the URL");
	    // The protocol is fixed to http; rootURI is passed as the file part, so it is expected to
	    // start with '/'.
	    ftUrl = new URL( "http", server, port, rootURI);

	}
	catch( MalformedURLException mue) {

	    System.out.println( "Error in the URL creation :");
	    System.out.println( mue.getMessage());
	    System.exit( -1);
	}




	// try to check if server is alive

	try {
	    if( verbose) System.out.println( "create the Full Text Session");
	    FtSession ftSession = new FtSession( ftUrl);

	    if( verbose) System.out.println( "check if Full Text Server is alive");	    
	    if( ftSession.isAlive(catalog) ) { 
		System.out.println( "Full text is alive ");
	    }
	    else {
		System.out.println( "Full text server is not alive");
	    }
	}
	catch( FtException fte) {
	    long code = fte.getCode();

	    // MALFORMEDURL_ERROR is reported as a malformed URL, SERVER_ERROR as the server's own error;
	    // any other code falls into the final else and prints the communication message.
	    if( code == FtSession.MALFORMEDURL_ERROR) {
		System.out.println( "the URL is malformed: check arguments (rootURI | catalog )" );
	    }

	    else if( code == FtSession.SERVER_ERROR) {
		String computeMessage = fte.getMessage(); 

		// keep only the last ':'-separated part of the first line when it names the catalog
		StringTokenizer st = new StringTokenizer( computeMessage , "\n");

		if( st.hasMoreTokens()) {
		    String firstLine = st.nextToken();
		    StringTokenizer parts = new StringTokenizer( firstLine , ":");
		    String lastToken = null;
		    // Keeps only the last ':'-separated piece; for "a: b: no such catalog. " that is " no
		    // such catalog. ", including its leading space.
		    while( parts.hasMoreTokens()) {
			lastToken = parts.nextToken();
		    }

		    // The match needs the trailing space after the period; otherwise the full message is
		    // printed unchanged.
		    if( (lastToken != null ) && lastToken.endsWith( "catalog. ")) {
			computeMessage = lastToken;
		    }
		}
		System.out.println( "Error from the Full Text Server : " + computeMessage);
	    }
	    else {
                System.out.println( "Error in client/server communication:");
		System.out.println( "possible reasons : the Web Site may not be running");
	    }
	}




    }


    /**
     * Never returns: prints the usage text and ends the JVM with the given code, 0 for "-h" and -1
     * for errors.
     */
    public static void printUsage( int exitCode)
    {
	System.out.println( "     Usage : checkFTServer [-s[erver]  <myHostName>]");
	System.out.println( "                           [-p[ort]    <myPortName>]");
	System.out.println( "                           [-c[atalog] <catalog>]");
	System.out.println( "                           [-r[ootURI] <myRootURI>]");
	System.out.println( "                           [-v]");
	System.out.println( "                           |  -h ");
	System.out.println( "     Options : ");
	System.out.println( "\t-s[erver] ( Optional) :the server name to contact.       By Default : localhost");
	System.out.println( "\t-p[ort]    (Optional) :the server port to contact.       By Default : 80");
	System.out.println( "\t-c[atalog] (Optional) :the catalog name.                 By Default : ev5vault");
	System.out.println( "\t-r[ootURI] (Optional) :the root URI for FullText search. By Default : /enovia");
	System.out.println( "\t-v                    :verbose");
	System.out.println( "\t-h                    :prints this help");

	System.exit( exitCode);
    }
}
