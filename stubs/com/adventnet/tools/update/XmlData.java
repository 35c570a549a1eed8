// Stand-in for the host upgrade tool's XmlData: the descriptor of an unpacked package, Patch/tmp/genpatch.xml.
// <genpatch productName=".." productVersion=".."><compatibility productName=".."><version>..</version></compatibility></genpatch>
package com.adventnet.tools.update;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlData {

	private final String productName;
	private final String productVersion;
	private final ArrayList<FeatureCompInfo> featureCompatibility = new ArrayList<>();

	public XmlData(File genpatchXml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(genpatchXml).getDocumentElement();
		productName = attribute(root, "productName");
		productVersion = attribute(root, "productVersion");
		NodeList products = root.getElementsByTagName("compatibility");
		for (int i = 0; i < products.getLength(); i++) {
			Element product = (Element) products.item(i);
			NodeList versions = product.getElementsByTagName("version");
			Object[] versionInfos = new Object[versions.getLength()];
			for (int j = 0; j < versionInfos.length; j++) {
				versionInfos[j] = new FeaturePrdVersionInfo(versions.item(j).getTextContent().trim());
			}
			featureCompatibility.add(new FeatureCompInfo(attribute(product, "productName"), versionInfos));
		}
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public ArrayList<FeatureCompInfo> getFeatureCompatibility() {
		return featureCompatibility;
	}
}
