/*
 * Base class for this package's checked exceptions. A static initializer loads two message
 * templates from res/strings.properties, found relative to where the class was loaded, and
 * subclasses fill the templates' {n} placeholders through customize inside getMessage. If the file
 * cannot be opened or read, or a key is missing, both templates become empty strings, so messages
 * are then empty and the class still loads.
 */
package com.briviza.ops.mcrif121;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

public abstract class MCRIF121Exception extends Exception {
	
	private static final long serialVersionUID = 6074051905465015934L;
	
	protected static final String MISSING_CHECKSUM_COLUMN_MESSAGE;
	protected static final String MISSING_PRIMARY_KEY_COLUMNS_MESSAGE;
	
	static {
		// INITIALIZES THE LOCATION URL OF THE FILE WITH ALL LANGUAGE STRINGS.
		
		String mcrif121Package = MCRIF121Exception.class.getPackage().getName().replace(".", "/");
		URL classUrl = MCRIF121Exception.class.getResource("MCRIF121Exception.class");
		String protocol = classUrl.getProtocol();
		String url = classUrl.toString();
		url = url.substring(0, url.lastIndexOf("/"));
		// Trims the URL to the class-path root:
		// file:/base/classes/com/briviza/ops/mcrif121/MCRIF121Exception.class becomes
		// file:/base/classes, and jar:file:/base/x.jar!/com/... becomes jar:file:/base/x.jar!. The
		// non-jar case then drops one more segment, giving file:/base/res/strings.properties
		// against jar:file:/base/x.jar!/res/strings.properties.
		url = url.substring(0, url.lastIndexOf(mcrif121Package) - 1);
		if(!protocol.equalsIgnoreCase("jar")) url = url.substring(0, url.lastIndexOf('/'));
		url += "/res/strings.properties";
		
		// GETS THE PROPERTY BUNDLE FROM THE PROPERTY FILE.
		
		PropertyResourceBundle config = null;
		try {
			URL u = new URL(url);
			InputStream stringsStream = u.openStream();
			config = new PropertyResourceBundle(stringsStream);
			stringsStream.close();
		} catch(MalformedURLException murle) {
		} catch(IOException ioe) {
		}
		
		// INITIALISES THE STATIC MESSAGES WITH THE CORRECT LANGUAGE.
		
		String missingChecksumColumnMessage = "";
		String missingPrimaryKeyColumnsMessage = "";
		if(config != null) {
			try {
				missingChecksumColumnMessage = config.getString("MISSING_CHECKSUM_COLUMN_MESSAGE");
				missingPrimaryKeyColumnsMessage = config.getString("MISSING_PRIMARY_KEY_COLUMNS_MESSAGE");
			} catch(MissingResourceException mre) {
				missingChecksumColumnMessage = "";
				missingPrimaryKeyColumnsMessage = "";
			}
		}
		
		// SETS THE STATIC MESSAGES WITH THE CORRECT LANGUAGE OR EMPTY STRINGS IF THERE WAS AN ERROR.
		
		MISSING_CHECKSUM_COLUMN_MESSAGE = missingChecksumColumnMessage;
		MISSING_PRIMARY_KEY_COLUMNS_MESSAGE = missingPrimaryKeyColumnsMessage;
	}
	
	protected MCRIF121Exception(Throwable cause) {
		super(cause);
	}
	
	protected static String customize(String initialMessage, String... parameters) {
		if(parameters == null) {
			return initialMessage;
		} else {
			// Splitting on either brace turns "Table {1} has no {2}" into "Table ", "1", " has no
			// ", "2". Parts that parse as a 1-based index within parameters are replaced, and all
			// braces vanish; a null parameters array returns the template untouched.
			String[] customizationParts = initialMessage.split("[{}]");
			for(int pos = 0; pos < customizationParts.length; pos++) {
				try {
					int paramPos = Integer.parseInt(customizationParts[pos]) - 1;
					if(parameters.length > paramPos) customizationParts[pos] = parameters[paramPos];
				} catch(NumberFormatException nfe) {}
			}
			String extendedMessage = "";
			for(int pos = 0; pos < customizationParts.length; pos++) extendedMessage += customizationParts[pos];
			return extendedMessage;
		}
	}
}
