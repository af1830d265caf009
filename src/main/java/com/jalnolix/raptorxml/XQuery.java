package com.jalnolix.raptorxml;

/** Provides execution of XQuery scripts. 
 *   
 *  @see RaptorXMLFactory#getXQuery()*/
public interface XQuery {
	/** Checks if the XQuery file is valid. 
	* 	@return <b>true</b>, if the file is valid; otherwise <b>false</b> - which means there are errors in the document. 
	* 			Any errors will be reported via the error reporting mechanism. 
	* 	@exception RaptorXMLException */
	public boolean isValid() throws RaptorXMLException;

	/** Executes a query, writing the serialized result into the file indicated by <b>sResultFile</b>. 
	* 	@return <b>true</b>, if the query result was successfully written into the file; otherwise <b>false</b> - which means there are errors
	* 			in the XQuery or input XML file. Any errors will be reported via the error reporting mechanism. 
	* 	@exception RaptorXMLException */
	public boolean execute(String sResultFile) throws RaptorXMLException;

	/** Executes a query and returns the serialized result. 	
	* 	@return The query result or an empty string in case of errors in the XQuery or input XML file. 
	* 			Any errors will be reported via the error reporting mechanism.
	* 	@exception RaptorXMLException */
	public String executeAndGetResultAsString() throws RaptorXMLException;
	
	/** <p>Sets the XQuery version that will be used for query validation and execution.</p>
	 *  
	 *  <p><b>Example:</b> You can determine, if the XQuery <b>1.0</b> document will be executed <br>
	 *  on the <b>3.0</b> version of the XQuery processor</p>
	 *  
	 * @see XQuery.ENUMXQueryVersion */	
	public void setVersion(XQuery.ENUMXQueryVersion nVersion);
	
	/** Sets the location of the XQuery file that will be executed. */
	public void setXQueryFileName (String sQueryFileName);
	
	/** Sets the input XML document. */
	public void setInputXMLFileName (String sXMLFileName);
	
	/** Sets the XQuery document from string. */
	public void setXQueryFromText (String sQueryText);
	
	/**  Sets the input XML document from string. */
	public void setInputXMLFromText (String sXMLText);

	/** Sets the output encoding. By default, this is UTF-8. */
	public void setOutputEncoding(String sEncoding);
	
	/** Sets the serialization option for output indentation. By default, <b>true</b>. */
	public void setOutputIndent(boolean isEnabled);
	
	/** Sets the serialization options for the document output method. */
	public void setOutputMethod(String sSerMethod);
	
	/** Sets the serialization option for whether or not to omit the XML declaration. */
	public void setOutputOmitXMLDeclaration(boolean isOmitDeclaration);
	
	/** Specify an external variable initialization value by variable name and value. */
	public void addExternalVariable(String sVarName, String sVarValue);
	
	/** Clears the list of parameters. */
	public void clearExternalVariableList();
	
	/** Sets whether to enable DotNet extensions. By default, true. */
	public void setDotNetExtensionsEnabled(boolean isEnabled);

	/** Sets whether to enable Java extensions. By default, true. */
	public void setJavaExtensionsEnabled(boolean isEnabled);
	
	/** Sets whether to enable Chart extensions. By default, false. */
	public void setChartExtensionsEnabled(boolean isEnabled);
	
    /** Get the last error message that occurred. */
	public String getLastErrorMessage();

	/** Selects the XSD version. */
	public void setXSDVersion(XMLValidator.ENUMXSDVersion nXSDVersion);		

	/** Enable XInclude support. By default, this is off. */
	public void setXincludeSupport(boolean isEnabled);	

	/** Specifies the validation mode that is used when reading XML input documents. See XMLValidator.setXMLValidationMode() for details. */
	public void setXMLValidationMode(XMLValidator.ENUMXMLValidationMode nXMLValidationMode);
	
	/** Enables indentation of the output and also sets the used characters. Do not set the parameter or set it to empty string to disable indentation. */
	public void setIndentCharacters(String sIndentChars);
	
	/** Specifies to return XDM with attached Post-Schema-Validation Infoset(PSVI) after loading XML. By default, <b >true</b> */
	public void setLoadXMLWithPSVI(boolean isEnabled);	

	/** An enumeration for selecting the XQuery version used for processing. */
	public enum ENUMXQueryVersion
	{
		/** Use XQuery 1.0. */
		eVersion10,
		/** Use XQuery 3.0. */
		eVersion30
	}	
}
