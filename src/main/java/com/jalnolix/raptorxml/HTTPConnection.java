package com.jalnolix.raptorxml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Connection class to the RaptorXML Server via http.<br>
 * <b>WARNING:</b> This class and its incomplete API or undocumented 
 * functionality may change without any further notice in a future update.
 * Do not use it if avoidable.
 * 
 *
 */
class HTTPConnection
{
    // configuration of HTTP connection.
    protected String hostname;  // host name or ip of RaptorXML Server
    protected String filename;  // the filename of the RaptorXMLServer
    protected int port;         // the port where to connect to

    private final String sFileURIHeader = "file:///";
    
    enum ENUMRequestType {typeGet, typePost, typeDelete };  // Type of HTTP connections.

    /**
     * Constructor. Sets to "connect to local host"
     * 
     */
    HTTPConnection() {
    	// Defaults are localhost:8087 with no path prefix. The constructor also sets a JVM-wide
    	// system property, which affects every connection in the process.
    	hostname = "localhost";
    	port = 8087;
    	filename = "";
    	
    	// prefer IPv6 addresses when resolving host names
    	System.setProperty("java.net.preferIPv6Addresses", "true");
    }
    
    /**
     * Set host name or IP address of RaptorXML Server.
     * 
     * @param _pszHost host name or ip of RaptorXML Server
     */
    public void setHost(String _pszHost) {
    	hostname = _pszHost;
    }
    
    /**
     * Set port number of RaptorXML Server.
     * 
     * @param _nPort port of RaptorXML Server
     */
    public void setPort(int _nPort) {
    	port = _nPort;
    }

	/**
	 * Set file name used in the connect (optional)
	 * 
	 * @param _pszFilename the filename of the RaptorXMLServer
	 */
	public void setFilename(String _pszFilename) {
	    filename = _pszFilename;
	}

  
    /**
     * Returns the entire input stream line-by-line into the string and returns it
     * @param _oBR      input stream to read from
     * @return          resulting string
     * @throws IOException 
     * If the length of the stream exceeds the currently available memory, a 
     * TRUNCATED output is generated.
     */
	private String readData(BufferedReader _oBR) throws IOException 
	{
		String sData;			// string being read
		String sResult;			// string returned
		// Appended whenever reading stops before the end of the stream, so callers can tell the
		// data is incomplete.
		String sTruncated = "\r\n~~~~~~~~ Truncated ~~~~~~~\r\n";   //string added when truncated
		
		StringWriter oWriter = new StringWriter();
		BufferedWriter oBW = new BufferedWriter(oWriter);
		try {
			// copy all data from the input steam into the string reader
		    while (((sData = _oBR.readLine()) != null)  && ((oWriter.getBuffer().length() + sData.length()) * 2 < Runtime.getRuntime().freeMemory()) ) { // use *2 to allow for some rest
		    	oBW.append(sData).append("\r\n");		// copy data line by line
		    }
		    if (sData != null)
		    	oBW.append(sTruncated);
		    oBW.flush();
		    sResult = oWriter.toString();
		}
		catch (OutOfMemoryError e)
		{
			oBW.flush();
		    // After an OutOfMemoryError, at most the first 65000 chars read so far are kept.
		    sResult = oWriter.getBuffer().substring(0, Math.min(oWriter.getBuffer().length(), 65000)) + sTruncated; // report only the first 65000 chars instead of the entire string
		}
		finally {
			// The reader passed in is closed here in every path, so callers must not use it
			// afterwards.
			_oBR.close();
		}
		oBW.close();
		return sResult;
	}
	
  /**
   * Internal method. Opens a connection (refactors shared functionality)
   * @param _pszData     data to send if _type is typePost.
   * @param _pszPage     specifies the page like "/RaptorXMLServer".
   * @param _type        Enum to indicate what type of call to send. See values of ENUMRequestType
   * @return Returns the opened connection. For POST the data has already been sent; for DELETE the connection has been established.
   * @throws IOException 
   */
  public HttpURLConnection getReadableConnection(String _pszData, String _pszPage, ENUMRequestType _type) throws IOException, HTTPServerException 
  {
    // _pszPage has explicit absolute path
    URL url = new URL("http", hostname, port, filename + _pszPage); 
    // The path is filename + _pszPage. For example, "/srv" + "/v1/queue" gives "/srv/v1/queue", so
    // _pszPage needs its leading "/".
    RaptorXML.trace("Attempting to connect to http://" + hostname + ":" + port + filename + _pszPage);

    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    switch (_type) {
        case typeGet:
            conn.setRequestMethod("GET");
            break;
        case typePost:
            conn.setRequestMethod("POST");
            break;
        case typeDelete:
            conn.setRequestMethod("DELETE");
            break;
        default:
            break;
    }
    conn.setRequestProperty("Accept", "application/json");
    conn.setRequestProperty("Charset", "utf-8");  
    conn.setRequestProperty("Content-Language", "en-US");
    conn.setRequestProperty("User-Agent",  "RaptorXMLServer/0.4 (" + System.getProperty("os.name") + "; Java interface)");

    conn.setUseCaches (false);
    // POST and DELETE open the connection for output; GET does not.
    conn.setDoOutput(_type != ENUMRequestType.typeGet);
    
    if (_type == ENUMRequestType.typeDelete) {
    	// DELETE sends no body and returns right after connecting. readServerData then reads only
    	// the status message.
    	conn.connect(); // no further output, just send the command
    	return conn;
    }

    if (_type == ENUMRequestType.typePost) {
        // Send POST output.
        conn.setRequestProperty( "Content-Type", "multipart/form-data;boundary=" + HTTPResponseParser.REQUEST_BOUNDARY_FORMDATA);
        byte[] body = _pszData.getBytes(StandardCharsets.UTF_8);
        conn.setRequestProperty("Content-Length", Integer.toString(body.length));

        DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
        printout.write(body);
        printout.flush ();
        printout.close ();    	
    }
    		
    return conn;	
  }
  
  /**
   * Connection the RaptorXML Server via http and returns the server data  such as some XML.
   * 

   * @param _pszData     data to send if _type is typePost. Otherwise data is ignored.
   * @param _pszPage     specifies the page like "/RaptorXMLServer".
   * @param _type        Indicates what type of call to send. See values of ENUMRequestType.
   * @return server data
   * @throws IOException 
   */
  public String readServerData(String _pszData, String _pszPage, ENUMRequestType _type) throws IOException, HTTPServerException 
  {
    HttpURLConnection conn = getReadableConnection(_pszData, _pszPage, _type);
    
    String sData = "";

    try {    
        // For DELETE the result is the HTTP status text, not a response body.
        if (_type == ENUMRequestType.typeDelete)
        	sData = conn.getResponseMessage(); // DELETE does not return any JSON
        else {
        	// Get response data.
            BufferedReader oBR = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sData = readData(oBR);
        }
    }
    catch (IOException e)
    {
    	// the 'regular' code failed. Check whether there was an HTTP return code 400 (BAD REQUEST).
    	if (conn.getResponseCode() == 400) // Bad Request. try to parse it out!
    	{
    		BufferedReader oBR = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
    		String sError = readData(oBR); // retrieve the report of the invalid input

    		// if there is a <p> tag, single out only that one.
    		int nStart = sError.indexOf("<p>");
    		int nEnd = -1;
    		// Only the text between the first "<p>" and the following "</p>" is kept. The +3 skips
    		// the "<p>" tag, so "<p>bad</p>" yields "bad". Without such a pair, the whole error
    		// body is used.
    		if ((nStart >=0) && (nEnd = sError.indexOf("</p>", nStart)) >=3) 
    			sError = sError.substring(nStart + 3, nEnd);
    			
    		// The original IOException is kept as the cause. Status codes other than 400 rethrow
    		// it unchanged.
    		HTTPServerException e2 = new HTTPServerException(sError);
	    	e2.initCause(e);
	    	throw e2;
    	}
    	else
    		throw e;
    }
    finally {
    	// Runs for every request type and also when an exception is thrown.
    	conn.disconnect();
    }

    RaptorXML.trace("Read from HTTP the following string: " + sData);
    return sData;
  }
  
  /**
   * Posts the given data to the given page and returns the server data.
   *
   * @param _pszData the data to be POSTed.
   * @param _pszPage the page to be POSTed to.
   * @return server data
   * @throws IOException 
   * @throws HTTPServerException 
   */
  public String postFormData(String _pszData, String _pszPage) throws IOException, HTTPServerException
  {
	  return readServerData(_pszData, _pszPage, ENUMRequestType.typePost);
  }
  
  /**
   * Connection the RaptorXML Server via http and returns the server data.
   * 
   * This function automatically determines based on, _pszPage, whether it is an 
   * HTTP server address or an absolute path.
   * 
   * The HTTP specific code is forwarded to method readServerData().
   * 
   * @param _pszPage
   *            specifies the page like "/RaptorXMLServer" or an absolute path like
   *            "file:///'path-on-disk'/this.xml".
   *            
   * @return server data
   * @throws HTTPServerException 
   * @throws IOException 
   */
  public String readPage(String _pszPage) throws IOException, HTTPServerException
  {
	  	String sData = null;
	    // File URIs are read from local disk and never reach the server.
	    if (_pszPage.startsWith(sFileURIHeader)) {
	      String sFilename = _pszPage.substring(sFileURIHeader.length());
	      sData = readFile(sFilename);
	    }
	    else {
          RaptorXML.trace("Trying to GET page " + _pszPage);
	      sData = readServerData("", _pszPage, ENUMRequestType.typeGet);
	    }
	    return sData;
  }
  
  /**
   * Deletes the given web page using a RESTful DELETE request.
   *
   * @param _pszPage the page to be deleted. Must also contain leading /.
   * @throws IOException 
   * @throws HTTPServerException 
   */
  public void deletePage(String _pszPage) throws HTTPServerException, IOException
  {
	  readServerData("", _pszPage, ENUMRequestType.typeDelete);
  }
  
  /**
   * Reads an entire file as defined by _pszFilename.
   */
  public String readFile(String _pszFilename) throws IOException {
    BufferedReader oBR = new BufferedReader(new FileReader(_pszFilename));
	return readData(oBR);
  }

  /**
   * Copies the web page or local file to the given local file.
   * 
   * 
   * @param _pszFilename local file to write to. May start with file:///.
   * @param _pszSourcePage source filename or web URL to read from
   * @throws IOException 
   * @throws HTTPServerException 
   */
  public void writeFile(String _pszFilename, String _pszSourcePage) throws IOException, HTTPServerException {
	  
	  BufferedReader oBR = null;
	  HttpURLConnection conn = null;
	  try {
		  if (_pszSourcePage.startsWith(sFileURIHeader))  {
			  String sFilename = _pszSourcePage.substring(sFileURIHeader.length());
			  oBR = new BufferedReader(new FileReader(sFilename));
		  }
		  else {
			  conn = getReadableConnection("", _pszSourcePage, ENUMRequestType.typeGet); // send empty data
			  oBR = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		  }
		  // The destination may also be given as a file URI; it is reduced to a local path.
		  if (_pszFilename.startsWith(sFileURIHeader)) 
			  _pszFilename = _pszFilename.substring(sFileURIHeader.length());
			  
		  File oFile = new File(_pszFilename);
	      // FileWriter below creates or truncates the file anyway, so this step only matters for the
	      // exists check.
	      if (!oFile.exists()) {
	          oFile.createNewFile();
		  }

		  BufferedWriter oBW = new BufferedWriter(new FileWriter(oFile.getAbsoluteFile()));
		  try {
			  // copy contents using a char buffer:
			  int nChars = 0;
			  char[] cBuffer = new char[1024];
			  // read returns -1 at end of input, and only the nChars filled in each pass are written.
			  while ((nChars = oBR.read(cBuffer)) >= 0)
				  oBW.write(cBuffer,  0,  nChars);   // copy to target file
		  }
		  finally {
			  oBW.close();
		  }
	  }
	  finally {
		  // the source is released however the copy ends
		  if (oBR != null)
			  oBR.close();
		  if (conn != null)
			  conn.disconnect();
	  }
  }
}
