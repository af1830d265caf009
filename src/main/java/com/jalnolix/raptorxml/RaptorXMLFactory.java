package com.jalnolix.raptorxml;

/** An entry point for using the RaptorXML API.
 *  Currently, the RaptorXMLFactory's methods 
 *  are NOT thread safe.
 *
 *  <p>The RaptorXMLFactory is responsible for creating any RaptorXML related objects. RaptorXMLFactory supports special
 *  options that must be applied before creating RaptorXML objects. When you have finished setting the options you can
 *  create a RaptorXML object by invoking one of the getXXX() methods, such as {@link #getXBRL()}, {@link #getXMLValidator()},
 *  {@link #getXQuery()} or {@link #getXSLT()}. 
 *
 *  <p>Please note that calling getXXX() methods does not explicitly start RaptorXML or a Window or Linux server process. 
 *  Only a Java object that can talk to a local or remote RaptorXMLServer process is returned.
 *
 *  <p>RaptorXMLFactory can run RaptorXML on a local machine using a local process, 
 *  or connect to a remote machine using the RaptorXMLServer executable.</p> 
 *
 *  <p>To use a local process, just make sure that the RaptorXMLServer executable is either on your system PATH, or
 *  that you call {@link #setServerFile(String)} to point to the executable on your machine.</p> 
 */

public interface RaptorXMLFactory {
	/** A type for setting file output format options.
	 * 	@see RaptorXMLFactory#setErrorFormat(ENUMErrorFormat) */	
	public enum ENUMErrorFormat
	{
		/** Errors are returned as human readable text, with some attempt to show the error or warning in context. */	
		eFormatText,
		/** Errors are returned as an XML file conforming to RaptorXMLServer.xsd, omitting some extra information about the schema components used to assess errors. */	
		eFormatShortXML,
		/** Errors are returned as an XML file conforming to RaptorXMLServer.xsd, including extra information about the schema components used to assess errors. */	
		eFormatLongXML
	}	


	/** Sets the hostname for a remote server. Use this method to switch between connecting to a remote RaptorXML server
	 *  versus using a local RaptorXML instance.</p>
	 *  Note that since you can only connect with the server process a valid port number must be specified in call to
	 *  {@linkplain #setServerPort(int)}.
	 *  
	 * @param sName 	IP address or hostname. Empty by default.
	 * @throws RaptorXMLException 
	 */	
	public void setServerName(String sName) throws RaptorXMLException;

	/** Sets the file name of the RaptorXML server that will be used in remote communication and throws an exception,
	 *  if the executable is not found. */
	public void setServerFile(String sExeFile) throws RaptorXMLException;
	
	/** Sets the port of the RaptorXML server that will be used in remote communication */
	public void setServerPort(int nPortNo) throws RaptorXMLException;
	
	/** Sets the user catalog that will be used for Resolving URIs */
	public void setUserCatalog(String sFileName);
	
	/** Sets the global catalog that will be used for Resolving URIs */
	public void setGlobalCatalog(String sFileName);
	
	/** Sets the RaptorXML globalresources.xml file. */
	public void setGlobalResourcesFile(String sFileName);
	
	/** Sets the RaptorXML globalresourceconfig.xml file. */
	public void setGlobalResourceConfig(String sFileName);
	
	/** Sets the error limit, which is used when reporting validation errors. A negative numer means no limit. */
	public void setErrorLimit(int nErrorLimit);
	
	/** Sets a value indicating whether to report optional warnings. By default, this is disabled.*/
	public void setReportOptionalWarnings(boolean bEnable);

	/** Specifies the error format, in which errors are to be produced.*/
	public void setErrorFormat(ENUMErrorFormat nErrorFormat);

	/** Returns the XBRL interface that handles XBRL validation and formula evaluation. */	
	public XBRL getXBRL();

	/** Returns the XMLValidator interface that handles XML Schema validation and DTD validation. */	
	public XMLValidator getXMLValidator();

	/** Returns the XQuery interface that handles XQuery transformations. */	
	public XQuery getXQuery();

	/** Returns the XSLT interface that handles XSLT transformations. */	
	public XSLT getXSLT();	
}
