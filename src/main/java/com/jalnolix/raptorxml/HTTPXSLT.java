package com.jalnolix.raptorxml;

/**
 * Implements XSLT processor operations over HTTP.
 * 
 *
 */
class HTTPXSLT extends AbstractXSLT {

    /** HTTP connection to the hosted service. */
    protected HTTPConnection connection;

    /**
     * Creates a new HTTPXSLT object.
     *
     * @param factory parent factory
     * @param connection open HTTP connection to the hosted service
     */
    public HTTPXSLT(HTTPConnection connection, AbstractRaptorXMLFactory factory)
    {
        super(factory);
        this.connection = connection;
    }
    
    @Override
    protected ServerResponse runJobInternal(String command, boolean shouldParserWriteFiles, boolean shouldParserStoreStrings, String neededFragment) throws RaptorXMLException
    {
        // Returns the whole response so callers can read the fragment captured for neededFragment.
        // On failure the report text is also kept as the last error message, which a successful
        // run does not reset.
        JSONMap params = new JSONMap();
        
        params.put("command", command);
        params.put("args", inputCollection);
        params.put("options", toJSONMap());
        
        ServerResponse response = new HTTPResponseParser(connection, this).sendRequestAndGetResult(params, inputStrings, shouldParserWriteFiles, shouldParserStoreStrings, neededFragment);
        
        if (!response.success)
            lastErrorMessage = response.message;

        return response;
    }
    
}
