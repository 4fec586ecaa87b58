/*
 * Turns the command-line arguments into one ParamsBean and hands it to either the Swing window or
 * the console runner, chosen by its isOpenUI flag; the theme loads only on the window path, before
 * the frame is built.
 */
package com.quanetia.patch;

import com.quanetia.patch.bean.Colors;
import com.quanetia.patch.bean.ParamsBean;
import com.quanetia.patch.handler.ArgumentsHandler;
import com.quanetia.patch.ui.PatchInstallerConsole;
import com.quanetia.patch.ui.PatchInstallerFrame;

/**
 * Description: 启动入口，无参数时打开窗口，否则执行命令
 */
public class PatchInstaller {

	public static void main(String[] args) {
		ParamsBean params = ArgumentsHandler.getInstance().convert(args);
		if (params.isOpenUI()) {
			Colors.loadTheme();
			new PatchInstallerFrame(params);
		} else {
			new PatchInstallerConsole(params);
		}
	}

}
