/*
 * Supplies the collector's message texts as a ListResourceBundle, whose getContents returns the
 * key-to-text table that bundle lookups search by key.
 */
package unix.any;

import java.util.ListResourceBundle;

/**
 * This class contains texts for messages issued by the collector.
 * 
 *
 */


public class FilePermsV1Messages extends ListResourceBundle
{
	private static final String COPYRIGHT = 
			"Acme Confidential OCO Source Materials" +
			" 5724-F82 (C) Copyright Acme Corp. 2003, 2004 The source code for this program" +
			" is not published or otherwise divested of its trade secrets," +
			" irrespective of what has been deposited with the U.S. Copyright Office.";

	/***************
	 * Class Names *
	 ***************/

	public static final String	CLASS_NAME = "unix.any.FilePermsV1Messages";
	/**************************
	 * Method or Meta Methods *
	 **************************/

	public static final String	description   					 = "description";

	/*************
	 * Contents. *
	 *************/

	public Object[][] getContents() { return contents_; }

	/**
	 * Each row pairs a key with its text, and ListResourceBundle builds its lookup from these
	 * rows; the single row, keyed by the description constant, holds the collector's description
	 * with no space after each newline, so a lookup of "description" returns this text.
	 */
	private static final Object[][] contents_ =
	{
		/******
		 * 00 *
		 ******/
		
		{	description 	
			,"Description: Collects the UNIX file permissions for a specified list of files and directories on local " +
			"and remote file systems.\nCommand: /bin/ls\nDefault Parameters:\nParameter Name:\nPERM Default Value: null" +
			"\nOWNER Default Value: null\nGROUP Default Value: null\nSCAN_LOCAL Default Value: 1 (true)" +
			"\nSCAN_REMOTE Default Value: 1 (true)"
		},
	};
}
