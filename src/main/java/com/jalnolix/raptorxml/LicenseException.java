package com.jalnolix.raptorxml;

/**
 * Exception thrown when server fails to check out a valid license.
 * 
 */
class LicenseException extends RaptorXMLException {
    /**
     * 
     * @param message free-text information about the problem
     */
    public LicenseException(String message)
    {
        // No prefix is added; the message passes through as given.
        super(message);
    }
}
