/*
 * Holds the settings shared by the jobs a factory creates. Each setter writes one dotted key into
 * commonOptionsMap, and getCommonOptions hands that map on wrapped in a new JSONMap. The error
 * format is kept in its own field and turned into a string only when asked for.
 */
package com.jalnolix.raptorxml;

abstract class AbstractRaptorXMLFactory implements RaptorXMLFactory
{
	protected JSONMap commonOptionsMap = new JSONMap();
	
	/**
	 * Text is the format used until setErrorFormat is called.
	 */
	RaptorXMLFactory.ENUMErrorFormat errorFormat = ENUMErrorFormat.eFormatText;

	
	public void setUserCatalog(String pathName)
	{
		commonOptionsMap.put("xml.user_catalog_path",pathName);
	}
	
	public void setGlobalCatalog(String pathName) {
		commonOptionsMap.put("xml.catalog_path",pathName);
	}
	
	public void setGlobalResourcesFile(String pathName) {
		commonOptionsMap.put("globalresources.settings_path",pathName);
	}
	
	public void setGlobalResourceConfig(String configName) {
		commonOptionsMap.put("globalresources.configuration",configName);
	}
	
	/**
	 * A negative limit is stored as the string "unlimited" and any other value as the integer
	 * itself, so -1 gives "unlimited" while 0 stays 0.
	 */
	public void setErrorLimit(int iLimit)
	{
		if (iLimit < 0)
			commonOptionsMap.put("core.error_limit", "unlimited");		// Unlimited
		else
			commonOptionsMap.put("core.error_limit", iLimit);
	}
	
	public void setReportOptionalWarnings(boolean bReport)
	{
		commonOptionsMap.put("xml.report_optional_warnings", bReport);
	}
	
	JSONMap getCommonOptions()
	{
		return new JSONMap(this.commonOptionsMap);
	}
	
	public void setErrorFormat(ENUMErrorFormat errorFormat)
	{
		this.errorFormat = errorFormat;
	}
	
	/**
	 * An enum value that no case matches leaves the result as the empty string.
	 */
	public String getErrorFormatString() {
		String errorsAs = "";
		switch(this.errorFormat)
		{
		case eFormatText: errorsAs = "text";
			break;
		case eFormatShortXML: errorsAs = "shortxml";
			break;
		case eFormatLongXML: errorsAs = "longxml";
			break;
		default:
			break;
		}
		return errorsAs;
	}
	
}
