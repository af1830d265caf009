package com.jalnolix.raptorxml;

/**
 * Abstract base class of all XSLT implementations
 *
 */
abstract class AbstractXSLT extends JSONXenginesOptionBag implements XSLT {

	public AbstractXSLT(AbstractRaptorXMLFactory _Factory) {
		super(_Factory);
	}
	
	/**
	 * Overload for callers that take no output as the result string; it passes an empty output name,
	 * while the string-output methods pass "xslt-output-files".
	 */
	protected ServerResponse runJobInternal(String _ActionName, boolean _bWriteOutputFiles, boolean _bOutputAsString) throws RaptorXMLException
	{
		return runJobInternal(_ActionName, _bWriteOutputFiles, _bOutputAsString, "");
	}
	
	protected abstract ServerResponse runJobInternal(String _ActionName, boolean _bWriteOutputFiles, boolean _bOutputAsString, String _OutputName) throws RaptorXMLException;
 
	
	/**
	 * Performs standard validation of a XSLT source input (XSL or XML)
	 * without producing any output.
	 *
	 * 
	 * @return Whether the validation was successful.
	 * @throws com.jalnolix.raptorxml.RaptorXMLException If an error occurs
	 */
	public boolean isValid() throws RaptorXMLException
	{
		// Validation asks for neither string inputs nor string output, and only the success flag
		// of the response is read.
		return runJobInternal("xslt2.validate", false, false).success;
	}
	
	/**
	 * Performs the XSL transformation according to the input 
	 * and requested output options. 
	 * 
	 * @param _pszOutputFilePath The file path used for the output.
	 * @return Whether the transformation was successful.
	 * @throws com.jalnolix.raptorxml.RaptorXMLException  If an error occurs
	 */
	public boolean execute(String _pszOutputFilePath) throws RaptorXMLException
	{
		// The output path is sent as a one-element JSON array under "xslt.out", the same shape
		// executeAndGetResultAsStringWithBaseOutputURI uses.
		JSONArray outputArray = new JSONArray();
		outputArray.add(_pszOutputFilePath);
		optionMap.put("xslt.out", outputArray);
		
		try
		{
			return runJobInternal("xslt2.execute", true, false).success;
		}
		finally
		{
			optionMap.remove("xslt.out"); // the output option applies to this call only
		}
	}
	
	/**
	 * Performs the XSL transformation according to the input 
	 * and requested output options. 
	 * 
	 * 
	 * @return Returns the output of the transformation
	 * 
	 * @throws com.jalnolix.raptorxml.RaptorXMLException If an error occurs
	 */
	public String executeAndGetResultAsString() throws RaptorXMLException
	{
		// No "xslt.out" is set here, so the result is taken from the response message rather than
		// from a file.
		return runJobInternal("xslt2.execute", false, true, "xslt-output-files").message;
	}
	
	/**
	 * Do XSLT processing with the given base output URI and return the output.
	 * 
	 * @param _pszBaseOutputURI Specify a uri to save all output files in
	 * 
	 * @return Returns the output of the transformation
	 * 	
	 * @throws com.jalnolix.raptorxml.RaptorXMLException If an error occurs
	 */
	public String executeAndGetResultAsStringWithBaseOutputURI(String _pszBaseOutputURI) throws RaptorXMLException
	{
		
		// A base output URI must end in a separator so that output files resolve inside it. For
		// example, "out" becomes "out/", while "out/" and "out\" stay unchanged. A null argument
		// throws NullPointerException here.
		if (!_pszBaseOutputURI.endsWith("/") && !_pszBaseOutputURI.endsWith("\\"))
			_pszBaseOutputURI = _pszBaseOutputURI + "/";

		JSONArray outputArray = new JSONArray();
		outputArray.add(_pszBaseOutputURI);
		optionMap.put("xslt.out", outputArray);

		try
		{
			return runJobInternal("xslt2.execute", true, true, "xslt-output-files").message;
		}
		finally
		{
			optionMap.remove("xslt.out"); // the output option applies to this call only
		}
	}
	
	/**
	 * Specifies the XSLT specification version to be used for the XSLT execution
	 *
	 * @param _eVersion Specifies the XSLT specification version to be used during the XSLT execution
	 * 
	 */
	public void setVersion(XSLT.ENUMXSLTVersion _eVersion)
	{
		// The switch covers all three versions, so 3 only remains if the enum gains a value. A
		// null argument throws NullPointerException at the switch.
		int version = 3; // used when no case matches
		switch (_eVersion)
		{
			case eVersion10:
				version = 1; 
				break;
			case eVersion20:
				version = 2;
				break;
			case eVersion30:
				version = 3;
				break;
			default:
				break;
		}
		// Stored as an int (1, 2 or 3), whereas "xsd.version" is stored as a string.
		optionMap.put("xslt.engine_version", version);
	}
	
	/**
	 * Specifies the path (local or URI) to the input xml file to be used during the XSLT transformation
	 *
	 * @param _pszPath Specifies the path (local or URI) to the entry point of the XML input file
	 */
	public void setInputXMLFileName(String _pszPath)
	{
		// File and text input for "xslt.in" exclude each other. Setting one removes the other's
		// key from its map, so only the most recent setter counts.
		inputStrings.remove("xslt.in");
		JSONArray args = new JSONArray();
		args.add(_pszPath);
		optionMap.put("xslt.in", args);
	}
	
	/**
	 * Specifies the path (local or URI) to the file containing the XSLT stylesheet
	 *
	 * @param _pszPath Specifies the path (local or URI) to the XSLT stylesheet
	 */
	public void setXSLFileName(String _pszPath)
	{
		// The stylesheet path is the only entry left in inputCollection. Text given earlier
		// through setXSLFromText ("args") is dropped.
		inputStrings.remove("args");
		inputCollection.clear();
		inputCollection.add(_pszPath);
	}
	
	/**
	 * Specifies the XML input content to be used during the XSLT transformation
	 * <br>
	 * Provide the content of the XML input file in a string and do not use setInputXMLFileName()
	 *
	 * @param _pszContent The XML input content to be used during the XSLT transformation
	 */
	public void setInputXMLFromText(String _pszContent)
	{	
		// Counterpart of setInputXMLFileName: the file option is removed so that only the text
		// input is sent.
		optionMap.remove("xslt.in");
		JSONArray args = new JSONArray();
		args.add(_pszContent);
		inputStrings.put("xslt.in", args);
	}
	
	/**
	 * Specifies the content of the XSLT stylesheet  
	 * <br>
	 * Provide the complete content of the stylesheet by setting a string 
	 * and do not use setXSLFileName()
	 *
	 * @param _pszContent The XSLT stylesheet content
	 */
	public void setXSLFromText(String _pszContent)
	{	
		// Clearing inputCollection drops any stylesheet path, so the text under "args" is the only
		// stylesheet source.
		inputCollection.clear();
		JSONArray args = new JSONArray();
		args.add(_pszContent);
		inputStrings.put("args", args);
	}
	
	/**
	 * Specifies the optional named template entry point  
	 * <br>
	 * Provide the name of the template that defines the entry point to execution
	 *
	 * @param _strEntrypoint The name of the template that defines the entry point to execution.
	 */
	public void setNamedTemplateEntryPoint(String _strEntrypoint)
	{	
		optionMap.put("xslt.named_template_entry_point", _strEntrypoint);
	}
	
	/**
	 * Specifies the optional named mode from which XSL execution should start  
	 *
	 * @param _strMode The name of the mode to use.
	 */
	public void setInitialTemplateMode(String _strMode)
	{	
		optionMap.put("xslt.initial_template_mode", _strMode);
	}
	
	/**
	 * Specifies the XSD Version to use for this XSL transformation.
	 * @param _eXSDVersion Use the value provided here as the XSD Version, or use auto to have 
	 *	the engine detect the version.
	 */
	public void setXSDVersion(XMLValidator.ENUMXSDVersion _eXSDVersion)
	{
		// If no case matches, "xsd.version" keeps its earlier value or stays unset. The other enum
		// setters below behave the same way.
		switch (_eXSDVersion)
		{
		case eXSDVersionAuto:
			optionMap.put("xsd.version", "detect");
			break;
		case eXSDVersion10:
			optionMap.put("xsd.version", "1.0");
			break;
		case eXSDVersion11:
			optionMap.put("xsd.version", "1.1");
			break;				
        default:
			break;
		}
	}
	
	/**
	 * Specifies whether the loading of the XMLSchema files should 
	 * consider xinclude directives.
	 * 
	 * @param _b Use value <code>true</code> to enable use of xinclude
	 */
	public void setXincludeSupport(boolean _b)
	{
		optionMap.put("xsd.xinclude_support", _b);
	}
	
	
	/**
	 * Specifies which loadSchema strategy to use in case of schemalocation hints.
	 * @param _eSH Specifies the load strategy to be used if schemalocation hints exists.
	 */
	public void setSchemalocationHints(XMLValidator.ENUMLoadSchemalocation _eSH)
	{
		switch (_eSH)
		{
			case eSHLoadBySchemalocation:
				optionMap.put("xsd.xsi_schemaLocation_strategy", "load-by-schemalocation");
				break;
				
			case eSHLoadByNamespace:
				optionMap.put("xsd.xsi_schemaLocation_strategy", "load-by-namespace");
				break;
				
			case eSHLoadCombiningBoth:
				optionMap.put("xsd.xsi_schemaLocation_strategy", "load-combining-both");
				break;
				
			case eSHLoadIgnore:
				optionMap.put("xsd.xsi_schemaLocation_strategy", "ignore");
				break;
				
			default:
				break;
		}
	}
	
	
	/**
	 * Specifies which loadSchema strategy to use in case of import statements.
	 * @param _eSI Specifies the load strategy to be used if import statements exist.
	 */
	public void seSchemaImports(XMLValidator.ENUMSchemaImports _eSI)
	{
		switch (_eSI)
		{
			case eSILoadBySchemalocation:
				optionMap.put("xsd.import_strategy", "load-by-schemalocation");
				break;
				
			case eSILoadPreferringSchemalocation:
				optionMap.put("xsd.import_strategy", "load-preferring-schemalocation");
				break;
				
			case eSILoadByNamespace:
				optionMap.put("xsd.import_strategy", "load-by-namespace");
				break;
				
			case eSICombiningBoth:
				optionMap.put("xsd.import_strategy", "load-combining-both");
				break;
				
			case eSILicenseNamespaceOnly:
				optionMap.put("xsd.import_strategy", "license-namespace-only");
				break;
                
            default:
                break;
		}
	}
	
	/**
	 * Indicates which schema mapping takes preference: schemalocation or namespace.
	 * @param _eMapping Specifies the schema mapping preference.
	 */
	public void setSchemaMapping(XMLValidator.ENUMSchemaMapping _eMapping)
	{
		switch (_eMapping)
		{
			case eSMPreferSchemalocation:
				optionMap.put("xsd.mapping_strategy", "prefer-schemalocation");
				break;
				
			case eSMPreferNamespace:
				optionMap.put("xsd.mapping_strategy", "prefer-namespace");
				break;
                
            default:
                break;
		}
	}

	/**
	 * Sets the XML-Validation Mode for uploaded XML instance docs.
	 * @param _eMode The XML validation mode to use.
	 */
	public void setXMLValidationMode(XMLValidator.ENUMXMLValidationMode _eMode)
	{
		switch (_eMode)
		{
		case eProcessingModeWF:
			optionMap.put("xsd.xml_validation_mode", "wf");
			break;
		case eProcessingModeID:
			optionMap.put("xsd.xml_validation_mode", "id");
			break;
		case eProcessingModeValid:
			optionMap.put("xsd.xml_validation_mode", "valid");
			break;
        default:
			break;
		}
	}
	
	/**
	 * Specifies the characters to use for a single indentation in serializing 
	 * the outputs.
	 * 
	 * @param _pszIndentString characters used for a single indentation level.
	 */
	public void setIndentCharacters(String _pszIndentString)
	{
		optionMap.put("common.characters_used_for_indentation", _pszIndentString);
	}
    
    /**
     * Enables or disables the streaming of serialized output from a transformation.
     * 
     * @param _bEnable Whether to stream the serialized output.
     */
    public void setStreamingSerialization(boolean _bEnable)
    {
		optionMap.put("xslt.streaming_serialization_enabled", _bEnable);
    }
		
	/**
	 * Sets the RaptorXML engine whether to use or ignore previously generated 
     * PSVI data in an XML instance document if such data is included.
	 * 
	 * @param _bEnable Set this to <code>false</code> to 
	 * 			disable this setting and to <code>true</code> 
	 * 			so that the transformation uses any previously 
	 * 			generated PSVI data.
	 */
	public void setLoadXMLWithPSVI(boolean _bEnable)
	{
		optionMap.put("common.load_xml_with_psvi", _bEnable);
	}

}
