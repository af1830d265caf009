package com.jalnolix.raptorxml;

/** Indicates errors in creating the XQuery processor.
 *   
 *  @see RaptorXMLFactory#getXQuery()*/
@SuppressWarnings("serial")
class XQueryException extends RaptorXMLException {
   /**
    * Constructs an instance of <code>XQueryException</code> with the specified detail message.
    * @param msg the detail message.
    */
   public XQueryException(String msg) {
       // Forwards the message to RaptorXMLException; callers catching the base type receive XQuery
       // creation failures too.
       super(msg);
   }
}
