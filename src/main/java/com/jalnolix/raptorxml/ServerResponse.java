/*
 * Pairs a success flag with a message string in two public, mutable fields.
 */
package com.jalnolix.raptorxml;

class ServerResponse {
	public boolean success;
	public String message;
	
	/**
	 * Defaults to failure, with the message left null.
	 */
	public ServerResponse() {
		this.success=false;
	}
	
	public ServerResponse(boolean success) {
		this.success=success;
	}
	
	public ServerResponse(boolean success, String msg) {
		this.message = msg;
		this.success = success;
	}
}
