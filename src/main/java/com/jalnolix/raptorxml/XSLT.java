package com.jalnolix.raptorxml;

/** Provides execution of XSLT stylesheets. 
 *  
 *  @see RaptorXMLFactory#getXSLT()*/
public interface XSLT {

	/** Checks if the XSLT file is valid. 
	 * 	@return <b>true</b>, if the stylesheet is valid; otherwise <b>false</b> - which means there are errors in the XSLT or input XML file. 
	 * 			Any errors will be reported via the provided error reporting mechanism. 
	 * 	@exception RaptorXMLException */
	public boolean isValid() throws RaptorXMLException;

	/** Executes a stylesheet, writing the serialized result into the file indicated by <b>sResultFile</b>.
	 * 	@return <b>true</b>, if the query result was successfully written into the file; otherwise <b>false</b> - which means there are 
	 * 	        errors in the XSLT or input XML file. Any errors will be reported via the provided error reporting mechanism. 
	 * 	@exception RaptorXMLException */
	public boolean execute(String sResultFile) throws RaptorXMLException;

	/** Returns result of transformation.
	 * 	@return The transformation result or an empty string in case of errors in the XSLT or input XML file. 
	 * 			Any errors will be reported via the provided error reporting mechanism.
	 * 	@exception RaptorXMLException */
	public String executeAndGetResultAsString() throws RaptorXMLException;
	
	/** Returns result of transformation using supplied base output URI.
	 * 	@return The transformation result or an empty string in case of errors in the XSLT or input XML file. 
	 * 			Any errors will be reported via the provided error reporting mechanism.
	 * 	@exception RaptorXMLException */
	public String executeAndGetResultAsStringWithBaseOutputURI(String outputURI) throws RaptorXMLException;	

	/** <p>Sets the XSLT version that will be used for stylesheet validation and execution.</p>
	 *  
	 *  <p><b>Example:</b> You can determine, if the XSLT <b>2.0</b> stylesheet will be executed<br> 
	 *  on the <b>3.0</b> version of the processor</p>
	 * 	@see XSLT.ENUMXSLTVersion */	
	public void setVersion(XSLT.ENUMXSLTVersion nVersion);

	/** Sets the location of the XSLT file that will be executed. */
	public void setXSLFileName (String sXSLFileName);
	
	/** Sets the location of the XML input document. */
	public void setInputXMLFileName (String sXMLFileName);
	
	/**  Sets the XSLT document from string. */
	public void setXSLFromText (String sXSLText);
	
	/**  Sets the input XML document from string. */
	public void setInputXMLFromText (String sXMLText);

	/** Specify an external xsl:param value by parameter name and value. */
	public void addExternalParameter(String sName, String sValue);
	
	/** Clears the list of parameters. */
	public void clearExternalParameterList();

	/** Instead of the source tree, the named template is called as the last step with the sequence of global params or xsl:params supplied. */
	public void setNamedTemplateEntryPoint (String sNamedTemplate);

	/** The processing starts at the supplied named mode. The corresponding template of this mode is invoked. */
	public void setInitialTemplateMode (String sTemplateMode);
	
	/** Sets whether to enable DotNet extensions. By default, true. */
	public void setDotNetExtensionsEnabled(boolean isEnabled);

	/** Sets whether to enable Java extensions. By default, true. */
	public void setJavaExtensionsEnabled(boolean isEnabled);	

	/**
	 * Sets the location of the Java Barcode extension library.
	 * @param sJavaBarcodeEx 	The location of the Java Barcode extension library.
	 */
	public void setJavaBarcodeExtensionLocation(String sJavaBarcodeEx);	
	
	/** Sets whether to enable Chart extensions. By default, false. */
	public void setChartExtensionsEnabled(boolean isEnabled);
	
    /** Get the last error message that occurred. */
	public String getLastErrorMessage();

	/** Specifies the type of schema to use for validation. */
	public void setXSDVersion(XMLValidator.ENUMXSDVersion nXSDVersion);

	/** Specifies the schemalocation loading strategy. By default it is eSHLoadByNamespace. */
	public void setSchemalocationHints(XMLValidator.ENUMLoadSchemalocation nLoadSchemalocation);	

	/** Sets the schema loading mode. By default it is eSILoadByNamespace. */
	public void seSchemaImports(XMLValidator.ENUMSchemaImports nSchemaImports);

	/** Sets the schema mapping mode. By default it is eSMPreferSchemalocation. */
	public void setSchemaMapping(XMLValidator.ENUMSchemaMapping nSchemaMapping);	
	
	/** Enable XInclude support. By default, this is off. */
	public void setXincludeSupport(boolean isEnabled);	
	
	/** Specifies the validation mode that is used when reading XML input documents. See XMLValidator.setXMLValidationMode() for details. */
	public void setXMLValidationMode(XMLValidator.ENUMXMLValidationMode nXMLValidationMode);
	
	/** Enables indentation of the output and also sets the indentation characters. Do not set the parameter or set it to empty string to disable indentation. */
	public void setIndentCharacters(String sIndentChars);
	
	/** Format the output via a Streaming mode. By default, false. */
	public void setStreamingSerialization(boolean isEnabled);
	
	/** Specifies to return XDM with attached Post-Schema-Validation Infoset(PSVI) after loading XML. By default, <b >true</b> */
	public void setLoadXMLWithPSVI(boolean isEnabled);	

	/** An enumeration for selecting the XSLT version used for processing. */	
	public enum ENUMXSLTVersion
	{
		/** Use XSLT 1.0. */
		eVersion10,
		/** Use XSLT 2.0. */
		eVersion20,
		/** Use XSLT 3.0. */
		eVersion30
	}	
}
