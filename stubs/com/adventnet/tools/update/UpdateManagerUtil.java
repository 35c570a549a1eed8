// Stand-in for the host upgrade tool's UpdateManagerUtil: the server home the tool runs for, and the dialogs' parent.
package com.adventnet.tools.update;

import java.awt.Component;

public class UpdateManagerUtil {

	/** Set by UpdateManager from its arguments. */
	public static String homeDirectory;

	public static String getHomeDirectory() {
		return homeDirectory;
	}

	/** The stand-in has no window of its own, so dialogs have no parent. */
	public static Component getParent() {
		return null;
	}
}
