package com.jalnolix.raptorxml;

/**
 * Factory for RaptorXML Server objects that communicate with the server via HTTP.
 * Host, port and file of the server are set via setServerName(), setServerPort()
 * and setServerFile().
 *
 */
class HTTPRaptorXMLFactory extends AbstractRaptorXMLFactory {
	/**
	 * Every engine object created here receives this same connection instance. Host, port and file
	 * set later through the setters go to that shared object.
	 */
	protected HTTPConnection connection;
	protected String catalog;
	protected String globalResFile;
	protected String globalResConfig;

	/**
	 * Creates the factory with a connection to the default host and port.
	 */
	public HTTPRaptorXMLFactory() {
	    connection = new HTTPConnection();
	}

	public XMLValidator getXMLValidator() {
		return new HTTPXMLValidator(connection, this);
	}

	public XBRL getXBRL() {
		return new HTTPXBRL(connection, this);
	}

	public XQuery getXQuery() {
	  return new HTTPXQuery(connection, this);
	}

	public XSLT getXSLT() {
	  return new HTTPXSLT(connection, this);
	}

	public void setServerName(String _sNameOrAddress) throws RaptorXMLException {
		connection.setHost(_sNameOrAddress);
	}
	
	public void setServerPort(int _nPort) throws RaptorXMLException {
	    connection.setPort(_nPort);
	}
	
	public void setServerFile(String _sFile) throws RaptorXMLException {
	    connection.setFilename(_sFile);
	}
}
