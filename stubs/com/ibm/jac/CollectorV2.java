// Stand-in for the SCM collector framework (com.ibm.jac): written from how the collector and the runner call it.
package com.ibm.jac;

import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Base of the collectors that the SCM client runs through executeV2(): it keeps the parameter values
 * that the client hands over, traces to java.util.logging and builds error messages.
 * 
 */

public abstract class CollectorV2 implements Collector {

	// parameter values handed over by the client, by parameter name
	private Hashtable parameters = new Hashtable();

	/**
	 * Collects the data and populates the tables.
	 * 
	 * @return  the messages with all the records that have been collected, or one error message
	 */
	public abstract Message[] executeV2();

	/**
	 * Hands the values of a parameter to the collector, as the client does before executeV2().
	 * 
	 * @param   name    parameter name, one of getParameters()
	 * @param   values  the parameter values, one String each
	 * @throws  LocalizedException  when the collector does not accept the parameter
	 */
	public void setParameterValues(String name, Vector values) throws LocalizedException {
		checkParameter(name);
		parameters.put(name, new Vector(values));
	}

	/**
	 * Returns the values that the client handed over for a parameter.
	 * 
	 * @param   name  parameter name, one of getParameters()
	 * @return  a new Vector of the values, empty when the parameter was not set
	 * @throws  LocalizedException  when the collector does not accept the parameter
	 */
	public Vector getParameterValues(String name) throws LocalizedException {
		checkParameter(name);
		Vector values = (Vector)parameters.get(name);
		return values == null ? new Vector() : new Vector(values);
	}

	/**
	 * Refuses a parameter that the collector does not list in getParameters().
	 * 
	 * @param   name  parameter name
	 * @throws  LocalizedException  when the collector does not accept the parameter
	 */
	private void checkParameter(String name) throws LocalizedException {
		if ( ! getParameters().contains(name) )
			throw new LocalizedException("HCVHC0011E", "com.ibm.jac.msg.CollectorMessages", "Parameter {0} is not a parameter of the {1} collector.", 
					new Object[] { name, getClass().getName() });
	}

	/**
	 * Traces the entry into a method.
	 * 
	 * @param   collector  the traced object
	 * @param   method     method name
	 */
	protected void entry(Object collector, String method) {
		Logger.getLogger(collector.getClass().getName()).entering(collector.getClass().getName(), method);
	}

	/**
	 * Traces the exit from a method.
	 * 
	 * @param   collector  the traced object
	 * @param   method     method name
	 */
	protected void exit(Object collector, String method) {
		Logger.getLogger(collector.getClass().getName()).exiting(collector.getClass().getName(), method);
	}

	/**
	 * Traces an exception caught in a method.
	 * 
	 * @param   e          the exception
	 * @param   collector  the traced object
	 * @param   method     method name
	 */
	protected void stackTrace(Throwable e, Object collector, String method) {
		Logger.getLogger(collector.getClass().getName()).throwing(collector.getClass().getName(), method, e);
	}

	/**
	 * Builds an error message from the default text of a message catalog.
	 * 
	 * @param   id           message id, e.g. HCVHC0009E
	 * @param   catalog      name of the message catalog
	 * @param   defaultText  text of the message, with {0}-style placeholders
	 * @param   args         values of the placeholders
	 * @return  the error message: its id, and one row holding its text
	 */
	public Message errorMessage(String id, String catalog, String defaultText, Object[] args) {
		return errorMessage(new LocalizedException(id, catalog, defaultText, args));
	}

	/**
	 * Builds the error message of an exception.
	 * 
	 * @param   le  the exception
	 * @return  the error message: its id, and one row holding its text
	 */
	public Message errorMessage(LocalizedException le) {
		Message message = new Message(le.getId());
		message.getDataVector().addElement(new Object[] { le.getMessage() });
		return message;
	}
}
