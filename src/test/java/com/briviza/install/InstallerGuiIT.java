package com.briviza.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briviza.install.utils.ManageFile;
import com.briviza.ops.mcrif121.AbstractDataVerification;
import com.briviza.test.TestDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The GUI installer, under the X display that failsafe gives (an Xvfb started here when none runs), through each
 * panel in turn as a user goes: a HSQLDB database is created.
 */
public class InstallerGuiIT {

	private static final long TIMEOUT = 60000;

	@Test
	public void guiInstallCreatesTheDatabase() throws Exception {
		File installPath = new File("target/it/gui").getAbsoluteFile();
		ManageFile.deleteDirectory(installPath);
		installPath.mkdirs();
		startXvfb();
		File jre = fakeJre(new File("target/it/gui-jre"));
		File defaultPath = null;
		boolean defaultPathExisted = true;
		try {
			URLClassLoader installer = new URLClassLoader(new URL[] { new File("target/pa-applications-installer.jar").toURI().toURL() },
					ClassLoader.getSystemClassLoader().getParent());
			installer.loadClass("com.izforge.izpack.installer.Installer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);

			next(panel("PACheckedHelloPanel"));

			// the JRE is copied into the install path known then, the default one
			Container jrePanel = panel("PAJrePanel");
			defaultPath = new File(find(jrePanel, JTextField.class).get(0).getText());
			defaultPathExisted = defaultPath.exists();
			setText(find(jrePanel, JTextField.class).get(0), jre.getPath());
			next(jrePanel);

			Container targetPanel = panel("PATargetPanel");
			setText(find(targetPanel, JTextField.class).get(0), installPath.getPath());
			next(targetPanel);

			Container userInputPanel = panel("PAUserInputPanel");
			List<JTextField> fields = find(userInputPanel, JTextField.class);
			String url = fields.get(0).getText();
			assertEquals("jdbc:hsqldb:file:" + installPath + "/data/padb;shutdown=true", url);
			setText(find(userInputPanel, JPasswordField.class).get(0), TestDatabase.PASSWORD);
			next(userInputPanel);

			next(panel("InstallPanel"));
			panel("SimpleFinishPanel");

			assertEquals(Arrays.asList("7.7"), TestDatabase.HSQLDB.rows(url, "SELECT database_ver FROM data_version"));
			assertEquals(3, TestDatabase.HSQLDB.rows(url, "SELECT * FROM AIRCRAFT").size());
			Connection connection = TestDatabase.HSQLDB.connect(url);
			assertTrue(AbstractDataVerification.getInstance(connection).checkDatabaseCRCValue());
			connection.close();
		} finally {
			for(Frame frame : Frame.getFrames()) {
				frame.dispose();
			}
			if(defaultPath != null) {
				ManageFile.deleteDirectory(defaultPathExisted ? new File(defaultPath, "jre") : defaultPath);
			}
		}
	}

	/** A JRE 1.8 as PAJrePanel checks it: bin/java.exe printing its version. */
	private static File fakeJre(File dir) throws Exception {
		File java = new File(dir, "bin/java.exe");
		java.getParentFile().mkdirs();
		ManageFile.writeToFile(java, "#!/bin/sh\n"
				+ "echo 'java version \"1.8.0_202\"' >&2\n"
				+ "echo 'Java HotSpot(TM) 64-Bit Server VM (build 25.202-b08, mixed mode)' >&2\n");
		java.setExecutable(true);
		return dir.getAbsoluteFile();
	}

	private static void startXvfb() throws Exception {
		String display = System.getenv("DISPLAY");
		File socket = new File("/tmp/.X11-unix/X" + display.substring(1));
		if(socket.exists()) return;
		// it ends with its last client, this JVM: destroyed before, it would end the JVM's X connection, and the JVM
		new ProcessBuilder("Xvfb", display, "-screen", "0", "1024x768x24", "-terminate").redirectErrorStream(true)
				.redirectOutput(new File("target/it/xvfb.log")).start();
		for(long end = System.currentTimeMillis() + TIMEOUT; !socket.exists() && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
		}
	}

	/** The panel of that class once it shows. */
	private static Container panel(final String simpleName) throws Exception {
		for(long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(200)) {
			for(Frame frame : Frame.getFrames()) {
				for(Container panel : find(frame, Container.class)) {
					if(panel.isShowing() && panel.getClass().getSimpleName().equals(simpleName)) return panel;
				}
			}
		}
		throw new AssertionError(simpleName + " not shown");
	}

	/** Clicks the frame's Next button once it is enabled. */
	private static void next(Container panel) throws Exception {
		for(long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(200)) {
			for(final AbstractButton button : find(SwingUtilities.getWindowAncestor(panel), AbstractButton.class)) {
				if("Next".equals(button.getText()) && button.isEnabled()) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							button.doClick();
						}
					});
					return;
				}
			}
		}
		throw new AssertionError("Next not enabled");
	}

	private static void setText(final JTextField field, final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for(Component component : container.getComponents()) {
			if(type.isInstance(component)) found.add(type.cast(component));
			if(component instanceof Container) found.addAll(find((Container) component, type));
		}
		return found;
	}
}
