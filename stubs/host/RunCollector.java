// Stand-in for the SCM client: its part in loading and running a collector, and no more.
package host;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Loads a collector by its class name; with no parameters prints its description,
 * else hands it the parameters, runs it and prints the messages that it returns.
 * 
 */

public class RunCollector {

	/**
	 * Runs the client.
	 * 
	 * @param   args  collector class name, then NAME=VALUE parameters (a name given twice gets two values)
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: java host.RunCollector <collector class> [NAME=VALUE ...]");
			System.exit(2);
		}
		CollectorV2 collector = (CollectorV2)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		
		if (args.length == 1) {
			describe(collector);
			return;
		}
		
		try {
			print(run(collector, Arrays.copyOfRange(args, 1, args.length)));
		}
		catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(2);
		}
		catch (LocalizedException le) {
			print(new Message[] { collector.errorMessage(le) });
			System.exit(1);
		}
	}

	/**
	 * Hands the parameters to a collector and runs it.
	 * 
	 * @param   collector   the collector
	 * @param   parameters  NAME=VALUE parameters (a name given twice gets two values)
	 * @return  the messages returned by executeV2()
	 * @throws  LocalizedException  when the collector does not accept a parameter
	 */
	public static Message[] run(CollectorV2 collector, String[] parameters) throws LocalizedException {
		// gather the values of each parameter
		Hashtable values = new Hashtable();
		for (int i=0; i<parameters.length; i++) {
			int index = parameters[i].indexOf('=');
			if (index < 1)
				throw new IllegalArgumentException("not a NAME=VALUE parameter: " + parameters[i]);
			String name = parameters[i].substring(0, index);
			if (values.get(name) == null) values.put(name, new Vector());
			((Vector)values.get(name)).addElement(parameters[i].substring(index+1));
		}
		
		for (Enumeration e = values.keys(); e.hasMoreElements(); ) {
			String name = (String)e.nextElement();
			collector.setParameterValues(name, (Vector)values.get(name));
		}
		return collector.executeV2();
	}

	/**
	 * Prints what the client reads of a collector, and the description of its message bundle.
	 * 
	 * @param   collector  the collector
	 */
	private static void describe(CollectorV2 collector) {
		System.out.println("Collector: " + collector.getClass().getName());
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println("Compatible OS: " + Arrays.asList(collector.getCompatibleOS()));
		System.out.println("Parameters: " + collector.getParameters());
		
		Collector.CollectorTable[] tables = collector.getTables();
		for (int i=0; i<tables.length; i++) {
			Vector columns = tables[i].getColumns();
			StringBuffer names = new StringBuffer();
			for (int j=0; j<columns.size(); j++)
				names.append(' ').append(((Collector.CollectorTable.Column)columns.elementAt(j)).getName());
			System.out.println("Table " + tables[i].getName() + ":" + names);
		}
		
		System.out.println(collector.getDescription());
		System.out.println(ResourceBundle.getBundle(collector.getClass().getName() + "Messages").getString("description"));
	}

	/**
	 * Prints each message: its name, then its rows one a line.
	 * 
	 * @param   messages  the messages returned by the collector
	 */
	private static void print(Message[] messages) {
		for (int i=0; i<messages.length; i++) {
			System.out.println(messages[i].getName());
			Vector rows = messages[i].getDataVector();
			for (int j=0; j<rows.size(); j++)
				System.out.println(line((Object[])rows.elementAt(j)));
		}
	}

	/**
	 * Formats a row as the client prints it.
	 * 
	 * @param   row  the row
	 * @return  the values, tab-separated, null as empty
	 */
	public static String line(Object[] row) {
		StringBuffer line = new StringBuffer();
		for (int k=0; k<row.length; k++) {
			if (k > 0) line.append('\t');
			if (row[k] != null) line.append(row[k]);
		}
		return line.toString();
	}
}
