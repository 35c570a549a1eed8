// Stand-in for the host upgrade tool's FeaturePrdVersionInfo: one product version a package is compatible with.
package com.adventnet.tools.update;

public class FeaturePrdVersionInfo {

	private final String productVersion;

	public FeaturePrdVersionInfo(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getProductVersion() {
		return productVersion;
	}
}
