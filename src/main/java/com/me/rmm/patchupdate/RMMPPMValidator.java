/*
 * Checks a patch package before the update manager applies it, and stops the process when the
 * patch does not fit the installed server. allowPatchUpgrade gathers the installed product name
 * and version from conf/update_conf.xml, the patch's name and version from the genpatch XML data,
 * and build numbers from the installed product and from the patch's Patch/tmp/product.conf. It
 * then runs its checks in order: install location, product name, product version, then build
 * number. The server.home system property is set first and read back by the later steps. Each
 * rejection goes through ShowCustomPatchValidatorWarningMessage, which ends the JVM, so a run that
 * returns has passed every check that applied.
 */
package com.me.rmm.patchupdate;

import com.adventnet.framework.patchupdate.PPMMessageLoader;
import com.adventnet.framework.patchupdate.PPMUpdateUtil;
import com.adventnet.tools.update.FeatureCompInfo;
import com.adventnet.tools.update.FeaturePrdVersionInfo;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.adventnet.tools.update.XmlData;
import com.adventnet.tools.update.installer.PatchValidator;
import com.adventnet.tools.update.installer.UpdateManager;
import com.adventnet.tools.update.installer.UpdateManagerParser;
import com.me.devicemanagement.onpremise.properties.util.GeneralPropertiesLoader;
import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

/**
 * Implements the installer's PatchValidator hook; its single public method decides whether the
 * patch may proceed, and the private helpers do the location check, the warning output and the
 * compatibility lookups.
 */
public class RMMPPMValidator implements PatchValidator {

	
	private Logger logger = Logger.getLogger(RMMPPMValidator.class.getName());

	
	/**
	 * A rejection never reaches the caller as false: each warning call exits the JVM first, so the
	 * method either returns true or ends the process.
	 */
	public boolean allowPatchUpgrade(XmlData genpatchData) {
		
		String serverHome = UpdateManagerUtil.getHomeDirectory();
		logger.log(Level.INFO, "Server Home :"+serverHome);

		// Must run before checkServerInstalledProperly and the ppmDir path below, since both read
		// server.home back through System.getProperty rather than taking serverHome as an
		// argument.
		System.setProperty("server.home", serverHome);
		/* Getting product name, version and build number to check for the application compatibility */
		
		String updateConfFileLocation = serverHome+"/conf/update_conf.xml";
		UpdateManagerParser parser = new UpdateManagerParser(updateConfFileLocation);
		// Reading the update_conf file
		Properties updateConfProps = parser.getGeneralProps();
		logger.log(Level.INFO, "Update_Conf Properties : "+updateConfProps);
		
		String productNameFromUpdateConf 		= updateConfProps.getProperty("ProductName");
		String productVersionFromUpdateConf 	= updateConfProps.getProperty("ProductVersion");
		
		String productNameFromGenpatch 		= genpatchData.getProductName();//ProductName from Genpatch XML
		String productVersionFromGenpatch 	= genpatchData.getProductVersion();//ProductVersion from Genpatch XML	
				
		logger.log(Level.INFO, "Product name from genpatch : "+productNameFromGenpatch);
		logger.log(Level.INFO, "Product version from genpatch : "+productVersionFromGenpatch);
		// Boolean.parseBoolean gives false for a missing property or any text other than "true" in
		// any case, so the location check runs unless the property is set to true.
		if (!Boolean.parseBoolean(System.getProperty("ignore.updmgr.running.loc.check"))) {
			checkServerInstalledProperly();
		} else {
			logger.log(Level.INFO, "UpdMgr running location check has been ignored!!!");
		}		
				
		String existBuildNumberStr = PPMUpdateUtil.getProductProperty("buildnumber");
		String existProductVersionStr = PPMUpdateUtil.getProductProperty("productversion");
		// The patch's own product.conf sits under server.home/Patch/tmp; its buildnumber and
		// productversion describe the incoming patch, while the PPMUpdateUtil values above
		// describe the installed product.
		String ppmDir =System.getProperty("server.home") + File.separator+"Patch"+File.separator+"tmp";
		String productConf = ppmDir + File.separator + "product.conf";
		Properties props = StartupUtil.getProperties(productConf);
		String buildNumberFromPPMStr = props.getProperty("buildnumber");
		String productVersionFromPPMStr = props.getProperty("productversion");
		
		// Looked up once so the name check and the version check can share it; it is null when the
		// genpatch data lists no feature compatibility entry for the installed product name.
		FeatureCompInfo compatibleProductInfo = getCompatibleProduct(genpatchData, productNameFromUpdateConf);
		// All four values must be present; if any is null the run skips every check and exits from
		// the else branch.
		if (productNameFromUpdateConf!=null && productVersionFromUpdateConf!=null && productNameFromGenpatch!=null && productVersionFromGenpatch!=null) {
			if(!productNameFromUpdateConf.equalsIgnoreCase(productNameFromGenpatch)) {
				// A patch for a different product is allowed only through a feature compatibility
				// entry naming the installed product; otherwise the license details are written
				// out and warning code 1 ends the run.
				if(compatibleProductInfo == null)
				{	
					try {
						PPMUpdateUtil.loadLicenseDetailsToJSONFile(null);
					} catch (Exception e) {
						logger.log(Level.WARNING, " Exception occurred while loading license file :  "+e);
					}
					String warnMsg="";
					try {
						// If getting the product link throws, the same message key is filled with
						// two arguments instead of three, leaving the link out.
						String productLink = RMMPPMUpdateUtil.getProductLink();
						warnMsg = PPMMessageLoader.getInstance().getValue("dc.ppm.common.upgrade_invalid_product_warning", (new Object[] { productNameFromGenpatch, productLink, productNameFromUpdateConf }));
					} catch (Exception ex) {
						logger.log(Level.WARNING, " Exception occurred while copying updatemanagerresourcefile. Exception :  ", ex);
						warnMsg = PPMMessageLoader.getInstance().getValue("dc.ppm.common.upgrade_invalid_product_warning", (new Object[] { productNameFromGenpatch,productNameFromUpdateConf }));
					}
					ShowCustomPatchValidatorWarningMessage(warnMsg, String.valueOf(1));		}
			}
			else {// block cross-upgrades between Patch Manager Plus and Vulnerability Manager Plus packages
				// When the names match and the install is Patch Manager Plus, the productname in
				// the setup's conf/product.conf is compared with the one in the patch's
				// product.conf to catch a package for the other product. For example, a setup
				// naming Vulnerability Manager Plus with a patch naming Patch Manager Plus gives
				// warning code 1.
				if (productNameFromUpdateConf.equalsIgnoreCase("ManageEngine Patch Manager Plus")) {
					String productLink = RMMPPMUpdateUtil.getProductLink();
					String productNameFromProductConfInSetup = PPMUpdateUtil.readProperties(System.getProperty("server.home") + File.separator + "conf" + File.separator + "product.conf").getProperty("productname");
					String productNameFromProductConfInPPM = PPMUpdateUtil.readProperties(productConf).getProperty("productname");
					if ((productNameFromProductConfInSetup.equalsIgnoreCase("ManageEngine Vulnerability Manager Plus") 
							|| productNameFromProductConfInSetup.equalsIgnoreCase("ManageEngine Vulnerability Manager Plus 10"))
							&& (productNameFromProductConfInPPM.equalsIgnoreCase("ManageEngine Patch Manager Plus")
							|| productNameFromProductConfInPPM.equalsIgnoreCase("ManageEngine Patch Manager Plus 10"))) {
						String warnMsg = PPMMessageLoader.getInstance().getValue("dc.ppm.common.upgrade_invalid_product_warning", (new Object[] {"ManageEngine Patch Manager Plus", productLink, "ManageEngine Vulnerability Manager Plus" }));
						ShowCustomPatchValidatorWarningMessage(warnMsg, String.valueOf(1));
						return false;
					}
					else if ((productNameFromProductConfInSetup.equalsIgnoreCase("ManageEngine Patch Manager Plus") 
							|| productNameFromProductConfInSetup.equalsIgnoreCase("ManageEngine Patch Manager Plus 10"))
							&& (productNameFromProductConfInPPM.equalsIgnoreCase("ManageEngine Vulnerability Manager Plus") 
							|| productNameFromProductConfInPPM.equalsIgnoreCase("ManageEngine Vulnerability Manager Plus 10")) ) {
						String warnMsg = PPMMessageLoader.getInstance().getValue("dc.ppm.common.upgrade_invalid_product_warning", (new Object[] {"ManageEngine Vulnerability Manager Plus", productLink, "ManageEngine Patch Manager Plus" }));
						ShowCustomPatchValidatorWarningMessage(warnMsg, String.valueOf(1));
						return false;
					}
				} 
			}
			
			// A version mismatch is tolerated when the compatibility entry lists the installed
			// version. For example, installed 10.0 against a genpatch version of 10.1 passes only
			// if the entry has 10.0; otherwise warning code 2 ends the run.
			if(!productVersionFromUpdateConf.equalsIgnoreCase(productVersionFromGenpatch)){
				if (!isCompatibleProductVersionMatches(compatibleProductInfo,productVersionFromUpdateConf)) {
					try {
						PPMUpdateUtil.loadLicenseDetailsToJSONFile(null);
					} catch (Exception e) {
						logger.log(Level.WARNING, "Exception while loading the license json file : " + e);
					}
					String productLink = RMMPPMUpdateUtil.getProductLink();
					String warnMsg = PPMMessageLoader.getInstance().getValue("dc.ppm.common.upgrade_invalid_ppm", (new Object[] { productVersionFromPPMStr,existBuildNumberStr,productLink }));
					ShowCustomPatchValidatorWarningMessage(warnMsg, String.valueOf(2));
				}
			}
			
			// Integer.parseInt throws NumberFormatException if either build number is missing or
			// not numeric, and that exception leaves the method unhandled.
			int existBuildNumberFromProduct = Integer.parseInt(existBuildNumberStr);
			int buildNumberFromPPM = Integer.parseInt(buildNumberFromPPMStr);			

			logger.log(Level.INFO, "Existing Build Number from Product : "+existBuildNumberStr);
			logger.log(Level.INFO, "Build Number from PPM "+buildNumberFromPPM);

			// Equal builds give code 4 and an older patch gives code 3. For example, installed 100
			// against patch 100 is code 4, against 99 is code 3, and against 101 passes both
			// checks.
			if (existBuildNumberFromProduct == buildNumberFromPPM) {
				String warnMsg = PPMMessageLoader.getInstance().getValue(
						"dc.ppm.same_patch_installed_already",
						(new Object[] {existProductVersionStr }));
				ShowCustomPatchValidatorWarningMessage(warnMsg, String.valueOf(4));
			}
			if (existBuildNumberFromProduct > buildNumberFromPPM) {
				String warnMsg = PPMMessageLoader.getInstance().getValue("dc.ppm.patch_not_compatible", (new Object[] {existProductVersionStr, productVersionFromPPMStr}));
				ShowCustomPatchValidatorWarningMessage(warnMsg, String.valueOf(3));
			}
		}
		else {
			logger.log(Level.INFO, "unable to get basic information, So exit the ppm upgrade process.");
			// Ends the process with status 0 and shows no dialog, so this path is recorded only in
			// the log.
			System.exit(0);
		}
		return true;
	}

	/** Function to display warning message in case of any inconsistent found
	 * @param warningMessage
	 * @param errorCodeString
	 */
	private void ShowCustomPatchValidatorWarningMessage(String warningMessage, String errorCodeString) {
		// Read before the GUI check but only used for the dialog title.
		String 	productDisplayName = PPMMessageLoader.getInstance().getValueFromGenProps("displayname");
		// In GUI mode the message is logged, tracking history gets event 3 with the error code,
		// and an HTML dialog is shown; in console mode none of this happens.
		if (UpdateManager.isGUI()) {
			logger.log(Level.INFO, "*******************************************************CRITICAL*********************************************************");
			logger.log(Level.INFO, warningMessage);
			logger.log(Level.INFO, "************************************************************************************************************************");

			PPMUpdateUtil.addToTrackingHistory(3, errorCodeString);

			JEditorPane ep = PPMUpdateUtil.getEditorPaneForHTML(warningMessage);
			JOptionPane.showMessageDialog(UpdateManagerUtil.getParent(),ep,PPMMessageLoader.getInstance().getValue("dc.ppm.product_warning",(new Object[] {productDisplayName})),JOptionPane.WARNING_MESSAGE);
		}
		// Runs in both modes, so every caller of this method stops here and no code after its call
		// site executes.
		System.exit(0);
	}
	/** Method to ensure the update manager is run from the location the server is installed in.
	 */
	private void checkServerInstalledProperly() {
		// The detected running location is saved to logs/ppm-history.props under
		// DCServer_Running_Location before any comparison, so it is recorded even when a check
		// later exits.
		String serverHome = System.getProperty("server.home");
		String serverLocation = PPMUpdateUtil.getServerLocation(serverHome);
		Properties ppmUpgradeProps = new Properties();
		String ppmLoggerFile = serverHome + File.separator + "logs" + File.separator + "ppm-history.props";
		ppmUpgradeProps.setProperty("DCServer_Running_Location", serverLocation);
		PPMUpdateUtil.storeProperties(ppmUpgradeProps, ppmLoggerFile, null);
		logger.log(Level.INFO, "Server Running Location :"+serverLocation);
		
		// A location of null, empty or "--" means the running location could not be determined;
		// the warning is logged, shown as a dialog in GUI mode, and the run continues.
		if (serverLocation == null || serverLocation.equals("") || serverLocation.equals("--")) {

			int returnVal = 1;
			String productDisplayName = GeneralPropertiesLoader.getInstance().getProperties().getProperty("displayname");
			logger.log(Level.INFO, "productDisplayName : "+productDisplayName);
			
			Object options[] = { PPMMessageLoader.getInstance().getValue("dc.ppm.common.stop_installation"),
				PPMMessageLoader.getInstance().getValue("dc.ppm.common.continue_installation") };
			String warnMsg = PPMMessageLoader.getInstance().getValue( "dc.ppm.pdt_setup_pbm", (new Object[] {productDisplayName, productDisplayName }));
			logger.log(Level.WARNING, warnMsg);

			if (UpdateManager.isGUI()) {
				JEditorPane ep = PPMUpdateUtil.getEditorPaneForHTML(warnMsg);
				JOptionPane.showMessageDialog(UpdateManagerUtil.getParent(),ep,PPMMessageLoader.getInstance().getValue("dc.ppm.product_warning", (new Object[] {productDisplayName })),JOptionPane.WARNING_MESSAGE);
			}
			if (returnVal != 1) {
				logger.log(Level.WARNING, "User has selected: 'Stop Installation'. Going to stop the ppm installation...");
				System.exit(0);
			} 
			else {
				logger.log(Level.WARNING, "User has selected: 'Continue Installation'. Going to continue the ppm installation...");
			}
		}
		// A case-insensitive string match passes at once; otherwise Files.isSameFile compares the
		// resolved paths. For example, a symbolic link that points to the install directory passes
		// even though its text differs.
		if ((serverLocation != null && !serverHome.equalsIgnoreCase(serverLocation)) && (!serverLocation.equals("") && !serverLocation.equals("--"))) {
			boolean locationMismatch = true;
			try{
				if (Files.isSameFile(Paths.get(serverHome), Paths.get(serverLocation))) {
					locationMismatch = false;
				}
			}catch(Exception e) {
				logger.log(Level.INFO, "Exception while checking the service and server location isSame", e);		
			} finally {
				// locationMismatch stays true when isSameFile throws, such as for a path that does not exist,
				// so an unresolvable location is treated as a mismatch and ends the run.
				if (locationMismatch) {
					logger.log(Level.INFO, "Entering into : Server location check ");
					String productDisplayName = GeneralPropertiesLoader.getInstance().getProperties().getProperty("displayname");
					logger.log(Level.INFO, "productDisplayName : "+productDisplayName);
					String warnMsg = PPMMessageLoader.getInstance().getValue("dc.ppm.invoke_uptMgr_from_installed_location", (new Object[] { productDisplayName, serverLocation }));
					ShowCustomPatchValidatorWarningMessage(warnMsg, "ppm-invocation-location-mismatch-error");
				}
			}
		}
	}

	/**
	 * Scans the entry's product versions in order and returns true on the first case-insensitive
	 * match with the installed version; a null entry or an empty version list gives false.
	 */
	private boolean isCompatibleProductVersionMatches(FeatureCompInfo compatibleProductInfo, String productVersionFromUpdateConf) {
		if (compatibleProductInfo == null) {
			return false;
		}
		Object[] prdVersionInfos= compatibleProductInfo.getPrdVersionInfo();
		for(int i= 0;i<prdVersionInfos.length;i++)
		{
			FeaturePrdVersionInfo featurePrdVersionInfo=(FeaturePrdVersionInfo) prdVersionInfos[i];
			if(featurePrdVersionInfo.getProductVersion().equalsIgnoreCase(productVersionFromUpdateConf))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first feature compatibility entry whose product name matches the installed name,
	 * ignoring case, or null when no entry matches.
	 */
	private FeatureCompInfo getCompatibleProduct(XmlData genpatchData,String productNameFromUpdateConf) {
		
		ArrayList<FeatureCompInfo> featureCompInfos = genpatchData.getFeatureCompatibility();
		for(FeatureCompInfo featureCompInfo : featureCompInfos)
		{
			if(featureCompInfo.getProductName().equalsIgnoreCase(productNameFromUpdateConf))
			{
				return featureCompInfo;
			}
		}
		return	null;
		
	}

	
	

}
