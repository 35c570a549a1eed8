// Stand-in for the host's GeneralPropertiesLoader: the general properties, <server.home>/conf/general_properties.conf.
package com.me.devicemanagement.onpremise.properties.util;

import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.util.Properties;

public class GeneralPropertiesLoader {

	private static final GeneralPropertiesLoader INSTANCE = new GeneralPropertiesLoader();

	public static GeneralPropertiesLoader getInstance() {
		return INSTANCE;
	}

	public Properties getProperties() {
		return StartupUtil.getProperties(System.getProperty("server.home") + File.separator + "conf" + File.separator + "general_properties.conf");
	}
}
