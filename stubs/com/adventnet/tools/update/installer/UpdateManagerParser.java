// Stand-in for the host upgrade tool's UpdateManagerParser: conf/update_conf.xml, a java.util.Properties XML file.
package com.adventnet.tools.update.installer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class UpdateManagerParser {

	private final Properties generalProps = new Properties();

	public UpdateManagerParser(String updateConfFile) {
		try (InputStream in = new FileInputStream(updateConfFile)) {
			generalProps.loadFromXML(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Properties getGeneralProps() {
		return generalProps;
	}
}
