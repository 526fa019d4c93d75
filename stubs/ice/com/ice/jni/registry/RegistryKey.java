/*
 * STAND-IN for the ICE JNI Registry key (see Registry): a key without values.
 */
package com.ice.jni.registry;

public class RegistryKey {

	private final String name;

	public RegistryKey(String name) {
		this.name = name;
	}

	public String getStringValue(String valueName) throws NoSuchValueException, RegistryException {
		throw new NoSuchValueException(name + "\\" + valueName);
	}

	public void closeKey() throws RegistryException {
	}
}
