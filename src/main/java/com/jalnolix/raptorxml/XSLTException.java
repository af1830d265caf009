package com.jalnolix.raptorxml;

/** Indicates errors in creating the XSLT processor.
 *   
 *  @see RaptorXMLFactory#getXSLT()*/
@SuppressWarnings("serial")
class XSLTException extends RaptorXMLException {
   /**
    * Constructs an instance of <code>XSLTException</code> with the specified detail message.
    * @param msg the detail message.
    */
   public XSLTException(String msg) {
       // Forwards the message to RaptorXMLException, so XSLT creation failures are caught by
       // base-type handlers as well.
       super(msg);
   }
}
