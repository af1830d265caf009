package com.jalnolix.raptorxml;

/**
 * Sets default output options at construction; the setters below overwrite them.
 */
abstract class AbstractXQuery extends JSONXenginesOptionBag implements XQuery {
	public AbstractXQuery(AbstractRaptorXMLFactory factory)
	{
		super(factory);
		// default output settings
		optionMap.put("xquery.output_method", "xml");
		optionMap.put("xquery.output_encoding", "UTF-8");
		optionMap.put("xquery.omit_xml_declaration", false);
	}
	
	//called by isValid() and execute() - the actual result is returned via the response
	protected ServerResponse runJobInternal(String jobDefinitionName, boolean hasFileOutput, boolean outputToMessage) throws RaptorXMLException
	{
		// An empty output name is passed when the caller does not take an output as the result
		// message.
		return runJobInternal(jobDefinitionName, hasFileOutput, outputToMessage, "");
	}
	
	abstract protected ServerResponse runJobInternal(String jobDefinitionName, boolean hasFileOutput, boolean outputToMessage, String outputName) throws RaptorXMLException;

	public boolean isValid() throws RaptorXMLException
	{
		// Validation writes no output file and returns no message; only the success flag is used.
		return runJobInternal("xquery.validate", false, false).success;
	}
	
	/**
	 * The result path is set only for this run under the "xslt.out" key and removed afterwards so
	 * it does not leak into later jobs.
	 */
	public boolean execute(String resultFilePath) throws RaptorXMLException
	{
		JSONArray array = new JSONArray();
		array.add(resultFilePath);
		optionMap.put("xslt.out",
					  array);
		try
		{
			return runJobInternal("xquery.execute", true, false).success;
		}
		finally
		{
			optionMap.remove("xslt.out");
		}
	}
	
	public String executeAndGetResultAsString() throws RaptorXMLException
	{
		// No output file is set; the result comes back as the response message, with output files
		// grouped under "xquery-output-files".
		return runJobInternal("xquery.execute", false, true, "xquery-output-files").message;
	}
	
	public void setVersion(ENUMXQueryVersion version)
	{
		// Starts at 3, so a version not listed falls back to engine version 3.
		int engine_version = 3;
		switch (version)
		{
			case eVersion10:
				engine_version = 1;
				break;
			case eVersion30:
				engine_version = 3;
				break;
		}
		optionMap.put("xquery.engine_version",
					  engine_version);
	}
	
	/**
	 * The query is passed as args; a file name replaces any query text set before.
	 */
	public void setXQueryFileName(String xQuery)
	{
		inputStrings.remove("args");
		// before adding the new xQuery, clear the args collection, as a new filename has been set
		inputCollection.clear();
		inputCollection.add(xQuery);
		
	}
	
	/**
	 * Input XML uses the "xslt.in" key; file name and text are exclusive and each setter clears
	 * the other.
	 */
	public void setInputXMLFileName(String in)
	{
		inputStrings.remove("xslt.in");

		JSONArray array = new JSONArray();
		array.add(in);
		optionMap.put("xslt.in", array);
	}
	
	/**
	 * Clearing inputCollection drops any query file name so only this text is sent.
	 */
	public void setXQueryFromText(String xQuery)
	{
		// before adding the new xQuery, clear the args collection, as new text has been set
		inputCollection.clear();

		JSONArray array = new JSONArray();
		array.add(xQuery);
		// ensure correct behavior by overwriting any previously set text
		inputStrings.put("args",
						 array);
	}
	
	public void setInputXMLFromText(String inputText) {
		// make sure not to have any previously set filename in the request
		optionMap.remove("xslt.in");

		JSONArray array = new JSONArray();
		array.add(inputText);
		// ensure correct behavior by overwriting any previously set text
		inputStrings.put("xslt.in", array);
	}
		
	public void setOutputEncoding(String encoding)
	{
		optionMap.put("xquery.output_encoding",
					  encoding);
	}
	
	public void setOutputIndent(boolean indent)
	{
		optionMap.put("xquery.indent_output",
					  indent);
	}
	
	public void setOutputMethod(String outputMethod)
	{
		optionMap.put("xquery.output_method",
					  outputMethod);
	}

	public void setOutputOmitXMLDeclaration(boolean omitXMLDeclaration)
	{
		optionMap.put("xquery.omit_xml_declaration",
					  omitXMLDeclaration);
	}

	public void addExternalVariable(String variableName, String variableValue) {
		addExternalParameter(variableName, variableValue);
	}
	
	public void clearExternalVariableList() {
		clearExternalParameterList();
	}	
	
	/**
	 * Same value mapping as the XML validator's setXSDVersion.
	 */
	public void setXSDVersion(XMLValidator.ENUMXSDVersion version)
	{		
		switch (version)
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
		}
		
	}
	
	public void setXincludeSupport(boolean value)
	{
		optionMap.put("xsd.xinclude_support", value);		
	}
	
	public void setXMLValidationMode(XMLValidator.ENUMXMLValidationMode processingmode) {
		
		switch (processingmode) {
		case eProcessingModeWF:
			optionMap.put("xsd.xml_validation_mode", "wf");
			break;
		case eProcessingModeID:
			optionMap.put("xsd.xml_validation_mode", "id");
			break;
		case eProcessingModeValid:
			optionMap.put("xsd.xml_validation_mode", "valid");
			break;
		}
	}
	
	public void setIndentCharacters(String string)
	{
		optionMap.put("common.characters_used_for_indentation",
					  string);
	}

	public void setLoadXMLWithPSVI(boolean useXSDPSVIOnInputXML)
	{
		optionMap.put("common.load_xml_with_psvi",
					  useXSDPSVIOnInputXML);
	}
}
