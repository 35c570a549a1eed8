// Stand-in for the host upgrade tool's PatchValidator: the plug-in type that may refuse a patch package.
package com.adventnet.tools.update.installer;

import com.adventnet.tools.update.XmlData;

public interface PatchValidator {

	boolean allowPatchUpgrade(XmlData genpatchData);
}
