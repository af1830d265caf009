package com.jalnolix.raptorxml;

/**
 * Implements data transfer options for extensions.
 * 
 */
class JSONXenginesOptionBag extends JSONOptionBag {

    /**
     * Creates a new JSONXenginesOptionBag object.
     *
     * @param parent parent factory
     */
    JSONXenginesOptionBag(AbstractRaptorXMLFactory parent)
    {
        super(parent);
        // Starts empty, so no "xslt.params" is sent until a parameter is added.
        mapParams = new JSONMap();
    }

    /**
     * Sets whether to allow extensions implemented as Microsoft .NET assemblies.
     *
     * @param allow true to allow; false to exclude
     */
    public void setDotNetExtensionsEnabled(boolean allow)
    {
        // The server option disables the extension, so the flag is inverted: allow=true sends
        // false.
        optionMap.put("dotnetextension.security_disable", !allow);
    }

    /**
     * Sets whether to allow extensions implemented as Java JARs.
     *
     * @param allow true to allow; false to exclude
     */
    public void setJavaExtensionsEnabled(boolean allow)
    {
        optionMap.put("javaextension.security_disable", !allow);
    }
    
    /**
     * Sets barcode extension location.
     *
     * @param location barcode extension location
     */
    public void setJavaBarcodeExtensionLocation(String location)
    {
        optionMap.put("javaextension.barcode_extension_location", location);
    }

    /**
     * Sets whether to allow chart extensions.
     *
     * @param allow true to allow; false to exclude
     */
    public void setChartExtensionsEnabled(boolean allow)
    {
        optionMap.put("chartextension.security_disable", !allow);
    }

    /** External parameters. */
    protected JSONMap mapParams;
    
    /**
     * Adds an external function parameter that can be retrieved from extensions.
     *
     * @param key javascript key with which the parameter will be accessed
     * @param value string value of returned parameter
     */
    public void addExternalParameter(String key, String value)
    {
        // A repeated key replaces the earlier value.
        mapParams.put(key, value);
    }
    
    /**
     * Clears the list of external parameters.
     *
     */
    public void clearExternalParameterList()
    {
        mapParams.clear();
    }

    /**
     * Adds the external parameters, when there are any, to the options as "xslt.params".
     *
     * @return JSON representation of options
     * @throws RaptorXMLException
     */
    @Override
    public JSONMap toJSONMap() throws RaptorXMLException
    {
        // External parameters are sent as a copy under "xslt.params" and override any option of
        // that name. With no parameters the key is left out entirely.
        JSONMap map = super.toJSONMap();
        if (!mapParams.isEmpty())
            map.put("xslt.params", new JSONMap(mapParams));
        return map;
    }
}
