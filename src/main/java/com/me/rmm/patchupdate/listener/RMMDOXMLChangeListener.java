/*
 * Decides how a data-object XML change is pre-processed. When the product property rmm_buildnumber
 * is at most 100007 and the file is pam-conf.xml, primary-key conflicts in AaaPamModule are
 * pre-handled; all other cases go to the parent listener. A missing build number only logs a
 * warning and returns true.
 */
package com.me.rmm.patchupdate.listener;

import com.adventnet.framework.patchupdate.DMUpdateManagerUtil;
import com.adventnet.framework.patchupdate.PPMUpdateUtil;
import com.adventnet.framework.persistence.DCDOXMLChangeListener;
import com.adventnet.persistence.migration.XmlChangeNotifyObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RMMDOXMLChangeListener extends DCDOXMLChangeListener{

    private Logger logger = Logger.getLogger(RMMDOXMLChangeListener.class.getName());

    public RMMDOXMLChangeListener(){

    }

    public boolean preInvoke(String xmlFileName, XmlChangeNotifyObject notifyObject) throws Exception{
        String rmmBuildnumberStr = PPMUpdateUtil.getProductProperty("rmm_buildnumber");
        boolean retVal=true;
        if(rmmBuildnumberStr!=null){
            // A non-numeric property value throws NumberFormatException out of this method.
            Integer rmmBuildnumber = Integer.parseInt(rmmBuildnumberStr);
            if(rmmBuildnumber<=100007){
                // The match ignores case and only needs the name to appear in the path, so
                // "conf/PAM-CONF.XML" also matches.
                if(xmlFileName.toLowerCase().contains("pam-conf.xml")){ //No I18N
                    logger.log(Level.INFO, "DO XML Listener for pam-conf.xml invoked"); //No I18N
                    // The parent's preInvoke is skipped for this file, so only this conflict
                    // handling runs before the change.
                    DMUpdateManagerUtil.getInstance().preHandlePKConflict(notifyObject,"AaaPamModule","PAMMODULE_ID",new String[]{"7"},new String[]{"302"});
                    retVal=true;
                }else{
                    retVal = super.preInvoke(xmlFileName, notifyObject);
                }
            }else{
                retVal = super.preInvoke(xmlFileName, notifyObject);
            }
        }else{
            logger.log(Level.WARNING, "RMM Build number is null");
        }
        return retVal;
    }
}
