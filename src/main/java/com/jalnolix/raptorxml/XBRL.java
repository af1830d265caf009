package com.jalnolix.raptorxml;

import java.util.Collection;

/** Provides XBRL, Formula and Inline XBRL specific operations. 
 *   
 *  @see RaptorXMLFactory#getXBRL()*/
public interface XBRL {

	/** A type for setting the taxonomy and instance validation modes.
	 * 	@see XBRL#isValid(ENUMValidationType) */	
	public enum ENUMValidationType
	{
		/** Perform any kind of XBRL validation. If the file to be validated is a small filing document, a POT or a ZIP,
		 *   then API validates it as an Instance Document, otherwise it validates it as a Taxonomy Package. */	
		eValidateAny,
		/** Validate as an XBRL Instance Document. */	
		eValidateInstance,
		/** Validate as an XBRL Taxonomy Package. */	
		eValidateTaxonomy
	}	

	/**  Validates the input file based on the provided ENUMValidationType.
	 *   Some valid combinations for eValidationType and input file are : <br>
	 *   eValidateInstance - XBRL Instance, entry point XSD, POT/ZIP with just one XSD and arbitrary number of other files <br>
	 *   eValidateTaxonomy - entry point XSD, POT/ZIP with arbitrary number of XSD and other files <br>
	 *   eValidateAny - all of the above combinations */	
	public boolean isValid(XBRL.ENUMValidationType eValidationType) throws RaptorXMLException;
	
	/** Validates the input file. If the input file is a taxonomy package, API validates it as a Taxonomy.
	 *  If the input file is an instance, then API validates the instance and if the instance includes schemas, then
	 *  the included schemas are also validated. This function does not download or validate instances or taxonomies. 
	 *  To validate instances and taxonomies use: {@link #setPreloadSchemas(boolean)} before calling this function. */ 
	public boolean isValid() throws RaptorXMLException;

	
	/** Evaluate formulas in the document. <br>
	 *   <b>Please note:</b> It automatically performs validation of input taxonomy and/or instance before doing formula evaluation. */ 
	public boolean evaluateFormula() throws RaptorXMLException;
	
	
	/** Specifies the data source file that XPath expressions are to be applied to. */
	public void setInputFileName(String sInputFileName);
	/** Specifies the data source files that XPath expressions are to be applied to. */
	public void setInputFileCollection(Collection <String> sFileNames);
	/** Specifies a XML string to apply the XPath expression to as the data source. */
	public void setInputFromText(String sInputXML);
	/** Specifies the input text collection that XPath expressions are to be applied to. */
	public void setInputTextCollection(Collection <String> sInputXMLs);

	/** Enables or disables formula extension functions 
	 *   XBRL API supports FormulaExtensionFunctions.xml and FormulaExtensionFunctions.xbrl files.
	 *   The files are located in RaptorXML installation folder. If this option is enabled then both files are processed at start up.
	 */
	public void setFormulaExtensionEnabled(boolean bEnable);
	
	/** Enables or disables dimension extension functions. */
	public void setDimensionExtensionEnabled(boolean bEnable);
	
	/** Specifies an output file for formula output. If a file name is set then XBRL processor writes the
	 *   formula output there.
	 *   @see #readFormulaOutput() */	
	public void setFormulaOutput(String sOutputFilename);
	
	/** Specifies an output file for formula assertions. If a file name is set then XBRL processor writes the
	 *   assertion results there.
	 *   @see #readFormulaAssertions() */
	public void setFormulaAssertionsOutput(String sAssertionsOutputFileName);		
	
	/** Enables or disables formula assertions output in XML format. By default, the output is produced in flat
	 *  file format. Enable this if you want to generate XML output. 
	 *  @see #setFormulaAssertionsOutput(String)*/
	public void setFormulaAssertionsAsXML(boolean bEnable);

	/** Adds a formula parameter to the list. Parameters are processed in sequence.
	 *  @param namespace For QNames only 
	 *  @see #addFormulaParameter(String, String, String) */
	public void addFormulaParameter(String name, String value, String datatype, String namespace);
	
	/** Adds a formula parameter to the list, without a namespace. Parameters are processed in sequence.
	 *  @see #addFormulaParameter(String, String, String, String) */
	public void addFormulaParameter(String name, String value, String datatype);
	
	/** Clears the formula parameter list. */
	public void clearFormulaParameterList();

    /** Get the last error message that occurred. */
	public String getLastErrorMessage();

	/** Reads the content from the file specified by SetFormulaOutput(). */
	public String readFormulaOutput();
	
	/** Reads the content from the file specified by SetFormulaAssertionsOutput(). */
	public String readFormulaAssertions();
	
	///<summary>Enables or disables schemas pre-loading mode.<br>
	/// Pre-loading is handy to load taxonomies before doing formula evaluation but careful consideration must be made since it
	/// can introduce some minor performance overhead if taxonomies you preload are not actually used in formula evaluation.</summary>
	public void setFormulaPreloadSchemas(boolean bEnable);
	
	/** Enables or disables XInclude support. */
	public void setXincludeSupport(boolean bEnable);

	/** Specifies the schemalocation loading strategy. By default it is eSHLoadByNamespace. */
	public void setSchemalocationHints(XMLValidator.ENUMLoadSchemalocation options);	

	///<summary>Sets schema loading mode. By default it is eSILoadByNamespace.</summary>
	public void setSchemaImports(XMLValidator.ENUMSchemaImports options);
	/** @deprecated No longer used.
	 *  use <code>setSchemaImports</code>
	 *  @see #setSchemaImports(XMLValidator.ENUMSchemaImports)*/
	@Deprecated
	public void seSchemaImports(XMLValidator.ENUMSchemaImports options);
	/** Sets the schema mapping mode. */
	public void setSchemaMapping(XMLValidator.ENUMSchemaMapping options);
	
	/** Enables custom Python script for fine-tuning of Schema loading and validation.
	 *   If it is not enabled then logic of Python script has no effect */	
	public void setPythonScriptFile(String sScriptFileName);

	/** Enables or disables schemas pre-loading mode. This option is disabled by default. */ 
	public void setPreloadSchemas(boolean bEnable);
}
