package com.briviza.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briviza.install.utils.ManageFile;
import com.briviza.ops.mcrif121.AbstractDataVerification;
import com.briviza.test.TestDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The GUI installer, under the X display that failsafe gives (an Xvfb started here when none runs), through each
 * panel in turn as a user goes: the JRE lands in the chosen folder and a HSQLDB database is created.
 */
public class InstallerGuiIT {

	/**
	 * Upper bound, in milliseconds, of each wait for the X socket, a panel, a dialog or the Next
	 * button.
	 */
	private static final long TIMEOUT = 60000;

	@Test
	public void guiInstallCreatesTheDatabase() throws Exception {
		File installPath = new File("target/it/gui").getAbsoluteFile();
		// Starts from an empty folder, so files of an earlier run cannot pass the final checks.
		ManageFile.deleteDirectory(installPath);
		installPath.mkdirs();
		// The X display must be there before the installer builds its first frame.
		startXvfb();
		File jre = fakeJre(new File("target/it/gui-jre"), "1.8.0_202");
		try {
			// The parent of the system loader as parent: the installer's classes come from the
			// built jar, not from the test classpath.
			URLClassLoader installer = new URLClassLoader(new URL[] { new File("target/pa-applications-installer.jar").toURI().toURL() },
					ClassLoader.getSystemClassLoader().getParent());
			// Called reflectively, since the class is only reachable through that loader.
			installer.loadClass("com.izforge.izpack.installer.Installer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);

			next(panel("PACheckedHelloPanel"));

			Container targetPanel = panel("PATargetPanel");
			setText(find(targetPanel, JTextField.class).get(0), installPath.getPath());
			next(targetPanel);

			// a folder without JRE and a JRE too old are refused, then the JRE is copied into the chosen install path
			Container jrePanel = panel("PAJrePanel");
			JTextField jrePath = find(jrePanel, JTextField.class).get(0);
			setText(jrePath, new File("target/it/no-jre").getAbsolutePath());
			next(jrePanel);
			assertEquals("Selected path does not contains any JRE", closeError());
			setText(jrePath, fakeJre(new File("target/it/gui-jre-144"), "1.8.0_144").getPath());
			next(jrePanel);
			assertEquals("Selected JRE is not a JRE 1.8.0 with an update higher than 151 (64 BIT)", closeError());
			setText(jrePath, jre.getPath());
			next(jrePanel);

			Container userInputPanel = panel("PAUserInputPanel");
			List<JTextField> fields = find(userInputPanel, JTextField.class);
			String url = fields.get(0).getText();
			// The URL field comes filled from the chosen install path.
			assertEquals("jdbc:hsqldb:file:" + installPath + "/data/padb;shutdown=true", url);
			setText(find(userInputPanel, JPasswordField.class).get(0), TestDatabase.PASSWORD);
			next(userInputPanel);

			next(panel("InstallPanel"));
			// Waiting for the last panel means the install has finished before the database is
			// read.
			panel("SimpleFinishPanel");

			assertEquals(Arrays.asList("7.7"), TestDatabase.HSQLDB.rows(url, "SELECT database_ver FROM data_version"));
			assertEquals(3, TestDatabase.HSQLDB.rows(url, "SELECT * FROM AIRCRAFT").size());
			Connection connection = TestDatabase.HSQLDB.connect(url);
			assertTrue(AbstractDataVerification.getInstance(connection).checkDatabaseCRCValue());
			connection.close();
			assertTrue(new File(installPath, "jre/bin/java.exe").isFile());
		} finally {
			// Disposed even when an assertion fails, so the installer's windows do not outlive the
			// test.
			for(Frame frame : Frame.getFrames()) {
				frame.dispose();
			}
		}
	}

	/** A JRE as PAJrePanel checks it: bin/java.exe printing its version. */
	private static File fakeJre(File dir, String version) throws Exception {
		// Named java.exe because that is the file the panel looks for; the script prints the
		// version on stderr, where java -version prints it.
		File java = new File(dir, "bin/java.exe");
		java.getParentFile().mkdirs();
		ManageFile.writeToFile(java, "#!/bin/sh\n"
				+ "echo 'java version \"" + version + "\"' >&2\n"
				+ "echo 'Java HotSpot(TM) 64-Bit Server VM (build 25.202-b08, mixed mode)' >&2\n");
		java.setExecutable(true);
		return dir.getAbsoluteFile();
	}

	private static void startXvfb() throws Exception {
		String display = System.getenv("DISPLAY");
		// DISPLAY must be set and of the form ":N": ":99" gives the socket /tmp/.X11-unix/X99.
		File socket = new File("/tmp/.X11-unix/X" + display.substring(1));
		// An X server already listening on that display is used as it is.
		if(socket.exists()) return;
		// it ends with its last client, this JVM: destroyed before, it would end the JVM's X connection, and the JVM
		new ProcessBuilder("Xvfb", display, "-screen", "0", "1024x768x24", "-terminate").redirectErrorStream(true)
				.redirectOutput(new File("target/it/xvfb.log")).start();
		// On timeout the test goes on, and the first panel wait reports the failure.
		for(long end = System.currentTimeMillis() + TIMEOUT; !socket.exists() && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
		}
	}

	/** The panel of that class once it shows. */
	private static Container panel(final String simpleName) throws Exception {
		for(long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(200)) {
			for(Frame frame : Frame.getFrames()) {
				for(Container panel : find(frame, Container.class)) {
					// isShowing skips panels that are built but not current, so the wait lasts
					// until the installer reaches that one.
					if(panel.isShowing() && panel.getClass().getSimpleName().equals(simpleName)) return panel;
				}
			}
		}
		throw new AssertionError(simpleName + " not shown");
	}

	/** The message of the error dialog once it shows; its button is clicked. */
	private static Object closeError() throws Exception {
		for(long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(200)) {
			for(Window window : Window.getWindows()) {
				List<JOptionPane> panes = find(window, JOptionPane.class);
				if(window.isShowing() && !panes.isEmpty()) {
					// The pane's first button closes it; the click is queued, and the message is
					// still read from the pane afterwards.
					click(find(panes.get(0), AbstractButton.class).get(0));
					return panes.get(0).getMessage();
				}
			}
		}
		throw new AssertionError("no error shown");
	}

	/** Clicks the frame's Next button once it is enabled. */
	private static void next(Container panel) throws Exception {
		for(long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(200)) {
			for(AbstractButton button : find(SwingUtilities.getWindowAncestor(panel), AbstractButton.class)) {
				// Waits until the button is enabled, because a click on a disabled button does
				// nothing.
				if("Next".equals(button.getText()) && button.isEnabled()) {
					click(button);
					return;
				}
			}
		}
		throw new AssertionError("Next not enabled");
	}

	/** Clicks the button on the event thread, not waiting: a click may open a modal dialog. */
	private static void click(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	private static void setText(final JTextField field, final String text) throws Exception {
		// invokeAndWait: the text is in the field before the next step submits it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	/**
	 * Depth-first, so index 0 is the first match in component order; a match that is itself a
	 * Container is searched too.
	 */
	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for(Component component : container.getComponents()) {
			if(type.isInstance(component)) found.add(type.cast(component));
			if(component instanceof Container) found.addAll(find((Container) component, type));
		}
		return found;
	}
}
