// Stand-in for the host upgrade tool's FeatureCompInfo: a product a package is compatible with, and its versions.
package com.adventnet.tools.update;

public class FeatureCompInfo {

	private final String productName;
	private final Object[] prdVersionInfo;

	public FeatureCompInfo(String productName, Object[] prdVersionInfo) {
		this.productName = productName;
		this.prdVersionInfo = prdVersionInfo;
	}

	public String getProductName() {
		return productName;
	}

	/** The compatible versions, each a FeaturePrdVersionInfo. */
	public Object[] getPrdVersionInfo() {
		return prdVersionInfo;
	}
}
