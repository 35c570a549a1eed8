// Stand-in for the host upgrade tool's UpdateManager: runs the validator on the unpacked package in
// <serverHome>/Patch/tmp, then hands each of its data XMLs to the listener and prints the rows to apply.
// Usage: UpdateManager [-gui] <serverHome>
package com.adventnet.tools.update.installer;

import com.adventnet.persistence.migration.XmlChangeNotifyObject;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.adventnet.tools.update.XmlData;
import com.me.rmm.patchupdate.RMMPPMValidator;
import com.me.rmm.patchupdate.listener.RMMDOXMLChangeListener;

import java.io.File;
import java.util.Arrays;

import org.w3c.dom.Element;

public class UpdateManager {

	private static boolean gui;

	public static boolean isGUI() {
		return gui;
	}

	public static void main(String[] args) throws Exception {
		gui = args[0].equals("-gui");
		UpdateManagerUtil.homeDirectory = args[args.length - 1];
		File patchDir = new File(UpdateManagerUtil.homeDirectory, "Patch" + File.separator + "tmp");
		if (new RMMPPMValidator().allowPatchUpgrade(new XmlData(new File(patchDir, "genpatch.xml")))) {
			System.out.println("Patch package accepted");
			File[] dataXmls = new File(patchDir, "conf").listFiles((dir, name) -> name.endsWith(".xml"));
			Arrays.sort(dataXmls);
			RMMDOXMLChangeListener listener = new RMMDOXMLChangeListener();
			for (File dataXml : dataXmls) {
				XmlChangeNotifyObject notifyObject = new XmlChangeNotifyObject(dataXml);
				if (!listener.preInvoke(dataXml.getName(), notifyObject)) {
					System.out.println(dataXml.getName() + ": held back by the listener");
					continue;
				}
				System.out.println(dataXml.getName() + ":");
				for (Element row : notifyObject.getRows()) {
					StringBuilder line = new StringBuilder("  " + row.getTagName());
					for (int i = 0; i < row.getAttributes().getLength(); i++) {
						line.append(' ').append(row.getAttributes().item(i));
					}
					System.out.println(line);
				}
			}
		}
	}
}
