/*
 * STAND-IN for the ICE JNI Registry exception (see Registry).
 */
package com.ice.jni.registry;

public class RegistryException extends Exception {

	private static final long serialVersionUID = 1L;

	public RegistryException(String message) {
		super(message);
	}
}
