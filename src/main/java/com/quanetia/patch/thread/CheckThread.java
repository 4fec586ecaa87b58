/*
 * Fetches the version list from UpgradeServer when run. If the list is empty, it shows an
 * information dialog over the main frame; otherwise it fills the frame's version list window and
 * shows it.
 */
package com.quanetia.patch.thread;

import com.quanetia.patch.api.UpgradeServer;
import com.quanetia.patch.bean.VersionItem;
import com.quanetia.patch.handler.LocaleHandler;
import com.quanetia.patch.ui.PatchInstallerFrame;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Description: 检测新版本，有则打开版本列表窗口
 */
public class CheckThread implements Runnable {

	private PatchInstallerFrame parent;

	@Override
	public void run() {
		List<VersionItem> versions = UpgradeServer.getVersionList();
		if (versions.isEmpty()) {
			JOptionPane.showMessageDialog(parent, LocaleHandler.get("app_msg_noversion"),
					LocaleHandler.get("ui_title_tip"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// setData clears any earlier selection before the window becomes visible.
		parent.getListWin().setData(versions);
		parent.getListWin().setVisible(true);
	}

	public CheckThread(PatchInstallerFrame parent) {
		super();
		this.parent = parent;
	}

}
