package com.briviza.install.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briviza.install.utils.ManageFile;
import com.briviza.ops.pa.common.pa.utils.encryptor.PAEncryptorImpl;
import com.briviza.test.TestDatabase;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The listener after the packs, on an install folder and an HSQLDB database of the test's own.
 */
public class PopulateDBInstallerListenerTest {

	/** A create script that fails is not hidden by the populate script that runs after it. */
	@Test
	public void failedCreateScriptFailsTheManagement() throws Exception {
		File installPath = new File("target/listener").getAbsoluteFile();
		ManageFile.deleteDirectory(installPath);
		// copyDirectory takes the destination first: the shipped HSQLDB scripts go where the
		// listener reads them, under the install path.
		ManageFile.copyDirectory(installPath + "/database/hsqldb", TestDatabase.HSQLDB.scripts().getPath());
		// the last statement of the create script fails, after the tables are created
		File create = new File(installPath, "database/hsqldb/scripts/create.sql");
		// AIRCRAFT already exists by then, so this appended statement is the one that fails.
		ManageFile.writeToFile(create, ManageFile.readFromFile(create.getPath()) + "CREATE TABLE AIRCRAFT (ID INTEGER);\n");

		AutomatedInstallData idata = new AutomatedInstallData();
		idata.setInstallPath(installPath.getPath());
		// Nothing exists at that URL; the first connection creates the database.
		idata.setVariable("databaseName", TestDatabase.HSQLDB.dropDatabase("pa_listener"));
		idata.setVariable("DbName", "pa_listener");
		idata.setVariable("user", TestDatabase.HSQLDB.user);
		// Kept encrypted, as the panel leaves it.
		idata.setVariable("pwd", PAEncryptorImpl.getInstance().encrypt(TestDatabase.PASSWORD));
		// Set as they would stand after the panel's connection test.
		idata.setAttribute("CONNECTION_OK", "true");
		idata.setAttribute("populateDB", "true");

		final List<String> errors = new ArrayList<String>();
		// Only emitError is recorded; every call returns null, so a handler method with a
		// primitive result would throw if called.
		AbstractUIProgressHandler handler = (AbstractUIProgressHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { AbstractUIProgressHandler.class }, (proxy, method, args) -> {
					// args[1] is the message; args[0] is the title.
					if(method.getName().equals("emitError")) errors.add((String) args[1]);
					return null;
				});
		PopulateDBInstallerListener listener = new PopulateDBInstallerListener();
		listener.beforePacks(idata, 1, handler);
		listener.afterPacks(idata, handler);

		// Exactly one error: the populate step must neither add its own nor replace the create
		// failure.
		assertEquals(errors.toString(), 1, errors.size());
		assertTrue(errors.get(0), errors.get(0).startsWith("The database management process has failed."));
	}
}
