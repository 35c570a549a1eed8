// Stand-in for the host upgrade tool's PPMUpdateUtil: product.conf, properties files, the tracking history and HTML panes.
package com.adventnet.framework.patchupdate;

import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.swing.JEditorPane;

public class PPMUpdateUtil {

	/** A key of the installed server's <server.home>/conf/product.conf. */
	public static String getProductProperty(String key) {
		return readProperties(System.getProperty("server.home") + File.separator + "conf" + File.separator + "product.conf").getProperty(key);
	}

	public static Properties readProperties(String file) {
		return StartupUtil.getProperties(file);
	}

	/** Adds the keys to the file, keeping its others. */
	public static void storeProperties(Properties props, String file, String comment) {
		Properties all = readProperties(file);
		all.putAll(props);
		new File(file).getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			all.store(out, comment);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Where the server is installed: the host asks the operating system, the stand-in reads server.location. */
	public static String getServerLocation(String serverHome) {
		return System.getProperty("server.location");
	}

	public static void addToTrackingHistory(int status, String errorCode) {
		Properties history = new Properties();
		history.setProperty("Upgrade_Status", String.valueOf(status));
		history.setProperty("Upgrade_Error_Code", errorCode);
		storeProperties(history, System.getProperty("server.home") + File.separator + "logs" + File.separator + "ppm-history.props", null);
	}

	public static JEditorPane getEditorPaneForHTML(String html) {
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		return pane;
	}

	/** The host's licensing is not rebuilt: the stand-in writes nothing. */
	public static void loadLicenseDetailsToJSONFile(String licenseFile) {
	}
}
