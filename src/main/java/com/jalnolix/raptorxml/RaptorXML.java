package com.jalnolix.raptorxml;

/**
 * Entry point for client-server processor instantiation into native Java classes.
 * 
 *
 */
public class RaptorXML {
    
    /**
     * Do-nothing constructor.
     */
    RaptorXML() {}

    /** Flag indicating to the assembly whether to send diagnostic notices to the console. */
    private static boolean debugOutput = false;

    /**
     * Factory method indicating to the assembly to instantiate an HTTP (hosted service) factory.
     *
     * @return HTTP factory
     */
    public static RaptorXMLFactory getFactory()
    {
        return new HTTPRaptorXMLFactory();
    }

    /**
     * Sends diagnostic output to the console.
     *
     * @param message message
     */
    static void trace(String message)
    {
        // debugOutput is private and starts false, so this prints only if this class changes it.
        // Messages include whole request bodies and server pages.
        if (debugOutput)
            System.out.println("---> " + message);
    }
}
