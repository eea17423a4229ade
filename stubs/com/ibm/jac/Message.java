// Stand-in for the SCM collector framework (com.ibm.jac): written from how the collector and the runner call it.
package com.ibm.jac;

import java.util.Vector;

/**
 * What a collector returns: the rows of one of its tables, the first row holding the column names,
 * or, for an error, its message id and one row holding its text.
 * 
 */

public class Message {

	private String name;
	private Vector data = new Vector();

	/**
	 * Creates a message without rows.
	 * 
	 * @param   name  table name, or message id of an error
	 */
	public Message(String name) {
		this.name = name;
	}

	/**
	 * Returns the table name, or the message id of an error
	 * 
	 * @return  the message name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the rows of the message, each an Object[]
	 * 
	 * @return  the rows, which the collector fills
	 */
	public Vector getDataVector() {
		return data;
	}
}
