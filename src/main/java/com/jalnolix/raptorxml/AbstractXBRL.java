/*
 * Base for XBRL jobs, built on the option and input storage it inherits from JSONOptionBag.
 * Setters fill optionMap, the input sources and a local list of formula parameters. isValid and
 * evaluateFormula turn a request into a command string and pass it to the subclass's runJob.
 * toJSONMap adds the formula parameters to the parent's map, and the readFormula methods read
 * lastExecutionOutputs after a run that collected outputs.
 */
package com.jalnolix.raptorxml;

import java.util.ArrayList;
import java.util.Collection;

import com.jalnolix.raptorxml.XMLValidator.ENUMLoadSchemalocation;
import com.jalnolix.raptorxml.XMLValidator.ENUMSchemaImports;
import com.jalnolix.raptorxml.XMLValidator.ENUMSchemaMapping;

abstract class AbstractXBRL extends JSONOptionBag implements XBRL
{
	/**
	 * Holds one formula parameter; toJSONMap writes name, value and type, and writes namespace
	 * only when it is non-null.
	 */
	class FormulaParameter {
		String type;
		String name;
		String value;
		String namespace;
		
		/**
		 * Arguments come in the order type, name, value, namespace, unlike addFormulaParameter's
		 * name, value, type, so callers must reorder them.
		 */
		FormulaParameter(String t, String n, String v, String ns) {
			type = t;
			name = n;
			value = v;
			namespace = ns;
		}
		
		public JSONMap toJSONMap() {
			JSONMap JSonParameter = new JSONMap();
			JSonParameter.put("name", this.name);
			JSonParameter.put("value", this.value);
			JSonParameter.put("type", this.type);
			
			if(namespace != null)
				JSonParameter.put("namespace", this.namespace);
			
			return JSonParameter;
		}
	}
	/**
	 * Parameters build up over successive addFormulaParameter calls until
	 * clearFormulaParameterList, and are serialized only in toJSONMap.
	 */
	protected ArrayList<FormulaParameter> parameterList = new ArrayList<FormulaParameter>();
	
	public AbstractXBRL(AbstractRaptorXMLFactory factory) {
		super(factory);
	}
	
	/**
	 * The flags say whether formulas are evaluated, whether output files are written and whether
	 * outputs are collected.
	 */
	protected abstract boolean runJob(boolean bFormula, String command, boolean bWriteFiles, boolean bGetOutput) throws RaptorXMLException;

	public boolean isValid() throws RaptorXMLException
	{
		return isValid(ENUMValidationType.eValidateAny);
	}

	/**
	 * Maps the type to a command, so eValidateTaxonomy becomes "xbrl.validatedts"; an unmatched
	 * value leaves the empty string. The job runs without formulas, output files or output
	 * collection.
	 */
	public boolean isValid(ENUMValidationType validationType) throws RaptorXMLException
	{
		String validateAs = "";
		switch(validationType)
		{
		case eValidateAny: validateAs = "raptor.validateany";
			break;
		case eValidateInstance: validateAs = "xbrl.validatexbrl";
			break;
		case eValidateTaxonomy: validateAs = "xbrl.validatedts";
			break;
		default:
			break;
		}
		return runJob(false,validateAs,false,false);
	}
	
	public boolean evaluateFormula() throws RaptorXMLException
	{
		// Formula evaluation runs instance validation with formula execution, output files and
		// output collection all switched on.
		return runJob(true, "xbrl.validatexbrl", true, true);		
	}
	
	/**
	 * Dropping "args" removes any text input, so this file becomes the only input.
	 */
	public void setInputFileName(String inputFileName)
	{
		inputStrings.remove("args");
		inputCollection.clear();		// overwrite any previous input
		inputCollection.add(inputFileName);
	}
	
	public void setInputFileCollection(Collection <String> inputCollection)
	{
		inputStrings.remove("args");
		this.inputCollection.clear();		// overwrite any previous inputs
		this.inputCollection.addAll(inputCollection);
	}
	
	/**
	 * A single text is stored as a plain string under "args", and the file list is emptied so only
	 * the text remains.
	 */
	public void setInputFromText(String inputText)
	{
		this.inputCollection.clear();		// a single text input
		inputStrings.put("args",inputText);
	}
	
	/**
	 * Several texts go into "args" as a JSONArray rather than a string.
	 */
	public void setInputTextCollection(Collection <String> inputTexts)
	{
		this.inputCollection.clear();		// overwrite any previous inputs
		JSONArray jsArgs = new JSONArray();
		jsArgs.addAll(inputTexts);
		inputStrings.put("args",jsArgs);
	}

	public void setFormulaExtensionEnabled(boolean bEnable)
	{
		optionMap.put("xbrl.enable_formula_ext", bEnable);
	}

	public void setDimensionExtensionEnabled(boolean bEnable)
	{
		optionMap.put("xbrl.enable_dimensions_ext", bEnable);
	}
	
	public void setFormulaPreloadSchemas(boolean bPreload)
	{
		optionMap.put("xbrl.formula_preload_schemas", bPreload);
	}

	public void setFormulaOutput(String outputFileName)
	{
		optionMap.put("xbrl.formula_output_file_name",outputFileName);
	}
	
	public void setFormulaAssertionsOutput(String asssertionsFilename)
	{
		optionMap.put("xbrl.formula_assertions_output_file_name",asssertionsFilename);
	}
	
	/**
	 * true selects "xml" and false selects "json".
	 */
	public void setFormulaAssertionsAsXML(boolean bUseXML)
	{
		optionMap.put("xbrl.formula_assertions_output_file_format", bUseXML ? "xml" : "json");
	}
	
	public void addFormulaParameter(String name, String value, String type, String nameSpace) {
		parameterList.add(new FormulaParameter(type,name,value,nameSpace));
	}

	/**
	 * The namespace is null, so the serialized parameter has no namespace entry.
	 */
	public void addFormulaParameter(String name, String value, String type) {
		addFormulaParameter(name,value,type,null);
	}
	
	public void clearFormulaParameterList() {
		parameterList.clear();
	}
	
	public void setFormulaParameterFile(String filename) {
		optionMap.put("xbrl.formula_parameters_file_name",filename);
	}
	
	/**
	 * Reads from the last run; isValid runs with output collection off, so after it or before any
	 * run this returns null.
	 */
	public String readFormulaOutput()
	{
		if (lastExecutionOutputs.containsKey("formula-output-file")) 
			return lastExecutionOutputs.get("formula-output-file").toString();
		return null;
	}
	
	/**
	 * Follows the same rule as readFormulaOutput, but for the assertions output.
	 */
	public String readFormulaAssertions()
	{
		if (lastExecutionOutputs.containsKey("assertions-output-file")) 
			return lastExecutionOutputs.get("assertions-output-file").toString();
		return null;
	}

	public void setXincludeSupport(boolean bEnabled)
	{
		optionMap.put("xsd.xinclude_support",bEnabled);
	}
	
	/**
	 * Each enum value maps to one strategy string under the same key, so later calls overwrite
	 * earlier ones.
	 */
	public void setSchemalocationHints(ENUMLoadSchemalocation nType)
	{
		switch(nType)
		{
		case eSHLoadBySchemalocation:	// by-schemalocation
			optionMap.put("xsd.xsi_schemaLocation_strategy", "load-by-schemalocation");
			break;
		case eSHLoadByNamespace:	// by-namespace
			optionMap.put("xsd.xsi_schemaLocation_strategy", "load-by-namespace");
			break;
		case eSHLoadCombiningBoth:	// by-both
			optionMap.put("xsd.xsi_schemaLocation_strategy", "load-combining-both");
			break;
		case eSHLoadIgnore:	// ignore
			optionMap.put("xsd.xsi_schemaLocation_strategy", "ignore");
			break;
		}
	}
	
	/**
	 * Like setSchemalocationHints, each rule writes its string under "xsd.import_strategy", so the
	 * last call wins.
	 */
	public void setSchemaImports(ENUMSchemaImports nRule)
	{
		switch(nRule)
		{
		case eSILoadBySchemalocation:	// by-schemalocation
			optionMap.put("xsd.import_strategy", "load-by-schemalocation");
			break;
		case eSILoadPreferringSchemalocation:
			optionMap.put("xsd.import_strategy", "load-preferring-schemalocation");
			break;
		case eSILoadByNamespace: 	// by-namespace
			optionMap.put("xsd.import_strategy", "load-by-namespace");
			break;
		case eSICombiningBoth: 		// by-both
			optionMap.put("xsd.import_strategy", "load-combining-both");
			break;
		case eSILicenseNamespaceOnly:
			optionMap.put("xsd.import_strategy", "license-namespace-only");
			break;
		}
	}
	
	/**
	 * Forwards to setSchemaImports unchanged.
	 */
	@Deprecated
	public void seSchemaImports(ENUMSchemaImports nRule)
	{
		setSchemaImports(nRule);
	}
	
	/**
	 * Either value writes its string under "xsd.mapping_strategy".
	 */
	public void setSchemaMapping(ENUMSchemaMapping nSchemaMapping)
	{
		switch(nSchemaMapping)
		{
		case eSMPreferSchemalocation:
			optionMap.put("xsd.mapping_strategy", "prefer-schemalocation");
			break;
		case eSMPreferNamespace:
			optionMap.put("xsd.mapping_strategy", "prefer-namespace");
			break;
		}
	}
	
	public void setPythonScriptFile(String pathName)	{
		optionMap.put("core.script", pathName);
	}
	
	public void setPreloadSchemas(boolean bPreload)
	{
		optionMap.put("xbrl.preload_schemas", bPreload);
	}
	
	/**
	 * The parameter array is added only when the list has entries, so two parameters give a
	 * two-element array of maps, and with none the key is left out.
	 */
	public JSONMap  toJSONMap() throws RaptorXMLException
	{
		JSONMap aMap = super.toJSONMap();
		if (!parameterList.isEmpty()) {
			JSONArray paramList = new JSONArray();
			for(FormulaParameter aParameter : parameterList) {
				paramList.add(aParameter.toJSONMap());
			}
			aMap.put("xbrl.formula_parameters", paramList);
		}
		return aMap;
	}
}
