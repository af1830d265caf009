package com.jalnolix.raptorxml;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * File IO class. Package private.<br>
 * <b>WARNING:</b> This class and its incomplete API or undocumented 
 * functionality may change without any further notice in a future update.
 * Do not use it if avoidable.
 * 
 *
 */
class FileIO {

	/**
	 * FileIO default constructor
	 */
	public FileIO() {
	}
	
	/**
	 * 
	 * Returns a buffered reader for the file
	 *
	 * @param _pszFileName
	 * @return The resulting buffered reader 
	 * @throws IOException 
	 */
	public static BufferedReader getFileStream(String _pszFileName) throws IOException
	{
		return new BufferedReader(new FileReader(_pszFileName));
	}
	
	/**
	 * 
	 * Reads the entire file line-by-line into the string and returns it. There is no bounds checking<br>
	 * Lines will be separated by \r\n (even on a *nix system)
	 * 
	 * @param _pszFileName
	 * @return The string which contains all lines of the file
	 * @throws IOException 
	 */
	public static String readFile(String _pszFileName) throws IOException
	{
		// Every line, including the last, gets "\r\n", whatever the original line ends were. An
		// empty file yields "". The repeated concatenation copies the whole string once per line.
		String sFile = "";
		String sLine;
		
		BufferedReader oBR = getFileStream(_pszFileName);

		try {
			while ( (sLine = oBR.readLine()) != null)
			{
				sFile = sFile + sLine + "\r\n";
			}
		}
		finally {
			oBR.close();
		}
		return sFile;
	}
}
