package com.jalnolix.raptorxml;

/**
 * Exception thrown when an HTTP error occurs.
 * 
 *
 */
class HTTPServerException extends RaptorXMLException 
{
    
    /**
     * Creates a new HTTPServerException object.
     *
     * @param message error message
     */
    public HTTPServerException(String message)
    {
        // Every message gets the "HTTP server error: " prefix.
        super("HTTP server error: " + message);
    }

}
