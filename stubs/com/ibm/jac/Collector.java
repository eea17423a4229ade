// Stand-in for the SCM collector framework (com.ibm.jac): written from how the collector and the runner call it.
package com.ibm.jac;

import java.util.Vector;

/**
 * What the SCM client reads of every collector before it runs it.
 * 
 */

public interface Collector {

	/**
	 * Specifies the OS's on which the collector is able to execute
	 * 
	 * @return  the list of compatible OS's
	 */
	String[] getCompatibleOS();

	/**
	 * Specifies the list of output tables
	 * 
	 * @return  the list of tables created by the collector
	 */
	CollectorTable[] getTables();

	/**
	 * Indicates the release number of the collector
	 * 
	 * @return  collector release number
	 */
	int getReleaseNumber();

	/**
	 * Returns a decriptive text of the collector
	 * 
	 * @return  a String value containing a decriptive text
	 */
	String getDescription();

	/**
	 * Returns a vector containing all valid parameters
	 * 
	 * @return  collector valid parameters
	 */
	Vector getParameters();

	/**
	 * A table that the collector fills: its name and its columns, in order.
	 * 
	 */
	public static class CollectorTable {

		private String name;
		private Vector columns = new Vector();

		/**
		 * Creates an empty table.
		 * 
		 * @param   name  table name
		 */
		public CollectorTable(String name) {
			this.name = name;
		}

		/**
		 * Appends a column to the table.
		 * 
		 * @param   column  column definition
		 */
		public void addColumn(Column column) {
			columns.addElement(column);
		}

		/**
		 * Returns the table name
		 * 
		 * @return  the table name
		 */
		public String getName() {
			return name;
		}

		/**
		 * Returns the columns of the table
		 * 
		 * @return  a Vector of Column, in table order
		 */
		public Vector getColumns() {
			return columns;
		}

		/**
		 * A column definition. Its SQL type, size and constraint serve the SCM server's database,
		 * which this stand-in does not build: only the name is kept.
		 * 
		 */
		public static class Column {

			private String name;

			/**
			 * Defines a column without constraint.
			 * 
			 * @param   name     column name
			 * @param   sqlType  java.sql.Types value
			 * @param   size     column size, 0 when the type has none
			 */
			public Column(String name, int sqlType, int size) {
				this(name, sqlType, size, null);
			}

			/**
			 * Defines a column.
			 * 
			 * @param   name        column name
			 * @param   sqlType     java.sql.Types value
			 * @param   size        column size, 0 when the type has none
			 * @param   constraint  SQL constraint such as "not null"
			 */
			public Column(String name, int sqlType, int size, String constraint) {
				this.name = name;
			}

			/**
			 * Returns the column name
			 * 
			 * @return  the column name
			 */
			public String getName() {
				return name;
			}
		}
	}
}
