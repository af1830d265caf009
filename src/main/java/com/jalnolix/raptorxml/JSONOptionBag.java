package com.jalnolix.raptorxml;

/**
 * Stores options for JSON-based processors, and also collects the outputs of the last execution.
 * 
 */
class JSONOptionBag {

    /**
     * Creates a new JSONOptionBag object.
     *
     * @param parent builder
     */
    JSONOptionBag(AbstractRaptorXMLFactory parent)
    {
        // Every collection starts empty, so a fresh bag sends no inputs and no extra options.
        this.parent = parent;
        this.optionMap = new JSONMap();
        this.inputStrings = new JSONMap();
        this.inputCollection = new JSONArray();
        this.lastExecutionOutputs = new JSONMap();
    }

    /** Options. */
    protected JSONMap optionMap;

    /** Input strings. */
    protected JSONMap inputStrings;

    /** Input files. */
    protected JSONArray inputCollection;
    
    /** Parent factory providing common options. */
    protected AbstractRaptorXMLFactory parent;
    
    /**
     * Converts options into a JSONMap so they can be serialized into HTTP requests.
     *
     * @return JSON representation of options
     * @throws RaptorXMLException
     */
    public JSONMap toJSONMap() throws RaptorXMLException
    {
        // The factory's common options come first and this bag's options are laid over them, so a
        // key set here wins over the common value.
        JSONMap map = parent.getCommonOptions();
        map.putAll(optionMap);
        
        return map;
    }
    
    /**
     * Gets last error message got during last execution.
     *
     * @return last error message
     */
    public String getLastErrorMessage()
    {
        return lastErrorMessage;
    }
    
    /**
     * Last error message.
     */
    protected String lastErrorMessage;

    /**
     * Returns parent builder.
     *
     * @return parent builder
     */
    AbstractRaptorXMLFactory getParent()
    {
        return parent;
    }
    
    /** Javascript-serializable format of outputs from last execution. */
    protected JSONMap lastExecutionOutputs;
    
    /**
     * Removes all outputs from last records.
     *
     */
    void clearOutputs()
    {
        // Called at the start of each request so that outputs never mix between runs.
        lastExecutionOutputs.clear();
    }
    
    /**
     * Adds an output item to a record.
     *
     * @param key name of record entry
     * @param value string value of record entry that will be serialized in javascript notation
     */
    void addOutput(String key, Object value)
    {
        // A later output with the same key replaces the earlier one.
        lastExecutionOutputs.put(key, value);
    }
}
