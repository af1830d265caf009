package com.jalnolix.raptorxml;

/** Indicates errors in creating the XMLValidator.
 *   
 *  @see RaptorXMLFactory#getXMLValidator()*/
@SuppressWarnings("serial")
class XMLValidatorException extends RaptorXMLException {
   /**
    * Constructs an instance of <code>XMLValidatorException</code> with the specified detail message.
    * @param msg the detail message.
    */
   public XMLValidatorException(String msg) {
       // Hands the message to RaptorXMLException, so callers catching that base type still see
       // this creation error's text.
       super(msg);
   }
}
