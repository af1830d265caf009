package com.jalnolix.raptorxml;

import java.util.Collection;

/** Provides XML, Schema and DTD specific operations. 
 *
 *  @see RaptorXMLFactory#getXMLValidator()*/
public interface XMLValidator {
	/** A type for setting well-formedness check modes.
	* 	@see XMLValidator#isWellFormed(ENUMWellformedCheckType) */	
	public enum ENUMWellformedCheckType
	{
		/** Perfom any kind of well-formedness check. */
		eWellformedAny,
		/** Check for well-formedness against XML 1.0 or 1.1 rules. */
		eWellformedXML,
		/** Check for well-formedness against DTD rules. */
		eWellformedDTD
	}

	/** A type for setting validation modes.
	 * 	@see XMLValidator#isValid(ENUMValidationType) */
	public enum ENUMValidationType
	{
		/** Perform any kind of validation. If the file to be validated is an XML document, then DTD validation is performed
		 * 	if the document contains a DOCTYPE declaration; otherwise XMLSchema validation is performed. */
		eValidateAny,
		/** Validate an XML document against DTD rules. */
		eValidateXMLWithDTD,
		/** Validate an XML document against XSD rules - even, if a DOCTYPE is provided. */
		eValidateXMLWithXSD,
		/** Validate a DTD. */
		eValidateDTD,
		/** Validate an XML Schema. */
		eValidateXSD
	}

	/** A type for setting XML Schema versions to use for validation.
	 * 	@see XMLValidator#setXSDVersion(ENUMXSDVersion) */	
	public enum ENUMXSDVersion
	{
		/** Support both XML Schema 1.0 and 1.1 in parallel, try adaptively. */
		eXSDVersionAuto,
		/** Support XML Schema 1.0. */
		eXSDVersion10,
		/** Support XML Schema 1.1. */
		eXSDVersion11
	}

	/** A type for setting the XML processing mode.
	 * 	@see XMLValidator#setXMLValidationMode(ENUMXMLValidationMode) */	
	public enum ENUMXMLValidationMode
	{
		/** Well-formedness check. */
		eProcessingModeWF,
		/** Check the ID attributes of an XML document for uniqueness. */
		eProcessingModeID,
		/** Fully valid check. */
		eProcessingModeValid
	}
	
	/** A type for setting the Schema processing mode.
	 * 	@see XMLValidator#setAssessmentMode(ENUMAssessmentMode) */	
	public enum ENUMAssessmentMode
	{
		/** Elements always have to be globally declared. */
		eAssessmentModeStrict,
		/** Elements need not be globall declared if an schema target namespace is specified. */
		eAssessmentModeLax
	}	
	
	/** A type for setting how to handle <c>xsi:schemaLocation</c> and <c>xsi:noNamespaceSchemaLocation</c>.
	 * 	@see XMLValidator#setSchemalocationHints(ENUMLoadSchemalocation) */	
	public enum ENUMLoadSchemalocation
	{
		/** Use the URI specified in the <c>xsi:schemaLocation</c> and <c>xsi:noNamespaceSchemaLocation</c> attributes. */
		eSHLoadBySchemalocation,
		/** Use schemalocation information to specify namespace only. */
		eSHLoadByNamespace,
		/** Both URIs from schemalocation attributes and namespace only. */
		eSHLoadCombiningBoth,
		/** Ignore schemalocation attributes. */
		eSHLoadIgnore
	}

	/** A type for controlling how to handle schema import hints, include hints and imports from xsi:schemaLocation attributes.
	 * 	@see XMLValidator#seSchemaImports(ENUMSchemaImports) */	
	public enum ENUMSchemaImports
	{
		/** Import files specified by the URI in the schema location hints.*/
		eSILoadBySchemalocation,
		/** Import files specified by the namespace; schemalocation hints are used only if no file can be located through the namespace.*/
		eSILoadPreferringSchemalocation,
		/** Import files by the namespace specified in the schema file, regardless of schemalocation hints. The mapping file needs to be used to specify a file for a namespace.*/
		eSILoadByNamespace,
		/** Import files by schemalocation hints first, then use namespace.*/
		eSICombiningBoth,
		/** This mode allows using only licensed namespace specified by the user.*/
		eSILicenseNamespaceOnly
	}

	/** A type for controlling how to treat provided mapping file and schemalocation and namespace hints.
	 * 	@see XMLValidator#setSchemaMapping(ENUMSchemaMapping) */	
	public enum ENUMSchemaMapping
	{
		/** In case of eidter <c>noNamespaceSchemaLocation</c> or <c>schemaLocation</c>, use <c>schemaLocation</c> first and then check the mapping file.*/
		eSMPreferSchemalocation,		
		/** In case of eidter <c>noNamespaceSchemaLocation</c> or <c>schemaLocation</c> use mapping file first and then <c>schemaLocation</c>.*/
		eSMPreferNamespace		
	}

/** Checks for well-formedness. A well-formed XML file is a file that is structurally correct whereas a valid XML file is also valid with 
*   respect to a Schema or DTD. Checks if the input XML or Schema file is well-formed.
*   
     @param defaultCheckType The default check type.
     @return <b>true</b>, if the file is well-formed; otherwise <b>false</b> - which means there are invalidities in the document. Any errors
	 will be reported via the error reporting mechanism. */	
	public boolean isWellFormed(XMLValidator.ENUMWellformedCheckType defaultCheckType) throws RaptorXMLException;
	
	/** Equivalent to IsWellFormed(ENUMWellformedCheckType).	*/
	public boolean isWellFormed() throws RaptorXMLException;

	/**  Validates the input XML file according to the <c>eValidationType</c>. 
     @param defaultValidationType The validation type used for checking the validity of an input XML file.
     @return <b>true</b>, if the file is valid; otherwise <b>false</b> - which means there are invalidities in the document. Any errors
	 will be reported via the error reporting mechanism. */	
	public boolean isValid(XMLValidator.ENUMValidationType defaultValidationType) throws RaptorXMLException;

	/** Equivalent to IsValid(ENUMValidationType).	*/
	public boolean isValid() throws RaptorXMLException;

	/**  Specify an XML input file name */	
	public void setInputXMLFileName(String sXMLFileName);

	/**  Specify a collection of XML input file names */	
	public void setInputXMLFileCollection(Collection <String> sXMLFileNames);
	
	/**  Specify an schema input file name */	
	public void setSchemaFileName(String sSchemaFileName);

	/**  Specify a collection of schema input file names */	
	public void setSchemaFileCollection(Collection <String> sSchemaFileNames);
	
	/**  Specify a DTD input file name */	
	public void setDTDFileName(String sDTDFileName);

	/**  Specify an XML input from Text */	
	public void setInputXMLFromText(String sXML);

	/**  Specify a collection of XML texts */	
	public void setInputXMLTextCollection(Collection <String> sXMLTexts);
	
	/**  Specify a schema input from Text */
	public void setSchemaFromText(String sSchemaText);

	/**  Specify a collection of schema texts */	
	public void setSchemaTextCollection(Collection <String> sSchemaTexts);

	/**  Specify a DTD input from Text */	
	public void setDTDFromText(String sDTDText);
	
    /** Get the last error message that occurred. */
	public String getLastErrorMessage();

	/** Instructs the XML or Schema parser whether to assume no namespaces, regardless of the namespaces specified in the XML or Schema input. */	
	public void setEnableNamespaces(boolean bEnable);		


	/** <p>Specifies the type of Schema to use for validation.
	 * 	@see XMLValidator.ENUMXSDVersion */		
	public void setXSDVersion(XMLValidator.ENUMXSDVersion xsdVersion);		
	
	/** XInclude support. By default, it is set to <b>true</b>. */
	public void setXincludeSupport(boolean bEnable);
	
	/** Specifies the schema processing mode. By default, it is eAssessmentModeLax. */
	public void setAssessmentMode(XMLValidator.ENUMAssessmentMode nAssessmentMode);

	/** Specifies the XML validation mode to use, that is, determines what kind of checks are performed.
	 * 	@see XMLValidator.ENUMXMLValidationMode */	
	public void setXMLValidationMode(XMLValidator.ENUMXMLValidationMode nXMLValidationMode);
	
	/** Specifies the schemalocation loading strategy. By default it is eSHLoadByNamespace. */
	public void setSchemalocationHints(XMLValidator.ENUMLoadSchemalocation schemalocationHints);

	/** Sets the schema loading mode. By default it is eSILoadByNamespace. */
	public void seSchemaImports(XMLValidator.ENUMSchemaImports schemaImports);

	/** Sets the schema mapping mode. By default it is eSMPreferSchemalocation. */
	public void setSchemaMapping(XMLValidator.ENUMSchemaMapping schemaMapping);

	/** Enables or disables Python script for fine-tuning of schema loading and validation.
		If the script is not enabled then it has no effect. */
	public void setPythonScriptFile(String sScriptFileName);

	/** Enables streaming mode. The streaming mode is much more efficient in terms of memory usage, but it cannot be combined with schema validation feature. The mode is disabled by default. */	
	public void setStreaming(boolean bEnable);
}
