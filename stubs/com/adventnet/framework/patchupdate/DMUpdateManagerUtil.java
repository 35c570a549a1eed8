// Stand-in for the host upgrade tool's DMUpdateManagerUtil: moves rows of a data XML off clashing primary keys.
package com.adventnet.framework.patchupdate;

import com.adventnet.persistence.migration.XmlChangeNotifyObject;

import org.w3c.dom.Element;

public class DMUpdateManagerUtil {

	private static final DMUpdateManagerUtil INSTANCE = new DMUpdateManagerUtil();

	public static DMUpdateManagerUtil getInstance() {
		return INSTANCE;
	}

	/** In the table's rows, a column value equal to oldValues[i] becomes newValues[i]. */
	public void preHandlePKConflict(XmlChangeNotifyObject notifyObject, String table, String column, String[] oldValues, String[] newValues) {
		for (Element row : notifyObject.getRows()) {
			if (row.getTagName().equals(table)) {
				for (int i = 0; i < oldValues.length; i++) {
					if (oldValues[i].equals(row.getAttribute(column))) {
						row.setAttribute(column, newValues[i]);
						break;
					}
				}
			}
		}
	}
}
