/*
 * Applies an upgrade package to the installation under the configured root and records how to undo
 * it. exec unzips the package into a timestamped temp directory and checks its rules.xml version
 * against system_version. It then saves the ini values that upgrade-ignore.xml protects, moves any
 * older backup aside, stops the services and runs each rule through handlerRules, which writes the
 * inverse rules to backup/rules.xml as it goes. Version info, db jars, update notes and the saved
 * ini values follow, and then the services restart. restore replays those inverse rules from
 * backup/dist, puts back db jars from backup/db and resets the version values.
 */
package com.quanetia.patch.handler;

import com.quanetia.patch.ui.IProcess;
import com.quanetia.patch.utils.ConfigUtils;
import com.quanetia.patch.utils.ExecUtils;
import com.quanetia.patch.utils.FileUtils;
import com.quanetia.patch.utils.XmlUtils;
import com.quanetia.patch.utils.ZipUtils;
import com.quanetia.patch.xml.Item;
import com.quanetia.patch.xml.Project;
import com.quanetia.patch.xml.Property;
import com.quanetia.patch.xml.Rule;
import com.quanetia.patch.xml.Rules;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatchHandler {

	private static final Logger log = LoggerFactory.getLogger(PatchHandler.class);

	/**
	 * A millisecond timestamp under the working directory gives each instance its own unzip
	 * folder. The constructor cleans this default path, so a later setTempDir does not affect that
	 * cleaning.
	 */
	private String tempDir = System.getProperty("user.dir") + "/" + System.currentTimeMillis() + "/";

	// 忽略版本校验 (-ig)
	private boolean ignoreValidate;

	/**
	 * Returns a new handler on each call, each with its own temp directory, rather than a shared
	 * instance.
	 */
	public static PatchHandler getInstance() {
		return new PatchHandler();
	}

	public PatchHandler() {
		// 初始化清理环境
		FileUtils.clean(tempDir);
	}

	/**
	 * Progress is shown only when the first vararg is an IProcess. Otherwise the call does
	 * nothing, so exec can run with just the package path.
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
	 * 执行升级包
	 * 
	 * @param patchFile 补丁包
	 * @param args 0: Frame
	 */
	public void exec(String patchFile, Object... args) {

		// A missing package returns silently: nothing is unzipped, no service is stopped and the
		// caller gets no error.
		if (! FileUtils.exists(patchFile)) {
			return;
		}
		// 解压文件
		log.info("解压补丁包---output dir: " + tempDir);
		ZipUtils.unzip(patchFile, tempDir);
		
		setProcess(args,20,LocaleHandler.get("app_msg_unzip"));
		//检查补丁包版本是否匹配
		Rules rules = XmlUtils.convertXmlToBean(Rules.class, tempDir + "patch/rules.xml");

		String root = ConfigUtils.getRootPath();

		String version = ConfigUtils.getIniValue("options", "system_version");

		// -ig or a non-blank ignore attribute skips the version check. Otherwise the package
		// version must equal system_version exactly, and a blank version is rejected.
		if (!ignoreValidate && StringUtils.isBlank(rules.getIgnore())) {
			// For example, a system_version of 5.2 and a package version of 5.2.1 differ, so the
			// dialog shows, the temp folder is deleted and nothing else is touched.
			if (StringUtils.isBlank(rules.getVersion()) || ! rules.getVersion().equals(version)) {

				JOptionPane.showMessageDialog(null, LocaleHandler.get("app_msg_version"),
						LocaleHandler.get("ui_title_tip"), JOptionPane.ERROR_MESSAGE);
				FileUtils.delete(tempDir);
				log.info("version no match");
				return;
			}
		}

		// handlerRules fills back rule by rule, so if it throws, the catch still rolls back the rules
		// applied so far.
		Rules back = new Rules();

		try {

			// The protected ini values are read before any file is replaced, so restoreIniProp can
			// write them back after the rules have overwritten ini files.
			Map<String, Map<String, String>> map = backupIniProp();
			// 备份环境
			// 创建 WORK/backup/ 目录
			File backup = new File(root + "/backup");
			// An existing backup is renamed with a timestamp instead of being overwritten, which
			// keeps the previous upgrade's rules.xml and dist. RestoreCommandHandler renames the
			// newest one back after a rollback.
			if (backup.exists()) {
				backup.renameTo(new File(root + "/backup-" + System.currentTimeMillis()));
			}
			new File(root + "/backup").mkdirs();

			BackUpHandler.getInstance().exec(null);

			// 停止服务
			ExecUtils.stopAllServices();
			setProcess(args,25,LocaleHandler.get("app_msg_stop"));

			log.info("根据文件升级策略进行文件操作");

			// The rules run only once the services are stopped and backup exists, because
			// handlerRules copies originals into backup/dist and rewrites backup/rules.xml there.
			setProcess(args,65,LocaleHandler.get("app_msg_upgrade"));
			// 解析规则文件,执行升级
			back = handlerRules(rules, back, tempDir + "/patch/dist/", root, true);

			// 更新版本信息
			updatePatchInfo(rules);
			
			setProcess(args,75,LocaleHandler.get("app_msg_updateInfo"));

			// 处理动态包
			handlerDB();
			
			setProcess(args,85,LocaleHandler.get("app_msg_upgradeDB"));
			
			//保存更新日志
			saveUpdateDesc(rules);

			// 清理环境
			FileUtils.delete(tempDir);

			// Deleting the temp folder here is safe because saveUpdateDesc has already moved the
			// package's update.txt out of it.
			setProcess(args,95,LocaleHandler.get("app_msg_cleanTemp"));
			// 恢复配置文件
			restoreIniProp(map);

			// 重启服务
			ExecUtils.startAllServices();

			setProcess(args,100,LocaleHandler.get("app_msg_reboot"));

		} catch (Exception e) {

			log.error("", e);

			// back holds only the rules applied before the failure. If the failure came before
			// handlerRules, back is still the empty Rules built above.
			restore(back);

			ExecUtils.startAllServices();
		}

	}
	
	
	/**
	 * 保存更新日志
	 */
	private void saveUpdateDesc(Rules rules) {
		
		// The package's update.txt replaces the one in the working directory. The old notes are
		// kept as update-<package version>.txt, for example update-5.2.1.txt, which delUpdateDesc
		// renames back on rollback.
		File file = new File(tempDir+"patch/update.txt");
		
		File updateTxt = new File(System.getProperty("user.dir")+"/update.txt");
		//备份原文件
		if(updateTxt.exists()){
			
			// Named by the package's version, which is the rollback's target version.
			updateTxt.renameTo(new File(System.getProperty("user.dir")+"/update-"+rules.getVersion()+".txt"));
		}
		
		if(file.exists()){

			file.renameTo(new File(System.getProperty("user.dir")+"/update.txt"));
			
		}
		
	}


	/**
	 * 备份忽略文件的节点的属性值
	 */
	private Map<String, Map<String, String>> backupIniProp() {
		// Groups the attsite item's props by section, reading each current value. For example,
		// (options, a) and (options, b) give {options: {a: v1, b: v2}}, and a key repeated within
		// a section keeps one entry.
		Map<String, Map<String, String>> map = new HashMap<>();

		Project project = XmlUtils.convertXmlToBean(Project.class, System.getProperty("user.dir") + "/upgrade-ignore.xml");

		Item item = project.getAttsiteItem();
		
		List<Property> props = item.getProps();

		for (Property prop : props) {
			Map<String, String> section = map.get(prop.getSection());
			if (section == null) {
				section = new HashMap<String, String>();
			}
			section.put(prop.getText(), ConfigUtils.getIniValue(prop.getSection(), prop.getText()));
			
			map.put(prop.getSection(), section);
		}

		return map;
	}

	/**
	 * A rule is skipped when a file item names the same path or a dir item contains it. Items of
	 * type ini or prop never skip a rule, and a null project skips nothing.
	 */
	private static boolean isRuleIgnore(Project project, Rule rule) {
		if (project != null) {
			List<Item> items = project.getItems();
			for (Item item : items) {
				// 忽略配置文件 ini ======> 文件读写, 交由 backupIniProp() 方法完成
				if ((!Item.ITEM_TYPE_INI.equals(item.getType())) && (!Item.ITEM_TYPE_PROP.equals(item.getType()))) {
					if (Item.ITEM_TYPE_FILE.equals(item.getType())) {
						if (FileUtils.equalName(item.getPath(), rule.getText())) {
							return true;
						}
					} else if (Item.ITEM_TYPE_DIR.equals(item.getType())) {
						if (FileUtils.isFileChild(item.getPath(), rule.getText())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	

	/**
	 * 恢复被忽略文件的节点的属性值
	 * @param map
	 */
	private void restoreIniProp(Map<String, Map<String, String>> map) {
		// Each saved value is written back through setConfigValue, after the rules may have
		// replaced the ini file it lives in.
		Set<String> sections = map.keySet();

		for (String section : sections) {
			Map<String, String> props = map.get(section);
			for (Map.Entry<String, String> entry : props.entrySet()) {
				ConfigUtils.setConfigValue(section, entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * 更新版本信息
	 * @param rules
	 */
	private void updatePatchInfo(Rules rules) {
		// Only non-blank fields are written, so a blank field leaves the current ini value
		// unchanged.
		if (StringUtils.isNotBlank(rules.getTargetVersion())) {
			ConfigUtils.setConfigValue("options", "system_version", rules.getTargetVersion());
		}

		if (StringUtils.isNotBlank(rules.getPatch())) {
			ConfigUtils.setConfigValue("options", "patch_version", rules.getPatch());
		}

		if (StringUtils.isNotBlank(rules.getProductCode())) {
			ConfigUtils.setConfigValue("options", "product_code", rules.getProductCode());
		}
	}

	/**
	 * db动态包处理
	 */
	private void handlerDB() {
		// Only the first entry of patch/db is used. With more than one entry, which entry that is
		// depends on the order listFiles returns.
		File db = new File(tempDir + "/patch/db");
		if (db.exists() && db.listFiles().length > 0) {

			// 备份并移除上次执行的db补丁包到backup/db目录下
			removeDbPackage();
			//WORK/Config/attsite.ini路径
			String path = ConfigUtils.getRootPath() + "/Config/attsite.ini";
			// dbpatch_files is rewritten after each jar, so it holds the comma-joined names
			// installed so far, for example "a.jar,b.jar" after two jars. The comma appended after
			// each write is never stored at the end of the list.
			StringBuffer dbFileNames = new StringBuffer();

			File dbFile = db.listFiles()[0];

			// Unlike the root in exec, this points at the service's lib/jar directory, not the
			// installation root.
			String root = ConfigUtils.getRootPath() + "/service/zkbiosecurity/lib/jar/";
			
			if(dbFile.getName().endsWith(".jar")) {
				
				FileUtils.copy(dbFile.getPath(), root + dbFile.getName());

				dbFileNames.append(dbFile.getName());

				//将修改到的动态包文件名更新到attsite.ini文件
				ConfigUtils.setIniValue(path, "options", "dbpatch_files", dbFileNames.toString());

				dbFileNames.append(",");
				
			}else if(dbFile.getName().endsWith(".zip")) {
				
				// The zip is expanded into a cleaned subfolder. Only top-level entries ending in
				// .jar are installed, and everything else is ignored.
				FileUtils.clean(tempDir + "/patch/db/temp" );
				
				ZipUtils.unzip(dbFile.getPath(), tempDir + "/patch/db/temp" );
				
				File[] files = new File(tempDir + "/patch/db/temp").listFiles();
				
				for (File file : files) {
					
					if(file.getName().endsWith(".jar")) {
						
						FileUtils.copy(file.getPath(), root + file.getName());

						dbFileNames.append(file.getName());

						//将修改到的动态包文件名更新到attsite.ini文件
						ConfigUtils.setIniValue(path, "options", "dbpatch_files", dbFileNames.toString());

						dbFileNames.append(",");
					}
					
				}
				
			}
		}
	}
	
	/**
	 * 移除上次执行的db补丁包到backup/db目录下
	 */
	private void removeDbPackage() {
		// Moves the jars recorded in dbpatch_files into backup/db before new ones are installed.
		// Names are trimmed, and blank entries are skipped. backup/db is made even when none are
		// recorded, so that restore knows this upgrade changed the db jars.
		String root = ConfigUtils.getRootPath();
		new File(root + "/backup/db").mkdirs();
		String jar = root + "/service/zkbiosecurity/lib/jar/";
		
		//获取上次进行升级的动态包
		String dbFileNames = ConfigUtils.getIniValue("options", "dbpatch_files");
		
		if(StringUtils.isNotBlank(dbFileNames)) {
			
			String[] dbFileNamesList = dbFileNames.split(",");
			
			for (String name : dbFileNamesList) {
				
				if(StringUtils.isNotBlank(name)) {
					//备份上次覆盖的动态包文件
					FileUtils.copy(jar + "/" + name.trim(), root + "/backup/db/" + name.trim());
					
					//删除已覆盖的动态包文件
					FileUtils.delete(jar + "/" + name.trim());
				}
				
			}
		}
	}
	
	/**
	 * 
	 * @param rule
	 * @param back
	 * @param srcPath
	 * @param targetPath
	 * @param text
	 * @param isBackUp
	 * @return 是否需要在方法外再进行文件操作
	 */
	private boolean dealWithJar(Rule rule, Rules back, String srcPath, String targetPath, String text, boolean isBackUp) {
		// Handles only .jar files whose parent folder is named jar, and returns false for them so
		// handlerRules skips its generic handling. Any other file returns true. Both module lists
		// are rebuilt from disk on every call.
		File srcFile = new File(FileUtils.path(srcPath, rule.getText()));
		String root = ConfigUtils.getRootPath();
		// unInstallModules holds the codes that have a system jar in backFile, and allModules adds
		// the codes found in lib/jar.
		List<String> unInstallModules = getModules(FileUtils.path(root, "service", "zkbiosecurity", "backFile"));
		List<String> allModules = getModules(FileUtils.path(root, "service", "zkbiosecurity", "lib", "jar"));
		allModules.addAll(unInstallModules);
		if (srcFile.getName().endsWith(".jar") && srcFile.getParentFile().getName().equals("jar")) { // 若为jar文件
			if (rule.getMode().equals("delete")) {
				File dist = new File(FileUtils.path(targetPath, text));
				// When a jar to delete is absent from the target, the copy in backFile is used
				// instead. text is rebased to that file's path after root, so the backup copy and
				// the inverse add rule name the place it was actually removed from.
				if (!dist.exists()) {
					dist = new File(FileUtils.path(root, "service", "zkbiosecurity", "backFile", srcFile.getName()));
					text = FileUtils.path(dist.getPath()).substring(FileUtils.path(root).length());
				}
				if (dist.exists()) {
					if(isBackUp){
						FileUtils.copy(targetPath + "/" + text, targetPath + "/backup/dist/" + text);
						back.getRules().add(new Rule(text, "add"));
					}
					dist.delete();
				}
			} else if (rule.getMode().equals("add")) {
				// A jar that belongs to a module installed only in backFile is written to backFile
				// instead of lib/jar.
				if (isUnInstallModule(unInstallModules, allModules, srcFile.getName())) {
					text = "service/zkbiosecurity/backFile/" + srcFile.getName();
				}
				FileUtils.copy(srcPath + "/" + rule.getText(), targetPath + "/" + text);
				if (isBackUp) {
					back.getRules().add(new Rule(text, "delete"));
				}
			} else if (rule.getMode().equals("update")) {
				if (isUnInstallModule(unInstallModules, allModules, srcFile.getName())) { // 保存到backFile
					text = "service/zkbiosecurity/backFile/" + srcFile.getName();
				}
				if (isBackUp) {
					if (FileUtils.exists(targetPath + "/" + text)) {
						FileUtils.copy(targetPath + "/" + text, targetPath + "/backup/dist/" + text);
						back.getRules().add(new Rule(text, "update"));
					} else {
						// 升级之前此模块未安装
						back.getRules().add(new Rule(text, "delete"));
					}
				}
				FileUtils.copy(srcPath + "/" + rule.getText(), targetPath + "/" + text);
			}
			return false;
		}
		return true;
	}
	
	/**
	 * For example, with modules ["acc"] and allModules containing "acc-adv",
	 * "zkbiosecurity-acc-adv-1.jar" matches the prefix for acc but is covered by acc-adv, so the
	 * loop continues. It returns true only if "acc-adv" is itself in modules.
	 */
	private boolean isUnInstallModule(List<String> modules, List<String> allModules, String fileName) {
		for (String module : modules) {
			if (fileName.startsWith("zkbiosecurity-"+module+"-")) {
				if (isCoverModule(fileName, module, allModules)) {
					// 属于覆盖模块，继续检查其他模块
					continue;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是覆盖能力模块
	 * @param jar
	 * @param module
	 * @param modules
	 * @return
	 */
	private boolean isCoverModule(String jar, String module, List<String> modules) {
		List<String> list = getCoverModule(module, modules);
		if (!list.isEmpty()) {
			for (String m : list) {
				if (m.equals(module)) {
					continue;
				}
				if (jar.startsWith("zkbiosecurity-"+m+"-")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取当前模块可能被哪些模块覆盖
	 * @param module
	 * @param modules
	 * @return
	 */
	private List<String> getCoverModule(String module, List<String> modules) {
		// Lists the other codes that start with module. For example, "acc" gives "acc-adv" and
		// "accadv" when those are present.
		List<String> list = new ArrayList<String>();
		for (String m : modules) {
			if (!m.equals(module) && m.startsWith(module)) {
				list.add(m);
			}
		}
		return list;
	}
	
	/**
	 * Takes the code from names of the form zkbiosecurity-<code>-system-<rest>.jar, for example
	 * "acc" from zkbiosecurity-acc-system-1.0.jar. lastIndexOf keeps everything before the final
	 * -system- as the code. A missing folder gives an empty list.
	 */
	private List<String> getModules(String backFile){
		List<String> modules = new ArrayList<>();
		if (FileUtils.exists(backFile)) {
			for (File file : new File(backFile).listFiles()) {
				if (file.getName().matches("zkbiosecurity-(.)+-system-(.)+\\.jar")) {
					log.info(file.getName());
					String moduleCode = file.getName().substring("zkbiosecurity-".length(), file.getName().lastIndexOf("-system-"));
					modules.add(moduleCode);
				}
			}
		}
		return modules;
	}
	
	/**
	 * 根据规则执行任务并生成回滚文件
	 * 
	 * @param rules
	 * @param back 回滚规则，逐条写入
	 * @param srcPath 源文件所在路径
	 * @param targetPath  项目根目录
	 * @param isBackUp true 备份 false 恢复
	 * @return rules 回滚文件
	 */
	public Rules handlerRules(Rules rules, Rules back, String srcPath, String targetPath, boolean isBackUp) {
		// The versions are swapped, so replaying back moves the system version from the target
		// back to the package's own version. The patch recorded is the current patch_version, or
		// "" when it is unset.
		back.setVersion(rules.getTargetVersion());
		back.setTargetVersion(rules.getVersion());
		back.setPatch(ConfigUtils.getIniValue("options", "patch_version",""));
		back.setProductCode(rules.getProductCode());
		// 配置规则与文件，保留那些文件不参与升级
		Project project = XmlUtils.convertXmlToBean(Project.class, System.getProperty("user.dir") + "/upgrade-ignore.xml");
		for (Rule r : rules.getRules()) {
			if (isRuleIgnore(project, r)) {
				continue;
			}
			String text = r.getText();

			// A leading \app is removed from the target path only. For example, \app\web\x.js is
			// read from srcPath/\app\web\x.js and written to targetPath/\web\x.js.
			if (r.getText().startsWith("\\app")) {
				text = text.substring("\\app".length());
			}
			// If the source, target or backup path resolves outside its base, as with ../Config/x,
			// the rule is logged and skipped. Nothing is copied and no inverse rule is recorded.
			if (!isInside(srcPath, srcPath + "/" + r.getText())
					|| !isInside(targetPath, targetPath + "/" + text)
					|| !isInside(targetPath + "/backup/dist", targetPath + "/backup/dist/" + text)) {
				log.warn("rule path out of range, skip: " + r.getText());
				continue;
			}
			// The inverse rules are: add becomes delete, update becomes update if the file existed
			// and delete if not, and delete becomes add. Originals go to backup/dist under the
			// same relative path, which restore then uses as srcPath.
			if (dealWithJar(r, back, srcPath, targetPath, text, isBackUp)) {
				if (r.getMode().equals("add")) {
					log.info("add from : " + srcPath + "/" + r.getText());
					log.info("add to : " + targetPath + "/" + text);
					
					FileUtils.copy(srcPath + "/" + r.getText(), targetPath + "/" + text);
					// 升级之前的文件不存在，则新增后恢复直接在 rules.xml 中添加一条 mode 为 delete 的操作删除即可
					if (isBackUp) {
						back.getRules().add(new Rule(text, "delete"));
					}
				} else if (r.getMode().equals("update")) {
					// 解压的升级包做覆盖更新操作
					// 需要判断要升级的文件升级之前是否存在
					if (isBackUp) {
						if (FileUtils.exists(targetPath + "/" + text)) {
							// 覆盖之前的原始文件备份到 targetPath/backup/dist/ 之中
							FileUtils.copy(targetPath + "/" + text, targetPath + "/backup/dist/" + text);
							back.getRules().add(new Rule(text, "update"));

						} else {
							// 升级之前此模块未安装
							back.getRules().add(new Rule(text, "delete"));
						}
					}
					log.info("update from : " + srcPath + "/" + r.getText());
					log.info("update to : " + targetPath + "/" + text);
					FileUtils.copy(srcPath + "/" + r.getText(), targetPath + "/" + text);

				} else if (r.getMode().equals("delete")) {
					// 删除升级包客户版本存在的文件
					if (isBackUp) {
						// 删除之前的原始文件备份到 targetPath/backup/dist/ 之中
						FileUtils.copy(targetPath + "/" + text, targetPath + "/backup/dist/" + text);
						back.getRules().add(new Rule(text, "add"));
					}
					log.info("delete:"+targetPath + "/" + text);
					FileUtils.delete(targetPath + "/" + text);
				}
			}
			// rules.xml is rewritten after every rule that was applied, so a failure part way
			// leaves it matching the work done so far.
			if (isBackUp) {
				// 保存规则文件
				XmlUtils.convertBeanToXml(back, targetPath + "/backup/rules.xml");
			}
		}

		return back;
	}

	/**
	 * 恢复备份
	 * @param back
	 */
	public void restore(Rules back) {

		String root = ConfigUtils.getRootPath();

		String path = root + "/Config/attsite.ini";
		
		String jar = root + "/service/zkbiosecurity/lib/jar/";

		// isBackUp is false here, so nothing is copied to backup and no rules.xml is written. The
		// fresh Rules this call fills is discarded.
		handlerRules(back, new Rules(), root + "/backup/dist/", root, false);
		
		//获取上次进行升级的动态包
		String dbFileNames = ConfigUtils.getIniValue("options", "dbpatch_files");
		
		File db = new File(root + "/backup/db");

		// Only when backup/db shows that the upgrade changed the db jars, the jars listed in
		// dbpatch_files are deleted and the list cleared. Those saved in backup/db are then copied
		// back, and the list is rebuilt.
		if(StringUtils.isNotBlank(dbFileNames) && db.exists()) {
			
			String[] dbFileNamesList = dbFileNames.split(",");
			
			for (String name : dbFileNamesList) {
				
				if(StringUtils.isNotBlank(name)) {
					
					//删除已覆盖的动态包文件
					FileUtils.delete(jar + "/" + name.trim());
				}
				
			}
			ConfigUtils.setIniValue(path, "options", "dbpatch_files", null);
		}

		// For example, a backup/db holding old.jar copies it into lib/jar and sets dbpatch_files
		// to "old.jar". An empty backup/db leaves the list as cleared above.
		if (db.exists() && db.listFiles().length > 0) {

			File[] files = db.listFiles();
			StringBuffer newDbFileNames = new StringBuffer();
			
			for (File file : files) {
				
				if(file.getName().endsWith(".jar")) {
					
					FileUtils.copy(file.getPath(), jar + file.getName());

					newDbFileNames.append(file.getName());

					//将修改到的动态包文件名更新到attsite.ini文件
					ConfigUtils.setIniValue(path, "options", "dbpatch_files", newDbFileNames.toString());

					newDbFileNames.append(",");
				}
				
			}
			
		}

		// back carries the pre-upgrade version values. handlerRules records "" as the patch when
		// there was none, which removes the upgrade's patch_version; an empty set records no patch.
		updatePatchInfo(back);
		if ("".equals(back.getPatch())) {
			ConfigUtils.setConfigValue("options", "patch_version", null);
		}

	}

	/**
	 * Canonical paths resolve "..", so root/../x fails the check. The separator suffix stops root2
	 * from counting as inside root, and the base itself is not inside. An IOException yields
	 * false, so the rule is skipped.
	 */
	private static boolean isInside(String base, String child) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String childPath = new File(child).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return childPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public PatchHandler setIgnoreValidate(boolean ignoreValidate) {
		this.ignoreValidate = ignoreValidate;
		return this;
	}

	public String getTempDir() {
		return tempDir;
	}

	public PatchHandler setTempDir(String tempDir) {
		this.tempDir = tempDir;
		return this;
	}
	
	@Override
	public String toString() {
		
		return "PatchHandler(tempDir=" + getTempDir() + ")";
	}

}
