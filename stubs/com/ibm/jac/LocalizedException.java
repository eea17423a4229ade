// Stand-in for the SCM collector framework (com.ibm.jac): written from how the collector and the runner call it.
package com.ibm.jac;

import java.text.MessageFormat;

/**
 * An error that carries its message id, and its text formatted from the default text of the message catalog.
 * 
 */

public class LocalizedException extends Exception {

	private String id;

	/**
	 * Creates the error.
	 * 
	 * @param   id           message id, e.g. HCVHC0009E
	 * @param   catalog      name of the message catalog
	 * @param   defaultText  text of the message, with {0}-style placeholders
	 * @param   args         values of the placeholders
	 */
	public LocalizedException(String id, String catalog, String defaultText, Object[] args) {
		super(MessageFormat.format(defaultText, args));
		this.id = id;
	}

	/**
	 * Returns the message id
	 * 
	 * @return  the message id
	 */
	public String getId() {
		return id;
	}
}
