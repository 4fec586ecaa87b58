/*
 * Installs one patch file off the event thread, showing the frame's progress bar while
 * PatchHandler runs and refreshing the version labels afterwards.
 */
package com.quanetia.patch.thread;

import com.quanetia.patch.handler.PatchHandler;
import com.quanetia.patch.ui.PatchInstallerFrame;

import org.apache.commons.lang3.StringUtils;

public class InstallThread implements Runnable  {

	private String file;
	private PatchInstallerFrame parent;
	
	@Override
	public void run() {
		if(StringUtils.isNotBlank(file)) {
			parent.setProcessVisible(true);
			// Set directly, so the bar jumps to zero without setProcessValue's step-by-step
			// animation.
			parent.getProgress().setValue(0);
			PatchHandler.getInstance().exec(file, parent);
			parent.refreshInfo();
			parent.setProcessVisible(false);
		}
	}

	public InstallThread(String file, PatchInstallerFrame parent) {
		super();
		this.file = file;
		this.parent = parent;
	}

}
