/*
 * STAND-IN for java.util.jar.Pack200, removed from the JDK in Java 14: IzPack 4.3.5's compiler always creates
 * a packer (newPacker, then properties()) and packs only the jars marked for pack200, which this installer
 * does not mark. Members called by the compiler only; compiled with --patch-module java.base by the
 * installer build and given to the compiler run, never shipped.
 */
package java.util.jar;

import java.io.IOException;
import java.io.OutputStream;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class Pack200 {

	private Pack200() {
	}

	public static Packer newPacker() {
		return new Packer() {
			private final SortedMap<String, String> properties = new TreeMap<String, String>();

			public SortedMap<String, String> properties() {
				return properties;
			}

			// Always throws, unlike the JDK Packer, which writes the packed jar.
			public void pack(JarFile in, OutputStream out) throws IOException {
				throw new IOException("Pack200 is not available on this JDK: " + in.getName() + " cannot be packed");
			}
		};
	}

	public interface Packer {
		SortedMap<String, String> properties();

		void pack(JarFile in, OutputStream out) throws IOException;
	}
}
