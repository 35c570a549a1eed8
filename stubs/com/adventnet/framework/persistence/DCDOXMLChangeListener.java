// Stand-in for the host's DCDOXMLChangeListener: the default listener, which lets every data XML be applied as it is.
package com.adventnet.framework.persistence;

import com.adventnet.persistence.migration.XmlChangeNotifyObject;

public class DCDOXMLChangeListener {

	public boolean preInvoke(String xmlFileName, XmlChangeNotifyObject notifyObject) throws Exception {
		return true;
	}
}
