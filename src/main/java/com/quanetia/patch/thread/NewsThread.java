/*
 * Runnable that opens the news panel of the frame given at construction.
 */
package com.quanetia.patch.thread;

import com.quanetia.patch.ui.PatchInstallerFrame;

/**
 * Description: 打开更新内容窗口
 */
public class NewsThread implements Runnable {

	private PatchInstallerFrame parent;

	@Override
	public void run() {
		parent.getNewsPanel().open();
	}

	public NewsThread(PatchInstallerFrame parent) {
		super();
		this.parent = parent;
	}

}
