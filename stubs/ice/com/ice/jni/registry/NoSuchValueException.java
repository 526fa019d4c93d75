/*
 * STAND-IN for the ICE JNI Registry exception raised for a missing value (see Registry).
 */
package com.ice.jni.registry;

public class NoSuchValueException extends RegistryException {

	private static final long serialVersionUID = 1L;

	public NoSuchValueException(String message) {
		super(message);
	}
}
