/*
 * Saves the current values of a fixed list of installer variables as a userInput XML tree, built
 * with IzPack's XML element classes, in installPath/utils/backupUserInput.xml, and reopens that
 * file for reading. Both backup methods store the given install data in the static idata, which
 * getXMLContents and createField then read, so one of them must run before getXMLContents is
 * called on its own. getXMLContents builds userInput, then one panel with order "0", then one
 * field per variable. createField turns each value into the spec form its field type expects.
 */
package com.briviza.install.utils;

import com.izforge.izpack.adaptator.IXMLElement;
import com.izforge.izpack.adaptator.impl.XMLElementImpl;
import com.izforge.izpack.adaptator.impl.XMLWriter;
import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ManageXMLFile {
	
	
	private static final String BACKUP_DIR_NAME = "utils";
	private static final String BACKUP_FILE_NAME = "backupUserInput.xml";

	private static final String DB_NAME = "DB_NAME";
	private static final String FOLDER_DB = "FOLDER_DB";
	private static final String HOST = "host";
	private static final String DRIVER_ORA = "DRIVER_ORA_NAME";
	private static final String PORT = "port";
	private static final String DATABASE_NAME = "DbName";
	private static final String USER = "user";
	private static final String PWD = "pwd";
	private static final String POPULATE_DB = "populateDB";
	private static final String PACKAGE_PATH = "PACKAGE_PATH";
	private static final String LSBM_PATH = "LSBM_PATH";
	private static final String LSBM_SIGN_MODE = "LSBM_SIGN_MODE";
	private static final String CERTIFICATE_PATH = "CERTIFICATE_PATH";
	
	public static final String HEAD_XML = "<?xml version=\"1.0\" encoding=\"iso-8859-1\" standalone=\"yes\" ?>";
	private static final String MAIN_NODE = "userInput";
	private static final String NODE_ID = "panel"; 
	private static final String INSTANCE_IDENTIFIER = "order"; 
	private static final String FIELD_NODE_ID = "field";
	
	private static final String TYPE = "type";
	private static final String VARIABLE = "variable";
	
	private static final String TEXT_FIELD = "text";
	private static final String COMBO_FIELD = "combo";
	private static final String CHECK_FIELD = "check";
	private static final String SEARCH_FIELD = "search";
	private static final String DIRECTORY_FIELD = "DIRECTORY";
	
	private static final String SET ="set";
	private static final String OS ="os"; 
	private static final String VALUE = "value";
	private static final String SPEC = "spec";
	private static final String CHOICE = "choice";
	
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	private static final String ON = "on";
	private static final String OFF = "off";
	
	/**
	 * Shared by every call: holds the install data last passed to either backup method and stays
	 * null until one of them runs.
	 */
	private static AutomatedInstallData idata;
	
	
	
	/**
	 * Returns an open stream on the backup file, or null when the file is missing or cannot be
	 * opened; the caller owns the stream and has to close it.
	 */
	public static InputStream getBackupUserInput(AutomatedInstallData installdata)
	{
		InputStream input = null;
		idata = installdata;
		
		String path = idata.getInstallPath() + File.separator + BACKUP_DIR_NAME + File.separator + BACKUP_FILE_NAME;
		
		File backupUserInput = new File(path);
		
		if (backupUserInput.exists())
		{	
			try {
				input = new FileInputStream(backupUserInput);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return input;  	    
	}
	
	
	public static boolean setBackupUserInput(AutomatedInstallData installdata)
	{
		idata = installdata;
		
		boolean result = false;
		String path = idata.getInstallPath() + File.separator + BACKUP_DIR_NAME + File.separator + BACKUP_FILE_NAME;

		File backupUserInput = new File(path);

		try {
			
			// createNewFile throws when the utils directory is missing, which ends in a false
			// result. An existing file is kept and then truncated by FileOutputStream, so each
			// call replaces the previous backup.
			backupUserInput.createNewFile();
			
			if (backupUserInput.exists())
			{	
				IXMLElement XMLcontents = getXMLContents();
				
				OutputStream outPutBackUpFile  = new FileOutputStream(backupUserInput);
				XMLWriter xmlwriter = new XMLWriter(outPutBackUpFile);

				xmlwriter.write(XMLcontents);
				outPutBackUpFile.close();
				 // True only once the tree was written and the stream closed without an
				 // IOException.
				 result = true;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		

        return result; 
	}

	
	
	public static IXMLElement getXMLContents()
	{ 
		
		// Field children appear under the panel in the order of the calls below, one per variable,
		// each with a type and a variable attribute.
		IXMLElement tree = new XMLElementImpl(MAIN_NODE);
		
		IXMLElement panel = new XMLElementImpl(NODE_ID, tree);
		panel.setAttribute(INSTANCE_IDENTIFIER, "0");
		
		IXMLElement field = createField(COMBO_FIELD, DB_NAME, panel);
		panel.addChild(field);
		
		field = createField(DIRECTORY_FIELD, FOLDER_DB, panel );
		panel.addChild(field);
		
		field = createField(TEXT_FIELD, HOST, panel);
		panel.addChild(field);
		
		field = createField(COMBO_FIELD, DRIVER_ORA, panel);
		panel.addChild(field);
		
		field = createField(TEXT_FIELD, PORT, panel);
		panel.addChild(field);
		
		field = createField(TEXT_FIELD, DATABASE_NAME, panel);
		panel.addChild(field);
		
		field = createField(TEXT_FIELD, USER, panel);
		panel.addChild(field);
		
		field = createField(TEXT_FIELD, PWD, panel);
		panel.addChild(field);
		
		field = createField(CHECK_FIELD, POPULATE_DB, panel);
		panel.addChild(field);

		field = createField(TEXT_FIELD, PACKAGE_PATH, panel);
		panel.addChild(field);

		field = createField(SEARCH_FIELD, LSBM_PATH, panel);
		panel.addChild(field);

		field = createField(COMBO_FIELD, LSBM_SIGN_MODE, panel);
		panel.addChild(field);

		field = createField(SEARCH_FIELD, CERTIFICATE_PATH, panel);
		panel.addChild(field);

		tree.addChild(panel);
 

		return tree;
 	}


	private static IXMLElement createField(String type, String variableName, IXMLElement parent)
	{ 
		 // An unset variable is saved as an empty string instead of being left out.
		 String valueSaved = idata.getVariable(variableName);

		 if (valueSaved == null)
		 {
			 valueSaved =""; 
		 }
		
		IXMLElement field = new XMLElementImpl(FIELD_NODE_ID, parent);
		field.setAttribute(TYPE, type);
		field.setAttribute(VARIABLE, variableName);
		
		XMLElementImpl spec = new XMLElementImpl (SPEC,field);
		
		// types are compared by reference; callers always pass the constants above
		if ((type == TEXT_FIELD) || (type == DIRECTORY_FIELD))
		{	
			// Text and directory fields keep the value verbatim: host set to "localhost" gives a
			// spec with set="localhost".
			spec.setAttribute(SET, valueSaved);
   		}
		else if(type == CHECK_FIELD)
		{
			// Check fields map "on" to set="true" and "off" to set="false"; any other value, an
			// empty one included, leaves the spec without a set attribute.
			if (valueSaved.equals(ON))
			{
				spec.setAttribute(SET, TRUE);
			}
			else if (valueSaved.equals(OFF))
			{
				spec.setAttribute(SET, FALSE);
			}
		}
		else if(type == COMBO_FIELD)
		{
			// Combo fields hold the value in a single choice child marked set="true" instead of in
			// a spec attribute.
			IXMLElement choice = new XMLElementImpl(CHOICE,spec);
			choice.setAttribute(VALUE, valueSaved);
			choice.setAttribute(SET, TRUE);
			spec.addChild(choice);
		}
		else if(type == SEARCH_FIELD)
		{
			// Search fields also use one choice, tagged with os="windows" and with no set
			// attribute.
			IXMLElement choice = new XMLElementImpl(CHOICE,spec);
			choice.setAttribute(VALUE, valueSaved);
			choice.setAttribute(OS, "windows");
			spec.addChild(choice);
		} 
		
		
		field.addChild(spec);
		
		return field; 	 
		
	}
	

}
