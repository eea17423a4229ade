package unix.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

import unix.utils.UnixFile;

/**
 * Collector <b>FilePermsV1</b> collects the unix file permissions for a specified list of files and directories on local and remote file systems.
 * 
 */

public class FilePermsV1 extends CollectorV2 {
	
	// release number for this collector
	private static final int RELEASE = 6;
	
	// table names created
	private static final String [] TABLENAME = { "UNIX_FILE_PERMS_V1" };
	
	// collector description string
	private static final String DESCRIPTION = "Description: Collects the UNIX file permissions for a specified list of files and directories on local " +
			"and remote file systems.\n Command: /bin/ls \n Default Parameters:\n Parameter Name: \n " +
			"PERM Default Value: null \n OWNER Default Value: null \n GROUP Default Value: null \n " +
			"SCAN_LOCAL Default Value: 1 (true) \n SCAN_REMOTE Default Value: 1 (true)";
	
	// array of all parameters accepted by this collector
	private static final String [] PARAMETERS = { "FILES", "PERM", "OWNER", "GROUP", "SCAN_LOCAL", "SCAN_REMOTE" };
	
	// array of definitions for all the tables that are created by this collector
	private static final CollectorTable.Column[][] TABLE_DEFINITION = {
		
		{ new CollectorTable.Column("FILE", 		Types.VARCHAR, 256, "not null"),
		  new CollectorTable.Column("TEXT_PERMISSIONS",	Types.VARCHAR, 10),
		  new CollectorTable.Column("OCTAL_PERMISSIONS", Types.VARCHAR, 4),
		  new CollectorTable.Column("OWNER",			Types.VARCHAR, 32),
		  new CollectorTable.Column("GROUP",			Types.VARCHAR, 32),
		  new CollectorTable.Column("FILE_SIZE",		Types.BIGINT, 0),
		  new CollectorTable.Column("FILE_EXIST",		Types.SMALLINT, 0) }
		 
	};
	
	// list of compatible operating systems
	private static final String [] COMPATIBLE_OS = { "LINUX", "AIX", "SUNOS", "HP-UX" };
	
	/**
	 * These are the values stored in the SMALLINT FILE_EXIST column: 1 when the path exists, 0
	 * when not.
	 */
	private static final short FALSE = 0;
	private static final short TRUE = 1;
	/**
	 * This is the runtime class name, so a subclass reports its own name in error messages.
	 */
	private final String COLLECTOR_NAME = this.getClass().getName();
	
	// name of common collector messages
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	private static final String EXECUTE_METHOD_NAME = "executeV2()";
	
	/**
     * Specifies the OS's on which this collector is able to execute
     *  
     * @return  the list of compatible OS's
     */
	public String[] getCompatibleOS(){
  		return COMPATIBLE_OS;
  	}
	
	
	/**
     * Specifies the list of output tables
     * 
     * @return  the list of tables created by this collector   
     */
	public CollectorTable [] getTables(){
		// create a data structure to store all the defined tables 
		CollectorTable [] table = new CollectorTable[TABLENAME.length];
		
		for (int i=0; i<TABLENAME.length; i++) {
			// Tables are rebuilt on each call, so executeV2 gets fresh column vectors.
			table[i] = new CollectorTable(TABLENAME[i]);
			// add all defined column structures into this CollectorTable  
			for (int j=0; j<TABLE_DEFINITION[i].length; j++)
				table[i].addColumn(TABLE_DEFINITION[i][j]);
		}
		
		return table;
	}
	
	
	/**
     * Indicates the release number of this collector
     *  
     * @return  collector release number 
     */
	public int getReleaseNumber(){
  		return RELEASE;
  	}
	
	
	/**
     * Returns a decriptive text of the collector
     *  
     * @return a String value containing a decriptive text
     */
	public String getDescription(){
  		return DESCRIPTION;
  	}
	
	
	/**
     * Returns a vector containing all valid parameters
     * 
     * @return  collector valid parameters 
     */
	public Vector getParameters(){
		// A new vector is built on every call, so callers can change it without touching
		// PARAMETERS.
		Vector parameterV = new Vector();
	    parameterV.addAll( Arrays.asList(PARAMETERS) );
	    return parameterV;
	} 
	
	/**
     * Collects the file system attributes and populates the tables.
     * 
     * @return  the messages with all the records that has been collected  
     */
	public Message[] executeV2() {
		int i;
		
		// Every return path below calls exit first, keeping entry and exit trace calls paired.
		entry(this, EXECUTE_METHOD_NAME);
		
		// output data structures
		Message[] message = new Message[TABLENAME.length];
		Vector[] columnsV = new Vector[TABLENAME.length];

		// get and put all table structures into a CollectorTable list
		CollectorTable[] table = getTables();
		
		// fill in column names for all available tables
		for(i=0; i<TABLENAME.length; i++){
			// Row 0 of each message's data vector holds the column names, and data rows follow in
			// the same column order.
			message[i] = new Message(TABLENAME[i]);
			columnsV[i] = table[i].getColumns();
			String[] columnNames = new String[ columnsV[i].size() ];
			for(int j=0; j<columnsV[i].size(); j++) {
				columnNames[j] = ((CollectorTable.Column)(columnsV[i]).elementAt(j)).getName();
			} 
			message[i].getDataVector().addElement( columnNames );
		}
		
		try{
				
			// get the three filters, the scan options and the list of files of concern
			Vector files = getParameterValues("FILES");
			Vector permsV = getParameterValues("PERM");
			Vector ownersV = getParameterValues("OWNER");
			Vector groupsV = getParameterValues("GROUP");
			Vector scanLocalV = getParameterValues("SCAN_LOCAL");
			Vector scanRemoteV = getParameterValues("SCAN_REMOTE");
    		
			StringBuffer perms = new StringBuffer();
			StringBuffer owners = new StringBuffer();
			StringBuffer groups = new StringBuffer();
		  
			String perm = null; 
			String owner = null;
			String group = null;
			
			// build a filter from each parameter list
			for (i=0; i<permsV.size(); i++) {
				// Each filter joins its non-empty values with commas after trimming, e.g. " 755"
				// and "644" give "755,644".
				String value = (String)permsV.elementAt(i);
                if ( value != null && !value.equals("") ) {
                    if (perms.length() != 0) perms.append(',');
                    perms.append(value.trim());
                }
			}
			
			for (i=0; i<ownersV.size(); i++) {
				String value = (String)ownersV.elementAt(i);
                if ( value != null && !value.equals("") ) {
                    if (owners.length() != 0) owners.append(',');
                    owners.append(value.trim());
                }
			} 
			
			for (i=0; i<groupsV.size(); i++) {
				String value = (String)groupsV.elementAt(i);
                if ( value != null && !value.equals("")) {
                    if (groups.length() != 0) groups.append(',');
                    groups.append(value.trim());
                }
			} 
			
		
			// A filter with no values stays null rather than becoming an empty string.
			if (perms.length() != 0)  perm = perms.toString();
			if (owners.length() != 0) owner = owners.toString();
			if (groups.length() != 0) group = groups.toString();
			
			// check that 'SCAN_LOCAL' parameter contains only one value
			removeNullEmptyValues(scanLocalV);
			// Null and blank values were dropped first, so a blank value counts as not given. More
			// than one remaining value is an error.
			if ( scanLocalV.size() > 1 ) {
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", 
						new Object[] { "SCAN_LOCAL" }) };
			} 
			
			// check that 'SCAN_REMOTE' parameter contains only one value
			removeNullEmptyValues(scanRemoteV);
			if ( scanRemoteV.size() > 1 ) {
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", 
						new Object[] { "SCAN_REMOTE" }) };
			} 
			
			// Both scans default to true when their parameter is absent. Only "0" or "1", after
			// trimming, are accepted.
			boolean scanLocal = true;
			boolean scanRemote = true;
			
			// check what the 'SCAN_LOCAL' parameter is set to 
			if ( ! scanLocalV.isEmpty() ) {
				if ( ((String)scanLocalV.elementAt(0)).trim().equals("0") ) 
					scanLocal = false; 
				else if ( ((String)scanLocalV.elementAt(0)).trim().equals("1") ) 
					scanLocal = true;
				else {
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[] { errorMessage("HCVHC0009E", COMMON_MESSAGE_CATALOG, "Incorrect values for parameter {0} were specified.", 
							new Object [] { "SCAN_LOCAL" }) };
				}
			}
			
			// check what the 'SCAN_REMOTE' parameter is set to 
			if ( ! scanRemoteV.isEmpty() ) {
				if ( ((String)scanRemoteV.elementAt(0)).trim().equals("0") ) 
					scanRemote = false; 
				else if ( ((String)scanRemoteV.elementAt(0)).trim().equals("1") ) 
								scanRemote = true;
				else {
					exit(this, EXECUTE_METHOD_NAME);
					return new Message[] { errorMessage("HCVHC0009E", COMMON_MESSAGE_CATALOG, "Incorrect values for parameter {0} were specified.", 
							new Object [] { "SCAN_REMOTE" }) };
				}
			}
			
			// check that 'SCAN_LOCAL' and 'SCAN_REMOTE' aren't both set to false
			if ( ! scanLocal && ! scanRemote ) {
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage("HCVHC0015E", COMMON_MESSAGE_CATALOG, "Both the {0} and {1} parameters have been set to 0 (false). At least one must be set to 1 (true).", 
						new Object [] { "SCAN_LOCAL", "SCAN_REMOTE" }) };
			}
			
			// check if any files/directories have been specified
			removeNullEmptyValues(files);
			// FILES is checked after the scan options, so a bad scan option is reported before a
			// missing file list.
			if ( files.isEmpty() ) {
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage("HCVHC0008E", COMMON_MESSAGE_CATALOG, "Required parameter {0} is missing.", 
						new Object[] { "FILES" }) };
			}
			
			// calling UnixFile.getAttributesWithSize(file, perm, owner, group, scanLocal, scanRemote) 
			// for all specified files (in the FILES parameter)
			for (i=0; i<files.size(); i++) {
				String item = (String)files.elementAt(i);

				boolean directoryWildCard = false;
				
				// check if the path is defined as a directory with a wild card e.g. /tmp/*
				if(item.endsWith(File.separatorChar + "*")) { 
					item = item.substring(0, item.lastIndexOf(File.separatorChar));
					if (item.equals("")) item = File.separator;
					directoryWildCard = true;
				}
				
				int index = item.lastIndexOf(File.separatorChar);
				
				// test if item contains any wildcard characters 
				if ( item.indexOf("*") != -1 ) { // item contains a wildcard character
					File f2;
						
					// extract the directory location that has wildcard searching
					if (item.startsWith(File.separator))
						f2 = new File(item.substring(0, index).equals("")? File.separator : item.substring(0, index));
					else if (index != -1) 
						f2 = new File(System.getProperty("user.dir") + File.separator + item.substring(0, index));
					else f2 = new File(System.getProperty("user.dir"));
					
					// check if the directory exists
					if (!f2.exists()) {
						// Removing the entry and decrementing i keeps the next entry from being
						// skipped. The row records the missing directory path, not the pattern,
						// with FILE_EXIST 0.
						files.remove(i);
						i--;
						Object [] record = new Object[ columnsV[0].size() ];
						
						// populate the data which will be stored in the table
						record[0] = f2.getAbsolutePath();
						record[1] = null;
						record[2] = null;
						record[3] = null;
						record[4] = null;
						record[5] = null;
						record[6] = new Short(FALSE);
						
						// add a new entry for the table
						message[0].getDataVector().addElement(record);
						continue;
					}
					
					// form the file name filter for the wildcard search
					final String fname = item.substring(index+1);
					final int loc = fname.indexOf("*"); 
					
					// filter files and directories
					FilenameFilter filter = new FilenameFilter() {
						// Only three pattern shapes match. "*.*" accepts every name, even one
						// without a dot. A leading star matches by suffix, e.g. "*.log". A
						// trailing star matches by the prefix before the first star, e.g. "app*".
						// Any other placement, e.g. "a*b", matches nothing.
						public boolean accept(File dir, String name) {
							if (fname.equals("*.*")) return true;
							if (fname.startsWith("*")) return name.endsWith(fname.substring(1)); 
							else if (fname.endsWith("*")) return name.startsWith(fname.substring(0, loc));
							else return false;
						}
					};
					
					// filter the files/directories based on the filename filter
					String [] dir = f2.list(filter);
					
					// matches are inserted after the current entry and processed by the following iterations
					if (dir != null && dir.length > 0) {
						// If list() returned null or nothing matched, the pattern falls through
						// and is checked as a literal path. Capacity is reserved up front so the
						// inserts below do not regrow the vector one element at a time.
						if (files.capacity() < files.size() + dir.length)
							files.ensureCapacity( 2 * (files.size() + dir.length) );
						// Matches are added as absolute paths at i+1, i+2 and so on, keeping the
						// listing order. The continue means the pattern itself gets no row.
						for (int j = 0; j< dir.length; j++)
							files.add(i + j + 1, f2.getAbsolutePath() + File.separator + dir[j]);
						continue;
					}
					
					// no matches: the pattern itself is checked below
				} // end of handling wildcard characters
				
				// This is reached for plain paths and for patterns with no match. An unmatched
				// pattern is looked up as written, and if absent it gets a FILE_EXIST 0 row
				// carrying the pattern text.
				File f1 = new File(item);
				
				// check if the file or directory exists
				if ( f1.exists() ) {
					
					// attributes are gathered by the unix.utils.UnixFile methods
					Object[] record = null;
					
					if ( ! directoryWildCard ) {
						record = UnixFile.getAttributesWithSize(f1, perm, owner, group, scanLocal, scanRemote);
						if (record != null)
							message[0].getDataVector().addElement(extendRecord(record));
						else {
							// A null result still yields a row with the path and FILE_EXIST 1,
							// leaving every attribute column null. Index 6 is FILE_EXIST in the
							// seven-column table.
							record = new Object[ columnsV[0].size() ];
							record[0] = item;
							record[6] = new Short(TRUE);
							message[0].getDataVector().addElement(record);
						}
					}	
					else { 
						// when the UnixFile.getAttributesWithSizeRecursive(f1, perm, owner, group, scanLocal, scanRemote) method is called
						// recursive searching is enabled
						Vector vec = UnixFile.getAttributesWithSizeRecursive(f1, perm, owner, group, scanLocal, scanRemote);
						
						// if nothing was returned, only the path and the existence flag are stored
						if (vec != null && vec.size() > 0)
							message[0].getDataVector().addAll(extendRecord(vec));	
						else {
							// Same fallback as for a single path: the directory path and
							// FILE_EXIST 1, with other columns null.
							record = new Object[ columnsV[0].size() ];
							record[0] = item;
							record[6] = new Short(TRUE);
							message[0].getDataVector().addElement(record);
						}
					}
				}
				
				else { 
					//f1 doesn't exist
					Object [] record = new Object[ columnsV[0].size() ];
					// Rows for missing paths keep the text as given, not an absolute path.
					record[0] = item;
					record[1] = null;
					record[2] = null;
					record[3] = null;
					record[4] = null;
					record[5] = null;
					record[6] = new Short(FALSE);
					message[0].getDataVector().addElement(record);
				}
			}// end for loop
				
			
		}//end try 
		catch(LocalizedException le){			
			// Any failure discards every row gathered so far, and only one error message is
			// returned. A LocalizedException carries its own message, while other exceptions are
			// reported by class name.
			stackTrace(le, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[] { errorMessage(le) };
		}
		catch(Exception e){
			stackTrace(e,this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			
			Message errorMsg = errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method." +
					"The following exception was not handled: {2}.", new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName() });
			return new Message [] {errorMsg};
		}
		
		exit(this, EXECUTE_METHOD_NAME);
		return message;
	}
	
	
	/**
	 * Appends the file existence flag (true) to each record.
	 * 
	 * @param   v  records gathered by the UnixFile methods
	 * @return  Vector  that has been extended for each row with the file existence flag
	 */
	private Vector extendRecord(Vector v) {
		// The precondition is that v is non-empty, since row 0 is read before the loop. The caller
		// checks size() > 0.
		entry(this, "extendRecord(Vector)");
		
		// create a temporary data structure
		Object [] rec = (Object [])v.elementAt(0);
		Object [] newRecord = null;
		Vector vec = new Vector();
		// Every row is copied to the first row's length plus one slot, so rows are expected to
		// share that length. With six attribute values the flag lands at index 6, which is
		// FILE_EXIST.
		int size = rec.length;
		
		// extends each record within a table
		for(int i=0; i<v.size(); i++){
			rec = (Object [])v.elementAt(i);
			newRecord = new Object[size+1];
			System.arraycopy(rec, 0, newRecord, 0, size);
			newRecord[size] = new Short(TRUE);		// add file existence flag : true
			vec.addElement(newRecord);
		}
		
		exit(this, "extendRecord(Vector)");
		return vec;
	}
	
	
	/**
	 * Appends the file existence flag (true) to a record.
	 * 
	 * @param   row  record gathered by the UnixFile methods
	 * @return  Object[]  that has been extended with the file existence flag
	 */
	private Object[] extendRecord(Object[] row) {
		entry(this, "extendRecord(Object[])");
		// create a temporary data structure
		Object [] newRecord = null;
		
		// The flag goes at index row.length, so a six-value record becomes a seven-column row with
		// FILE_EXIST 1.
		int size = row.length;
		newRecord = new Object[size+1];
		System.arraycopy(row, 0, newRecord, 0, size);
		newRecord[size] = new Short(TRUE);		// add file existence flag: true
		
		exit(this, "extendRecord(Object[])");
		
		return newRecord;
	}
	
	
	/**
	 * Removes all empty or null values from the list of entered parameters.
	 * 
	 * @param   parameters  list of parameters
	 */
	private void removeNullEmptyValues(Vector parameters) {
		entry(this, "removeNullEmptyValues");
		// The vector is changed in place, and after a removal i steps back so the following
		// element is not skipped. Whitespace-only values count as empty, and each element must be
		// a String.
		for (int i=0; i<parameters.size(); i++) {
			if ( ( parameters.elementAt(i) == null ) || ( ((String)parameters.elementAt(i)).trim().length() == 0 ) ) {
				parameters.remove(i);
				i--;
			}
		}
		exit(this, "removeNullEmptyValues");
	}

}
