/*
 * Runs every command's handler with the shared params, in list order, all inside the constructor;
 * commands without a handler are skipped.
 */
package com.quanetia.patch.ui;

import com.quanetia.patch.bean.Command;
import com.quanetia.patch.bean.ParamsBean;

import java.util.List;

public class PatchInstallerConsole {

	public PatchInstallerConsole(ParamsBean params) {
		List<Command> cs = params.getCommands();
		for(Command c : cs) {
			if(c.getHandler() != null) {
				c.getHandler().exec(params);
			}
		}
	}

}
