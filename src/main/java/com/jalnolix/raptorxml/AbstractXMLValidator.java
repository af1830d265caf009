package com.jalnolix.raptorxml;

import java.util.Collection;

/**
 * Collects validator settings in optionMap and inputStrings; toJSONMap merges optionMap over the
 * base options, so a key set here replaces one of the same name from the base bag.
 */
abstract class AbstractXMLValidator extends JSONOptionBag implements XMLValidator {
	AbstractXMLValidator(AbstractRaptorXMLFactory factory) {
		super(factory);
	}

	public boolean isValid() throws RaptorXMLException {
		return isValid(ENUMValidationType.eValidateAny);
	}

	public boolean isWellFormed() throws RaptorXMLException {
		return isWellFormed(ENUMWellformedCheckType.eWellformedAny);
	}

	// called by isValid() and/or isWellFormed()
	protected abstract boolean runJob(String JobName) throws RaptorXMLException;

	/**
	 * Maps the validation type to a job definition name; a type not listed leaves the name empty,
	 * and runJob is still called with that empty name.
	 */
	public boolean isValid(ENUMValidationType validationType) throws RaptorXMLException {
		String JobDefinitionName = "";
		switch ( validationType )
		{
			case eValidateAny:
				JobDefinitionName = "raptor.validateany"; break;
			case eValidateXMLWithDTD:
				JobDefinitionName = "xml.validatexml"; break;
			case eValidateXMLWithXSD:
				JobDefinitionName = "xsd.validatexml"; break;
			case eValidateDTD:
				JobDefinitionName = "xml.validatedtd"; break;
			case eValidateXSD:
				JobDefinitionName = "xsd.validatexsd"; break;
			default:
				break;
		}
		return runJob(JobDefinitionName);
	}

	/**
	 * Same mapping for well-formedness checks; an unlisted check type also reaches runJob with an
	 * empty job name.
	 */
	public boolean isWellFormed(ENUMWellformedCheckType checkType) throws RaptorXMLException {
		String JobDefinitionName = "";
		switch ( checkType )
		{
			case eWellformedAny:
				JobDefinitionName = "xml.wellformedany"; break;
			case eWellformedXML:
				JobDefinitionName = "xml.wellformedxml"; break;
			case eWellformedDTD:
				JobDefinitionName = "xml.wellformeddtd"; break;
			default:
				break;
		}
		return runJob(JobDefinitionName);
	}

	/**
	 * A file name and input text are exclusive: text lives under "args" in inputStrings, file
	 * names in inputCollection, and each setter clears the other so only the last one set is sent.
	 */
	public void setInputXMLFileName(String inputXMLPath) {
		// remove args from input strings, so that they are not sent in the request (the filename is sent instead)
		inputStrings.remove("args");
		// before adding the new input file name clear the args collection, as a new filename has been set
		inputCollection.clear();
		inputCollection.add(inputXMLPath);
	}

	/**
	 * Replaces any earlier file names or text; an empty collection leaves no input at all.
	 */
	public void setInputXMLFileCollection(Collection<String> inputXMLPaths) {
		
		// remove args from input strings, so that they are not sent in the request (the filenames are sent instead)
		inputStrings.remove("args");
		// before adding new input file names, clear the args collection, as new file names have been set
		inputCollection.clear();
		inputCollection.addAll(inputXMLPaths);
	}
	
	/**
	 * The schema file goes into optionMap and schema text into inputStrings under the same key, so
	 * each setter removes the other's entry to avoid sending both.
	 */
	public void setSchemaFileName(String schemaPath) {
		// remove schemas from input strings, so that they are not sent in the request (the filename is sent instead)
		inputStrings.remove("xsd.external_schemas");
		// Wrapped in an array so the single-file and collection forms send the same shape.
		JSONArray array = new JSONArray();
		array.add(schemaPath);
		optionMap.put("xsd.external_schemas", array);
	}

	public void setSchemaFileCollection(Collection<String> schemaPath) {
		// remove schemas from input strings, so that they are not sent in the request (the filenames are sent instead)
		inputStrings.remove("xsd.external_schemas");
		JSONArray array = new JSONArray();
		array.addAll(schemaPath);
		optionMap.put("xsd.external_schemas", array);
	}

	/**
	 * Unlike schemas, the DTD path is sent as a plain string, not an array.
	 */
	public void setDTDFileName(String DTDPath) {
		// remove dtd from input strings, so that they are not sent in the request (the filename is send instead)
		inputStrings.remove("xml.external_dtd");
		optionMap.put("xml.external_dtd", DTDPath);
	}
	
	/**
	 * Pairs with setInputXMLFileName: the file names are dropped here, and put overwrites any
	 * earlier text.
	 */
	public void setInputXMLFromText(String inputText) {
		// before adding the new input text, clear the args collection, as new text has been set
		inputCollection.clear();
		//ensure correct behavior by overwriting any previously set text
		inputStrings.put("args", inputText);
	}
	
	/**
	 * The texts are copied into a JSON array, so later changes to the caller's collection are not
	 * sent.
	 */
	public void setInputXMLTextCollection(Collection<String> inputXMLStrings) {
	
		// before adding new input text strings, clear the args collection, as a new text strings have been set
		inputCollection.clear();
		// ensure correct behavior by overwriting any previously set text strings
		JSONArray array = new JSONArray();
		array.addAll(inputXMLStrings);
		inputStrings.put("args", array);
	}

	
	/**
	 * Removing the optionMap entry matters because toJSONMap adds optionMap last and would
	 * otherwise send the file name as well.
	 */
	public void setSchemaFromText(String schemaText) {
		// make sure not to have any previously set filename in the request
		optionMap.remove("xsd.external_schemas");
		// ensure correct behavior by overwriting any previously set text
		inputStrings.put("xsd.external_schemas", schemaText);
	}

	public void setSchemaTextCollection(Collection<String> schemaText) {
	
		// make sure not to have any previously set filename in the request
		optionMap.remove("xsd.external_schemas");
		// ensure correct behavior by overwriting any previously set text strings
		JSONArray array = new JSONArray();
		array.addAll(schemaText);
		inputStrings.put("xsd.external_schemas", array);
	}
	
	public void setDTDFromText(String DTDText) {
		// make sure not to have any previously set filename in the request
		optionMap.remove("xml.external_dtd");
		// ensure correct behavior by overwriting any previously set text
		inputStrings.put("xml.external_dtd", DTDText);
	}

	public void setEnableNamespaces(boolean value) {
		optionMap.put("xml.enable_namespaces", value);
	}

	/**
	 * Each version maps to the option string the server expects; eXSDVersionAuto becomes "detect".
	 */
	public void setXSDVersion(ENUMXSDVersion version) {
	
		switch (version) {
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

	public void setXincludeSupport(boolean value) {
		optionMap.put("xsd.xinclude_support", value);		
	}
	
	public void setAssessmentMode(ENUMAssessmentMode assessmentMode) {
		
		switch (assessmentMode) {
			case eAssessmentModeStrict:
				optionMap.put("xsd.assessment_mode", "strict");
				break;
			
			case eAssessmentModeLax:
				optionMap.put("xsd.assessment_mode", "lax");
				break;
		}		
	}
	
	public void setXMLValidationMode(ENUMXMLValidationMode processingmode) {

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

	public void setSchemalocationHints(ENUMLoadSchemalocation loadscheamlocation) {

		switch (loadscheamlocation) {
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
		}
	}

	public void seSchemaImports(ENUMSchemaImports schema) {

		switch (schema) {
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
		}
	}

	public void setSchemaMapping(ENUMSchemaMapping schemamapping) {	
		switch (schemamapping) {
		case eSMPreferSchemalocation:
			optionMap.put("xsd.mapping_strategy", "prefer-schemalocation");
			break;
		case eSMPreferNamespace:
			optionMap.put("xsd.mapping_strategy", "prefer-namespace");
			break;
		}
	}

	/**
	 * A null argument throws at length(); an empty string is still stored but leaves the streaming
	 * setting unchanged.
	 */
	public void setPythonScriptFile(String PythonScriptFile) {
		optionMap.put("core.script", PythonScriptFile);
		// a non-empty script file turns streaming off
		if (PythonScriptFile.length() > 0) {
			// Calling setStreaming(true) afterwards turns streaming back on, so the order of calls
			// decides the result.
			optionMap.put("xml.streaming", false);
		}
	}
	
	public void setStreaming(boolean streaming) {
		optionMap.put("xml.streaming", streaming);
	}
	
	/**
	 * optionMap is applied after the base options, so its values win for any shared key.
	 */
	@Override
	public JSONMap toJSONMap() throws RaptorXMLException {
		JSONMap options = super.toJSONMap();
		options.putAll(optionMap);
		return options;
	}
}
