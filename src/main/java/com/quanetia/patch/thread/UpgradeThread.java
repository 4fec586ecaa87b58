/*
 * Downloads the selected version's patch into a fresh temporary folder and installs it, all on a
 * worker thread driven by the version list window. Download and install both report progress to
 * that window, and each gets its own min/max window just before it starts. Afterwards the folder
 * is deleted, the user is told, the window is hidden, and the main frame's labels are refreshed if
 * one is attached.
 */
package com.quanetia.patch.thread;

import com.quanetia.patch.api.UpgradeServer;
import com.quanetia.patch.handler.LocaleHandler;
import com.quanetia.patch.handler.PatchHandler;
import com.quanetia.patch.ui.VersionListFrame;
import com.quanetia.patch.utils.ConfigUtils;
import com.quanetia.patch.utils.FileUtils;

import java.io.File;

import javax.swing.JOptionPane;

public class UpgradeThread implements Runnable {

	private VersionListFrame parent;
	
	@Override
	public void run() {
		if(parent.getActiveItem() != null) {
			parent.getBtnSure().setVisible(false);
			
			// The folder is named by the current time in milliseconds under the working directory,
			// so repeated upgrades get separate folders.
			File dir = new File(System.getProperty("user.dir") + "/" + 
					System.currentTimeMillis());
			dir.mkdirs();
			
			parent.setProcessVisible(true);
			parent.setProcessValue(0, "");
			
			parent.setProcessMin(0);
			parent.setProcessMax(30);
			UpgradeServer.download(parent.getActiveItem().getData(), 
					dir.getPath() + "/patch-temp.zip", parent);
			
			parent.setProcessMin(50);
			parent.setProcessMax(100);
			PatchHandler.getInstance().exec(dir.getPath() + "/patch-temp.zip", parent);
			
			FileUtils.delete(dir);
			
			JOptionPane.showMessageDialog(parent, LocaleHandler.get("app_msg_upgraded"), 
					LocaleHandler.get("ui_title_tip"), JOptionPane.INFORMATION_MESSAGE);
			
			parent.setProcessVisible(false);
			parent.setProcessValue(0, "");
			parent.setVisible(false);
			
			if(parent.getMainFrame() != null) {
				ConfigUtils.loadAttsiteIni();
				parent.getMainFrame().refreshInfo();
			}
		}
	}
	
	public UpgradeThread(VersionListFrame parent) {
		super();
		this.parent = parent;
	}

}
