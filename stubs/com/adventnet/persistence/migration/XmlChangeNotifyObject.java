// Stand-in for the host's XmlChangeNotifyObject: the rows of one data XML about to be applied, each row an element
// named after its table with its columns as attributes.
package com.adventnet.persistence.migration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlChangeNotifyObject {

	private final List<Element> rows = new ArrayList<>();

	public XmlChangeNotifyObject(File dataXml) throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataXml).getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				rows.add((Element) nodes.item(i));
			}
		}
	}

	public List<Element> getRows() {
		return rows;
	}
}
