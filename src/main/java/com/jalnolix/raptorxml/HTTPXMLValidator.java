package com.jalnolix.raptorxml;

/**
 * Implements XML validation operations over HTTP.
 * 
 *
 */
class HTTPXMLValidator extends AbstractXMLValidator {

    /** HTTP connection to the hosted service. */
    protected HTTPConnection connection;

    /**
     * Creates a new HTTPXMLValidator object.
     *
     * @param factory the factory
     * @param connection the connection
     */
    HTTPXMLValidator(HTTPConnection connection, AbstractRaptorXMLFactory factory)
    {
        super(factory);
        this.connection = connection;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean runJob (String command) throws RaptorXMLException
    {
        // Validation never writes output files or stores output strings, so only the success flag
        // and the error text matter. A failed run stores its report as the last error message, and
        // a success does not reset it.
        JSONMap params = new JSONMap();
        
        params.put("command", command);
        params.put("args", inputCollection);
        params.put("options", toJSONMap());
        
        ServerResponse response = new HTTPResponseParser(connection, this).sendRequestAndGetResult(params, inputStrings, false, false);
        
        if (!response.success)
            lastErrorMessage = response.message;
        
        return response.success;
    }
}
