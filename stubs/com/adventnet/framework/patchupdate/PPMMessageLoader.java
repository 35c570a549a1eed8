// Stand-in for the host upgrade tool's PPMMessageLoader: message texts from ppm_messages.properties on the class path.
package com.adventnet.framework.patchupdate;

import com.me.devicemanagement.onpremise.properties.util.GeneralPropertiesLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.Properties;

public class PPMMessageLoader {

	private static final PPMMessageLoader INSTANCE = new PPMMessageLoader();

	private final Properties messages = new Properties();

	private PPMMessageLoader() {
		try (InputStream in = PPMMessageLoader.class.getResourceAsStream("/ppm_messages.properties")) {
			messages.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static PPMMessageLoader getInstance() {
		return INSTANCE;
	}

	public String getValue(String key) {
		return messages.getProperty(key);
	}

	public String getValue(String key, Object[] args) {
		return MessageFormat.format(getValue(key), args);
	}

	public String getValueFromGenProps(String key) {
		return GeneralPropertiesLoader.getInstance().getProperties().getProperty(key);
	}
}
