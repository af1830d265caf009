package com.jalnolix.raptorxml;

/**
 * Exception thrown when JSON parser fails due to internal errors at the client.
 * 
 *
 */
class JSONParserException extends RaptorXMLException 
{
    
    /**
     * Creates a new JSONParserException object.
     *
     * @param message error message
     */
    public JSONParserException(String message)
    {
        // The "Internal error: " prefix marks failures in reading server replies on the client
        // side.
        super("Internal error: " + message);
    }

}
