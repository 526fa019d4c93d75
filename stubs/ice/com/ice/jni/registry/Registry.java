/*
 * STAND-IN for the ICE JNI Registry (com.ice.jni.registry), a Windows-only native library that no
 * registry serves. It holds only the members PAInstallerListener calls and has no registry behind it:
 * every key is absent. It is compiled for the build and not packed into the product jar.
 */
package com.ice.jni.registry;

public class Registry {

	/** The HKEY_LOCAL_MACHINE root key. */
	public static final RegistryKey HKEY_LOCAL_MACHINE = new RegistryKey("HKEY_LOCAL_MACHINE");

	/**
	 * Opens a subkey of a root key.
	 *
	 * @return the key, or null when it does not exist (always, in this stand-in)
	 */
	public static RegistryKey openSubkey(RegistryKey topKey, String keyName, int access) {
		return null;
	}
}
