package com.me.rmm.patchupdate;

import com.me.devicemanagement.onpremise.properties.util.GeneralPropertiesLoader;

public class RMMPPMUpdateUtil {

	/** The product's web address, from the general properties that also give the display name. */
	public static String getProductLink() {
		return GeneralPropertiesLoader.getInstance().getProperties().getProperty("productlink");
	}
}
