package com.jalnolix.raptorxml;

/**
 * Implements XBRL processor operations over HTTP.
 * 
 *
 */
class HTTPXBRL extends AbstractXBRL {

    /** HTTP connection to the hosted service. */
    protected HTTPConnection connection;

    /**
     * Creates a new HTTPXBRL object.
     *
     * @param factory builder
     * @param connection open HTTP connection to the hosted service 
     */
    public HTTPXBRL(HTTPConnection connection, AbstractRaptorXMLFactory factory)
    {
        super(factory);
        this.connection = connection;
    }

    /**
     * Sends the job and returns the server's success flag. On failure the report text becomes the
     * last error message; a success leaves any earlier message in place.
     */
    @Override
    public boolean runJob(boolean formulaExecution, String command, boolean shouldParserWriteFiles, boolean shouldParserStoreStrings) throws RaptorXMLException
    {
        JSONMap params = new JSONMap();
        
        JSONMap properties = toJSONMap();
        // The formula flag is added only when requested. Otherwise the option is left out rather
        // than sent as false.
        if (formulaExecution)
            properties.put("xbrl.formula_execution", true);
        params.put("command", command);
        params.put("args", inputCollection);
        params.put("options", properties);
        
        ServerResponse response = new HTTPResponseParser(connection, this).sendRequestAndGetResult(params, inputStrings, shouldParserWriteFiles, shouldParserStoreStrings);
        
        if (!response.success)
            lastErrorMessage = response.message;
        
        return response.success;
    }
}
