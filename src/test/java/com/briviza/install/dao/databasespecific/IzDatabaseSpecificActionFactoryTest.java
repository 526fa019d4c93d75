package com.briviza.install.dao.databasespecific;

import static org.junit.Assert.assertTrue;

import com.izforge.izpack.installer.AutomatedInstallData;

import org.junit.Test;

public class IzDatabaseSpecificActionFactoryTest {

	/** getDBType names a Sybase URL "Sybase": the install gets the ASA query selector. */
	@Test
	public void sybaseInstallGetsTheASAQuerySelector() throws Exception {
		AutomatedInstallData idata = new AutomatedInstallData();
		// Only the URL is set, and the selector is chosen from it.
		idata.setVariable("databaseName", "jdbc:sybase:Tds:127.0.0.1:2638?ServiceName=padb");
		assertTrue(IzDatabaseSpecificActionFactory.getQuerySelector(idata) instanceof IzASASpecificActions);
	}
}
