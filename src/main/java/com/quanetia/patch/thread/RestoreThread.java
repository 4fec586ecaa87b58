/*
 * Rolls back the last patch off the event thread and reports progress through the main frame. It
 * then reloads the ini and tells the user before refreshing the labels.
 */
package com.quanetia.patch.thread;

import com.quanetia.patch.handler.LocaleHandler;
import com.quanetia.patch.handler.RestoreCommandHandler;
import com.quanetia.patch.ui.PatchInstallerFrame;
import com.quanetia.patch.utils.ConfigUtils;

import javax.swing.JOptionPane;

public class RestoreThread implements Runnable {

	private PatchInstallerFrame parent;
	
	@Override
	public void run() {
		parent.setProcessVisible(true);
		parent.setProcessValue(0, "");
		new RestoreCommandHandler().exec(null, parent);
		// Reloaded before refreshInfo so the labels read the restored values.
		ConfigUtils.loadAttsiteIni();
		// The dialog is modal, so the bar stays on screen until the user closes it.
		JOptionPane.showMessageDialog(parent, LocaleHandler.get("app_msg_restored"), 
				LocaleHandler.get("ui_title_tip"), JOptionPane.INFORMATION_MESSAGE);		
		parent.refreshInfo();
		parent.setProcessVisible(false);
		parent.setProcessValue(0, "");
	}
	
	public RestoreThread(PatchInstallerFrame parent) {
		super();
		this.parent = parent;
	}
	
}
