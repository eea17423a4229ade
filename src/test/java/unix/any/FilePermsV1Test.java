/*
 * Drives FilePermsV1 the way the client does, through RunCollector.run with NAME=VALUE parameters,
 * and compares its one UNIX_FILE_PERMS_V1 table with rows built from the files' own POSIX
 * attributes. Each test makes its files in a temporary folder and sets their modes with chmod
 * before running the collector. The expected rows tell a full record ending in FILE_EXIST 1 from a
 * name-only row: FILE_EXIST 0 for a path or pattern that matches nothing, and 1 for a file left
 * out by a filter or by the scan settings.
 */
package unix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.RunCollector;

/**
 * Runs FilePermsV1 as the SCM client does: the parameters handed over, then executeV2().
 * 
 */

public class FilePermsV1Test {
	
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so tests can reuse file
	 * names such as "plain".
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * Runs the collector as the client does.
	 * 
	 * @param   parameters  NAME=VALUE, a name given twice gets two values
	 */
	private static Message[] run(String... parameters) throws Exception {
		return RunCollector.run(new FilePermsV1(), parameters);
	}
	
	/**
	 * Returns the rows of the table, less the column names, each tab-separated, null as empty.
	 */
	private static Set rows(Message[] messages) {
		// An error message has a different name and would fail here, so a parameter error can't
		// pass as an empty table.
		assertEquals(1, messages.length);
		assertEquals("UNIX_FILE_PERMS_V1", messages[0].getName());
		Set rows = new HashSet();
		Vector data = messages[0].getDataVector();
		// Row 0 holds the column names. A set is used because the order of the rows follows the
		// directory listing, which is not fixed.
		for (int i=1; i<data.size(); i++)
			rows.add(RunCollector.line((Object[])data.elementAt(i)));
		return rows;
	}
	
	/**
	 * Returns the full row expected for a file, its owner, group and size read from the file itself.
	 */
	private static String row(File f, String text, String octal, boolean device) throws Exception {
		PosixFileAttributes attributes = Files.readAttributes(f.toPath(), PosixFileAttributes.class);
		// With device true, FILE_SIZE is left empty: ls prints "major, minor" for /dev/null,
		// UnixFile returns null, and line() prints null as empty.
		return f.getPath() + "\t" + text + "\t" + octal + "\t" + attributes.owner().getName() + "\t" 
				+ attributes.group().getName() + "\t" + (device ? "" : "" + attributes.size()) + "\t1";
	}
	
	/**
	 * Returns the row of a file with only FILE and FILE_EXIST.
	 */
	private static String row(String path, int exist) {
		// Six tabs leave TEXT_PERMISSIONS through FILE_SIZE empty, so row("/x", 0) is "/x", six
		// tabs, then "0".
		return path + "\t\t\t\t\t\t" + exist;
	}
	
	/**
	 * Creates a file with some content and the given mode.
	 */
	private File file(String name, String mode) throws Exception {
		File f = new File(folder.getRoot(), name);
		// Lets names such as "sub/b.txt" create their directory first.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "content".getBytes());
		return chmod(f, mode);
	}
	
	/**
	 * Sets the mode of a file, setuid, setgid and sticky bits included.
	 */
	private static File chmod(File f, String mode) throws Exception {
		// Runs chmod because java.nio's PosixFilePermission covers only the nine rwx bits, not the
		// setuid, setgid or sticky bits.
		new ProcessBuilder("chmod", mode, f.getPath()).start().waitFor();
		return f;
	}
	
	@Test
	public void describesTheCollector() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures what describe() prints. The finally block puts System.out back even if main
		// throws.
		System.setOut(new PrintStream(printed));
		try {
			RunCollector.main(new String[] { "unix.any.FilePermsV1" });
		}
		finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.contains("Release: 6\n"));
		assertTrue(text, text.contains("Table UNIX_FILE_PERMS_V1: FILE TEXT_PERMISSIONS OCTAL_PERMISSIONS OWNER GROUP FILE_SIZE FILE_EXIST\n"));
		assertTrue(text, text.contains("\nCommand: /bin/ls\n"));
	}
	
	@Test
	public void parameterErrorsGiveOneMessage() throws Exception {
		String[][] cases = {
			{ "HCVHC0010E", "FILES=/", "SCAN_LOCAL=1", "SCAN_LOCAL=0" },
			{ "HCVHC0009E", "FILES=/", "SCAN_REMOTE=2" },
			{ "HCVHC0015E", "FILES=/", "SCAN_LOCAL=0", "SCAN_REMOTE=0" },
			{ "HCVHC0008E", "FILES=", "PERM=644" },
		};
		for (int i=0; i<cases.length; i++) {
			Message[] messages = RunCollector.run(new FilePermsV1(), Arrays.copyOfRange(cases[i], 1, cases[i].length));
			assertEquals(1, messages.length);
			assertEquals(cases[i][0], messages[0].getName());
		}
		assertEquals("Incorrect values for parameter SCAN_REMOTE were specified.", 
				((Object[])run("FILES=/", "SCAN_REMOTE=2")[0].getDataVector().elementAt(0))[0]);
	}
	
	@Test
	public void namedFiles() throws Exception {
		File plain = file("plain", "644");
		File setuid = file("setuid", "4755");
		File sticky = chmod(folder.newFolder("sticky"), "1777");
		String missing = folder.getRoot() + "/missing";
		
		// Trace for setuid: in "-rwsr-xr-x", the 's' at index 3 is not in "-ST", so 0100 is set,
		// and 's' adds 04000, giving 4755. The 't' of the sticky folder adds 01000 the same way.
		assertEquals(new HashSet(Arrays.asList(row(plain, "-rw-r--r--", "0644", false), row(setuid, "-rwsr-xr-x", "4755", false), 
				row(sticky, "drwxrwxrwt", "1777", false), row(new File("/dev/null"), "crw-rw-rw-", "0666", true), row(missing, 0))),
				rows(run("FILES=" + plain, "FILES=" + setuid, "FILES=" + sticky, "FILES=/dev/null", "FILES=" + missing)));
	}
	
	@Test
	public void wildcards() throws Exception {
		String root = folder.getRoot().getPath();
		File text = file("a.txt", "644");
		File prefixed = file("pre1", "600");
		File inner = file("sub/b.txt", "640");
		File sub = inner.getParentFile();
		
		assertEquals(new HashSet(Arrays.asList(row(text, "-rw-r--r--", "0644", false), row(prefixed, "-rw-------", "0600", false), 
				row(sub, "drwxr-xr-x", "0755", false), row(inner, "-rw-r-----", "0640", false))), 
				rows(run("FILES=" + root + "/*")));
		assertEquals(new HashSet(Arrays.asList(row(text, "-rw-r--r--", "0644", false))), rows(run("FILES=" + root + "/*.txt")));
		assertEquals(new HashSet(Arrays.asList(row(prefixed, "-rw-------", "0600", false))), rows(run("FILES=" + root + "/pre*")));
		assertEquals(new HashSet(Arrays.asList(row(root + "/missing", 0))), rows(run("FILES=" + root + "/missing/*.txt")));
		assertEquals(new HashSet(Arrays.asList(row(root + "/zz*", 0))), rows(run("FILES=" + root + "/zz*")));
		assertEquals(new HashSet(Arrays.asList(row(text, "-rw-r--r--", "0644", false), row(text + "/*.txt", 0))), 
				rows(run("FILES=" + text, "FILES=" + text + "/*.txt")));
	}
	
	@Test
	public void filtersKeepOnlyTheNameOfAMiss() throws Exception {
		File readable = file("readable", "644");
		File secret = file("secret", "600");
		String owner = Files.getOwner(readable.toPath()).getName();
		String group = Files.readAttributes(readable.toPath(), PosixFileAttributes.class).group().getName();
		String[] files = { "FILES=" + readable, "FILES=" + secret };
		Set both = new HashSet(Arrays.asList(row(readable, "-rw-r--r--", "0644", false), row(secret, "-rw-------", "0600", false)));
		Set readableOnly = new HashSet(Arrays.asList(row(readable, "-rw-r--r--", "0644", false), row(secret.getPath(), 1)));
		
		// "644" matches because UnixFile also compares Integer.toOctalString(mode), which has no
		// leading 0.
		assertEquals(readableOnly, rows(run(files[0], files[1], "PERM=644")));
		assertEquals(readableOnly, rows(run(files[0], files[1], "PERM=-rw-r--r--", "GROUP=" + group)));
		// Two values of the same parameter are alternatives, so the unknown owner doesn't exclude
		// anything.
		assertEquals(both, rows(run(files[0], files[1], "PERM=0600", "PERM=644", "OWNER=no_such_owner", "OWNER=" + owner)));
		assertEquals(new HashSet(Arrays.asList(row(readable.getPath(), 1), row(secret.getPath(), 1))), 
				rows(run(files[0], files[1], "GROUP=no_such_group")));
	}
	
	@Test
	public void scanLocalAndRemote() throws Exception {
		File local = file("local", "644");
		
		// Expects the temporary folder to be on a local file system, as reported by df -l. It
		// keeps only its name under SCAN_LOCAL=0 and is listed in full under SCAN_REMOTE=0.
		assertEquals(new HashSet(Arrays.asList(row(local.getPath(), 1))), rows(run("FILES=" + local, "SCAN_LOCAL=0")));
		assertEquals(new HashSet(Arrays.asList(row(local, "-rw-r--r--", "0644", false))), rows(run("FILES=" + local, "SCAN_REMOTE=0")));
	}
}
