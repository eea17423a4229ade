package unix.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class <b>UnixFile</b> gathers the unix permissions, owner, group and size of files and directories, as /bin/ls lists them,
 * and keeps those that pass the permission, owner, group and file system filters.
 * 
 */

public class UnixFile {
	
	// command that lists the attributes of a file
	private static final String LS = "/bin/ls";
	
	// command that lists the file system of a file, only when it is a local one with the '-l' option
	private static final String DF = "df";
	
	/**
	 * Gathers the attributes of a file or directory.
	 * 
	 * @param   file        the file or directory
	 * @param   perm        comma-separated permissions in octal (leading 0 optional) or text form, null for any
	 * @param   owner       comma-separated owners, null for any
	 * @param   group       comma-separated groups, null for any
	 * @param   scanLocal   false to leave out a file on a local file system
	 * @param   scanRemote  false to leave out a file on a remote file system
	 * @return  FILE, TEXT_PERMISSIONS, OCTAL_PERMISSIONS, OWNER, GROUP and FILE_SIZE, or null when the file is left out
	 * @throws  IOException  when ls or df cannot be run or fails
	 */
	public static Object[] getAttributesWithSize(File file, String perm, String owner, String group, boolean scanLocal, boolean scanRemote) 
			throws IOException, InterruptedException {
		// 'ls -ld' fields: mode, links, owner, group and size; the name is not parsed
		StringTokenizer fields = new StringTokenizer(run(new String[] { LS, "-ld", file.getPath() }));
		// ls prints the type character and nine permission characters first, so "-rw-r--r--."
		// keeps "-rw-r--r--".
		String textPerm = fields.nextToken().substring(0, 10);		// drops an ACL or SELinux mark
		fields.nextToken();
		String fileOwner = fields.nextToken();
		String fileGroup = fields.nextToken();
		// For a device file this token is the major number with its comma, e.g. "1,", so no size
		// is parsed.
		String size = fields.nextToken();
		
		// permission bits, then the setuid, setgid and sticky bits read off s/S and t/T
		int mode = 0;
		// i=1 sets 0400 and i=9 sets 01. An upper-case S or T means the special bit without
		// execute, so the execute bit stays clear, while lower-case s or t set both. "-rwsr-xr-x"
		// gives 0755 here and 04755 after the next lines.
		for (int i=1; i<10; i++)
			if ( "-ST".indexOf(textPerm.charAt(i)) == -1 ) mode |= 0400 >> (i-1);
		if ( Character.toLowerCase(textPerm.charAt(3)) == 's' ) mode |= 04000;
		if ( Character.toLowerCase(textPerm.charAt(6)) == 's' ) mode |= 02000;
		if ( Character.toLowerCase(textPerm.charAt(9)) == 't' ) mode |= 01000;
		// The 1 in 010000 forces five octal digits, and dropping it pads to four: 0644 gives
		// "10644", then "0644". The filter also gets the bare "644", so PERM accepts either form.
		String octalPerm = Integer.toOctalString(010000 | mode).substring(1);
		
		// check the three filters
		if ( ! matches(perm, new String[] { octalPerm, Integer.toOctalString(mode), textPerm }) 
				|| ! matches(owner, new String[] { fileOwner }) || ! matches(group, new String[] { fileGroup }) )
			return null;
		
		// a file on a file system that is not scanned is left out
		if ( ! (scanLocal && scanRemote) ) {
			// df starts only when one kind of file system is left out, so with both scanned no df
			// process runs per file.
			boolean local = isLocal(file);
			if ( (local && ! scanLocal) || ( ! local && ! scanRemote) ) return null;
		}
		
		// a device file has no size but its "major, minor" numbers
		return new Object[] { file.getPath(), textPerm, octalPerm, fileOwner, fileGroup, 
				size.indexOf(',') != -1 ? null : Long.valueOf(size) };
	}
	
	
	/**
	 * Gathers the attributes of every file and directory beneath a directory, at any depth. 
	 * Symbolic links are listed but not followed.
	 * 
	 * @param   dir  the directory, which is not listed itself
	 * @param   perm, owner, group, scanLocal, scanRemote  the filters of getAttributesWithSize
	 * @return  Vector  of the records of the files that are not left out
	 * @throws  IOException  when ls or df cannot be run or fails
	 */
	public static Vector getAttributesWithSizeRecursive(File dir, String perm, String owner, String group, boolean scanLocal, boolean scanRemote) 
			throws IOException, InterruptedException {
		Vector records = new Vector();
		String[] names = dir.list();
		
		// a directory that cannot be listed adds nothing
		if (names == null) return records;
		
		// An entry's record comes before those of its contents. An ls failure on any entry, such
		// as a file removed since the listing, stops the whole walk with no records.
		for (int i=0; i<names.length; i++) {
			File f = new File(dir, names[i]);
			Object[] record = getAttributesWithSize(f, perm, owner, group, scanLocal, scanRemote);
			if (record != null) records.addElement(record);
			// isDirectory follows links, hence the separate link check, which keeps link loops
			// out. A directory that fails the filters is still walked.
			if ( f.isDirectory() && ! Files.isSymbolicLink(f.toPath()) )
				records.addAll(getAttributesWithSizeRecursive(f, perm, owner, group, scanLocal, scanRemote));
		}
		return records;
	}
	
	
	/**
	 * Checks a value against a filter.
	 * 
	 * @param   filter  comma-separated accepted values, null for any
	 * @param   forms   the forms of the value
	 * @return  true when the filter is null or one of its values equals one of the forms
	 */
	private static boolean matches(String filter, String[] forms) {
		// With no filter every value passes.
		if (filter == null) return true;
		// Values are trimmed and compared exactly, so "644, 600" works. A filter that is empty or
		// only commas passes nothing.
		StringTokenizer values = new StringTokenizer(filter, ",");
		while (values.hasMoreTokens()) {
			String value = values.nextToken().trim();
			for (int i=0; i<forms.length; i++)
				if (value.equals(forms[i])) return true;
		}
		return false;
	}
	
	
	/**
	 * Tells whether a file is on a local file system, as 'df -l' does: it lists only local file systems, 
	 * and processes none for a file on a remote one (NFS, sshfs, ...).
	 * 
	 * @param   file  the file
	 * @return  true when the file is on a local file system
	 * @throws  IOException  when df cannot be run or fails for another reason
	 */
	private static boolean isLocal(File file) throws IOException, InterruptedException {
		try {
			run(new String[] { DF, "-l", file.getPath() });
			return true;
		}
		catch (IOException e) {
			// The text comes from df's output, which run puts in the message. The C locale keeps
			// it in English, and any other df failure is rethrown.
			if (e.getMessage().indexOf("no file systems processed") != -1) return false;
			throw e;
		}
	}
	
	
	/**
	 * Runs a command in the C locale.
	 * 
	 * @param   command  the command and its arguments
	 * @return  what the command printed, its errors included
	 * @throws  IOException  when the command cannot be run, or exits with an error: its message holds what the command printed
	 */
	private static String run(String[] command) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(command);
		// The C locale keeps the ls columns and the df messages in the form parsed above.
		builder.environment().put("LC_ALL", "C");
		// Errors go into the output and so into the exception message. The command cannot block on
		// an unread error pipe.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		// All output is read before waitFor, so a full pipe cannot stall the command.
		String output = new String(process.getInputStream().readAllBytes());
		if (process.waitFor() != 0) 
			throw new IOException(command[0] + " " + command[command.length-1] + ": " + output);
		return output;
	}
}
