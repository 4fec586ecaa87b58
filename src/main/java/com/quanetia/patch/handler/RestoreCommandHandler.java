/*
 * Rolls back the last upgrade using backup/rules.xml, and does nothing when that file is absent.
 * It stops the services, replays the inverse rules through PatchHandler.restore and restarts the
 * services. It then deletes backup, renames the newest remaining backup-* folder to backup so an
 * earlier upgrade can be rolled back next, and restores the previous update notes.
 */
package com.quanetia.patch.handler;

import com.quanetia.patch.bean.ParamsBean;
import com.quanetia.patch.ui.IProcess;
import com.quanetia.patch.utils.ConfigUtils;
import com.quanetia.patch.utils.ExecUtils;
import com.quanetia.patch.utils.FileUtils;
import com.quanetia.patch.utils.XmlUtils;
import com.quanetia.patch.xml.Rules;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestoreCommandHandler implements CommandHandler {

	private static final Logger log = LoggerFactory.getLogger(RestoreCommandHandler.class);

	@Override
	public void exec(ParamsBean params, Object... args) {

		String root = ConfigUtils.getRootPath();

		String ruleXML = root + "/backup/rules.xml";

		if (FileUtils.exists(ruleXML)) {

			log.info("start restore");

			// 关闭服务
			ExecUtils.stopAllServices();

			setProcess(args,5,LocaleHandler.get("app_msg_stop"));

			// 获取rule
			Rules back = XmlUtils.convertXmlToBean(Rules.class, ruleXML);

			setProcess(args,50,LocaleHandler.get("app_msg_restore"));

			// 回滚补丁包
			PatchHandler.getInstance().restore(back);

			setProcess(args,80,LocaleHandler.get("app_msg_restoreing"));

			// 开启服务
			ExecUtils.startAllServices();

			setProcess(args,85,LocaleHandler.get("app_msg_reboot"));

			// 删除 backup 文件夹
			FileUtils.delete(root + "/backup");

			setProcess(args,90,LocaleHandler.get("app_msg_deldir"));

			// 按时间的顺序还原 backup (文件夹)
			removeBackUp(root);
			
			//删除update.txt文件，是否版本更新文件，还原
			delUpdateDesc(back);

			setProcess(args,100,LocaleHandler.get("app_msg_restored"));
			
			log.info("end restore");
		}

	}
	
	
	/**
	 * 删除update.txt文件，是否版本更新文件，还原
	 */
	private void delUpdateDesc(Rules back) {
		// back's targetVersion is the package version, which is the name saveUpdateDesc gave the
		// older notes. If no such file exists, update.txt stays deleted.
		File file = new File(System.getProperty("user.dir")+"/update.txt");
		
		file.delete();
		if(StringUtils.isNotBlank(back.getTargetVersion())){
			File newFile = new File(System.getProperty("user.dir")+"/update-"+back.getTargetVersion()+".txt");
			if(newFile.exists()){
				newFile.renameTo(file);
			}
		}
		
	}


	/**
	 * 设置进度
	 * @param args 0: Frame
	 * @param progress
	 * @param text
	 */
	private void setProcess(Object[] args, int progress, String text) {
		if (args != null && args.length > 0) {
			if (args[0] instanceof IProcess) {
				IProcess frame = (IProcess) args[0];
				frame.setProcessVisible(true);
				frame.setProcessValue(progress, text);
			}
		}
	}

	/**
	 * 将最新的备份文件夹还原为 backup
	 * 
	 * @param root
	 */
	private void removeBackUp(String root) {

		// Names are sorted as text. Timestamps of equal length sort in time order, so the last
		// name, for example backup-200 after backup-100, is the newest.
		File rootDir = new File(root);

		// 筛选出以 backup 开头的文件夹名
		String[] files = rootDir.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("backup");
			}
		});

		if (files != null && files.length > 0) {
			// 排序
			Arrays.sort(files);
			log.info(files[files.length - 1]);
			// 排序后最后一个为最新的备份文件夹，重命名为 backup
			new File(root + "/" + files[files.length - 1]).renameTo(new File(root + "/backup"));
		}

	}

}
