// Stand-in for the host's StartupUtil: loads a properties file.
package com.me.devicemanagement.onpremise.start;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class StartupUtil {

	/** The file's properties; none when the file does not exist. */
	public static Properties getProperties(String file) {
		Properties props = new Properties();
		if (new File(file).exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return props;
	}
}
