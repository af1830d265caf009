package com.jalnolix.raptorxml;

/**
 * Exception thrown when any kind of processor error occurs.
 * 
 *
 */
public class RaptorXMLException extends Exception 
{
    
    /**
     * Creates a new RaptorXMLException object.
     *
     * @param message error message
     */
    RaptorXMLException(String message)
    {
        // The constructor is package-private, so code outside the package can catch this exception
        // but cannot create one.
        super(message);
    }
    
}
