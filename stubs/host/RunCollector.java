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
		
		// gather the values of each parameter
		Hashtable parameters = new Hashtable();
		for (int i=1; i<args.length; i++) {
			int index = args[i].indexOf('=');
			if (index < 1) {
				System.err.println("not a NAME=VALUE parameter: " + args[i]);
				System.exit(2);
			}
			String name = args[i].substring(0, index);
			if (parameters.get(name) == null) parameters.put(name, new Vector());
			((Vector)parameters.get(name)).addElement(args[i].substring(index+1));
		}
		
		try {
			for (Enumeration e = parameters.keys(); e.hasMoreElements(); ) {
				String name = (String)e.nextElement();
				collector.setParameterValues(name, (Vector)parameters.get(name));
			}
			print(collector.executeV2());
		}
		catch (LocalizedException le) {
			print(new Message[] { collector.errorMessage(le) });
			System.exit(1);
		}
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
	 * Prints each message: its name, then its rows one a line, tab-separated, null printed as empty.
	 * 
	 * @param   messages  the messages returned by the collector
	 */
	private static void print(Message[] messages) {
		for (int i=0; i<messages.length; i++) {
			System.out.println(messages[i].getName());
			Vector rows = messages[i].getDataVector();
			for (int j=0; j<rows.size(); j++) {
				Object[] row = (Object[])rows.elementAt(j);
				StringBuffer line = new StringBuffer();
				for (int k=0; k<row.length; k++) {
					if (k > 0) line.append('\t');
					if (row[k] != null) line.append(row[k]);
				}
				System.out.println(line);
			}
		}
	}
}
