package com.jalnolix.raptorxml;

/** Indicates errors in creating the XBRL processor.
 *   
 *  @see RaptorXMLFactory#getXBRL()*/
@SuppressWarnings("serial")
class XBRLException extends RaptorXMLException {
   /**
    * Constructs an instance of <code>XBRLException</code> with the specified detail message.
    * @param msg the detail message.
    */
   public XBRLException(String msg) {
       // Passes the message to RaptorXMLException so getMessage returns it; thrown when the XBRL
       // processor cannot be created.
       super(msg);
   }
}
