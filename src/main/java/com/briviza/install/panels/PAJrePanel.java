/*
 * Lets the user pick a JRE directory and checks it by running its bin/java.exe with -version. It
 * then copies the accepted directory into the install path as jre, followed by a PPM directory
 * found relative to the working directory. panelActivate prefills the path from findJava.
 * isValidated runs the check: Destroyer bounds the child process, getDecimalJreVersion and
 * hasJreValid compare versions, and copy does the recursive copy. The accepted range is held as
 * integers built from the version text.
 */
package com.briviza.install.panels;

import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.panels.PathInputPanel;
import com.izforge.izpack.util.MultiLineLabel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PAJrePanel extends PathInputPanel {

	/**
	 * Kills a process once timeout milliseconds pass. The thread starts itself in the constructor,
	 * and interrupting it earlier ends it without destroying anything.
	 */
	public static final class Destroyer extends Thread {
		private Process process;
		private long timeout;

		public Destroyer(Process process, long timeout) {
			this.process = process;
			this.timeout = timeout;
			start();
		}

		public void run() {
			try {
				Thread.sleep(timeout);
				process.destroy();
			} catch (InterruptedException exception) {
			}
		}
	}

	/**
	 * One copy buffer shared by every call to copy, filled in chunks of LENGTH bytes.
	 */
	private static final byte[] BUFFER = new byte[8192];

	private static final int LENGTH = 8192;

	private static final Pattern PATTERN = Pattern.compile("java version \"(.*)\"");

	private static final String REQUIRED_JRE = "JRE 1.8.0 with an update higher than 151 (64 BIT)";
	/**
	 * Encoded versions: 1.8.0_151 gives 1080151, the lowest accepted, and 1.9.0 gives 1090000, the
	 * first excluded.
	 */
	private static final int MIN_JRE_VERSION = 1080151;
	private static final int MAX_JRE_VERSION = 1090000;

	private static final String VERSION_SEPARATOR = "\\.";
	private static final String UPDATE_SEPARATOR = "_";
	private static final String BIT_JAVA_SELECTED_REQUIRED = "64-Bit";
	private static final String BIT_JAVA_RUNTIME_REQUIRED = "64";
	/**
	 * Architecture of the JVM running the installer, such as amd64; isValidated only needs it to
	 * contain 64.
	 */
	private static final String BIT_JAVA_RUNTIME = System.getProperty("os.arch");

	/**
	 * Copies a file, or a directory tree recursively, creating target directories with mkdirs and
	 * overwriting existing target files.
	 */
	public static final void copy(File source, File target) throws IOException {
		if (source.isDirectory()) {
			target.mkdirs();
			for (String filename : source.list()) {
				copy(new File(source, filename), new File(target, filename));
			}
		} else {
			FileInputStream input = null;
			FileOutputStream output = null;
			try {
				input = new FileInputStream(source);
				output = new FileOutputStream(target);
				int read;
				while ((read = input.read(BUFFER, 0, LENGTH)) != -1) {
					output.write(BUFFER, 0, read);
				}
				input.close();
				output.close();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException exception) {
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException exception) {
					}
				}
			}
		}
	}

	/**
	 * Returns the parent directory of the first java.library.path entry whose parent holds
	 * bin/java.exe, for example C:\jre for an entry C:\jre\bin, or null when none does.
	 */
	public static File findJava() {
		String libraryPath = System.getProperty("java.library.path");
		String[] libraryList = libraryPath.split(File.pathSeparator);
		for (String library : libraryList) {
			File test = new File(library).getParentFile();
			if (new File(test, "bin/java.exe").isFile()) {
				return test;
			}
		}
		return null;
	}

	public PAJrePanel(final InstallerFrame installerFrame, final InstallData installData) {
		super(installerFrame, installData);
	}

	/**
	 * Copies ../../../PPM, resolved against the working directory, into the install path. Failures
	 * are only printed, so they never fail validation.
	 */
	public void copyPPM() {
		File source = new File("../../../PPM");
		if (source.isDirectory()) {
			File target = new File(idata.getInstallPath(), "PPM");
			try {
				System.out.println("Coping PPM from " + source);
				copy(source, target);
				System.out.println("PPM copied from " + source);
			} catch (IOException exception) {
				System.err.println("Unable to copy PPM from " + source);
			}
		} else {
			System.err.println("Unable to find PPM under " + source);
		}
	}

	/**
	 * Ignores text and always shows the required JRE description.
	 */
	public MultiLineLabel createMultiLineLabel(final String text) {
		return super.createMultiLineLabel("Select a " + REQUIRED_JRE + ":");
	}

	public boolean isValidated() {
		// Checks the installer's own JVM before looking at the selected one.
		if (!BIT_JAVA_RUNTIME.contains(BIT_JAVA_RUNTIME_REQUIRED)) {// Check 32/64 Bit
			emitError("Error", "Java runtime is not a 64 Bits.");
			return false;
		}

		try {
			String path = pathSelectionPanel.getPath();
			File file = new File(path, "bin/java.exe");
			String[] command = new String[] { file.getPath(), "-version" };
			Process process = Runtime.getRuntime().exec(command);
			// Kills java -version after 2.5 seconds so readLine below cannot block indefinitely.
			Destroyer destroyer = new Destroyer(process, 2500);
			// java -version writes its banner to standard error, not standard output.
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String version = null;
			String line;
			boolean is64Bit = false;
			// The loop stops at the first line containing 64-Bit, so a version line is only
			// captured if it comes before that line.
			while ((line = reader.readLine()) != null) {
				if (line.contains(BIT_JAVA_SELECTED_REQUIRED)) {// Check 64 Bit
					is64Bit = true;
					break;
				}
				Matcher matcher = PATTERN.matcher(line);
				if (matcher.find()) {
					version = matcher.group(1);
				}
			}
			// Ends the process and the timer thread once the output has been read.
			process.destroy();
			destroyer.interrupt();
			if (version == null) {
				emitError("Error", "Selected path does not contains any JRE");
				return false;
			}

			System.out.println("Selected JRE is " + version);
			// Both the encoded version range and the 64-Bit marker must pass.
			if (!(hasJreValid(getDecimalJreVersion(version))) || !is64Bit) { // Check JRE Version
				emitError("Error", "Selected JRE is not a " + REQUIRED_JRE);
				return false;
			}

			try {
				File source = new File(path);
				File target = new File(idata.getInstallPath(), "jre");
				// Copies the whole selected directory into the install path's jre folder before
				// PPM is copied.
				copy(source, target);
				copyPPM();
				return true;
			} catch (IOException exception) {
				exception.printStackTrace();
				emitError("Error", "Unable to copy selected JRE " + exception);
				return false;
			}
		} catch (IOException exception) {
			exception.printStackTrace();
			emitError("Error", "Selected path does not contains any JRE");
			return false;
		}
	}

	public void panelActivate() {
		File java = findJava();
		if (java != null) {
			pathSelectionPanel.setPath(java.getPath());
		}
	}

	/**
	 * Concatenates main, two-digit major, minor and three-digit update. For example, 1.8.0_45
	 * gives 1, 08, 0 and 045, so 1080045, below the minimum. A missing update becomes 000, and a
	 * version with a single part yields just that part.
	 */
	public int getDecimalJreVersion(String version) {
		int versionNumber = 0;
		String mainVersion;
		String majorVersion = "";
		String minorVersion = "";
		String updateVersion = "";

		if (version == null) { // Return default value
			return versionNumber;
		}

		String[] mainMajorTab = version.split(VERSION_SEPARATOR);

		if (mainMajorTab == null) { // Return default value
			return versionNumber;
		}

		mainVersion = mainMajorTab[0];
		if (mainMajorTab.length > 1) {// Manage 10
			majorVersion = mainMajorTab[1];
			majorVersion = addZero(majorVersion, 10);
		}
		if (mainMajorTab.length > 2) {
			String[] minorUpdateTab = mainMajorTab[2].split(UPDATE_SEPARATOR);
			if (minorUpdateTab != null) {
				minorVersion = minorUpdateTab.length > 0 ? minorUpdateTab[0] : "0";
				updateVersion = minorUpdateTab.length > 1 ? minorUpdateTab[1] : "0";
				updateVersion = addZero(updateVersion, 100);// Manage 100
				updateVersion = addZero(updateVersion, 10);// Manage 10
			}
		}
		versionNumber = Integer.valueOf(mainVersion + majorVersion + minorVersion + updateVersion);
		return versionNumber;
	}

	public boolean hasJreValid(int version) {
		if (version >= MIN_JRE_VERSION && version < MAX_JRE_VERSION) {
			return true;
		}
		return false;
	}

	/**
	 * Prefixes one zero when the value is below max. It pads 5 to 05 with max 10, and to 005 when
	 * called with 100 and then 10. A non-numeric value throws NumberFormatException.
	 */
	public String addZero(String value, int max) {
		if (Integer.valueOf(value) < max) {
			return "0" + value;
		}
		return value;
	}
}
