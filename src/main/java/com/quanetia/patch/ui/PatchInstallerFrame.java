/*
 * Main installer window showing the product, the current system and patch versions, and links and
 * buttons to check, install, restore and read update notes. Each action hands its work to
 * ThreadExecutor, and those threads call back into refreshInfo and the IProcess methods, which
 * share the progressMin/progressMax window and the bar's current value. Components are placed with
 * absolute coordinates, so initUI must build them in an order where later ones can read the
 * positions of earlier ones.
 */
package com.quanetia.patch.ui;

import com.quanetia.patch.bean.Colors;
import com.quanetia.patch.bean.ParamsBean;
import com.quanetia.patch.handler.LocaleHandler;
import com.quanetia.patch.thread.CheckThread;
import com.quanetia.patch.thread.InstallThread;
import com.quanetia.patch.thread.NewsThread;
import com.quanetia.patch.thread.RestoreThread;
import com.quanetia.patch.thread.ThreadExecutor;
import com.quanetia.patch.utils.ConfigUtils;
import com.quanetia.patch.utils.FileUtils;
import com.quanetia.patch.utils.XmlUtils;
import com.quanetia.patch.xml.Rules;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatchInstallerFrame extends ZFrame implements IProcess {

	private static final Logger log = LoggerFactory.getLogger(PatchInstallerFrame.class);
	static {
		try {
			UIManager.setLookAndFeel("com.jtattoo.plaf.acryl.AcrylLookAndFeel");
		} catch (Exception e) {
			log.error("", e);
		}
	}
	
	private JLabel lbVersion;
	private JLabel lbProduct;
	private JLabel lbPatch;
	private JLabel lbCopyright;
	private JButton btnCheck;
	private JButton btnIns;
	private LinkButton btnNews;
	private LinkButton btnRestore;
	private JProgressBar progress;
	private JLabel progressLab;
	
	/**
	 * Progress window used to scale the values given to setProcessValue; worker threads change it
	 * between stages.
	 */
	private int progressMin = 0;
	private int progressMax = 100;
	
	private VersionListFrame listWin;
	private UpdateNewsFrame newsPanel;
	
	
	private static final long serialVersionUID = 1L;
	
	public PatchInstallerFrame(ParamsBean params) {
		super(LocaleHandler.get("ui_title_installer"));
		// The size is set before initUI because several components take their bounds from getWidth
		// and getHeight.
		setSize(500, 300);
		setLocationRelativeTo(null);
		
		initUI();
		
		setVisible(true);
	}
	
	private void initUI() {
		// With a null layout, every component needs explicit bounds, or a location plus a size
		// from setComponentText.
		getContentPane().setLayout(null);
		getContentPane().setBackground(Colors.CONTENT_BG);
		
		// Order matters here. The patch label must exist before the restore link, which is placed
		// beside it, and the install button before the bar, which is placed above it. refreshInfo
		// runs last because it touches all of them.
		addProductLabel();
		addVersionLabel();
		addPatchLabel();
		addCheckButton();
		addInstallButton();
		addNewsButton();
		addRestoreButton();
		addProcessBar();
		addCopyRightLabel();
		
		initListWin();
		
		refreshInfo();
	}
	
	/**
	 * Builds the restore link beside the patch label, hidden until refreshInfo finds a backup. Its
	 * first text is the unformatted restore string, which refreshInfo replaces once it fills in
	 * the target version.
	 */
	private void addRestoreButton() {
		btnRestore = new LinkButton(LocaleHandler.get("ui_txt_restore"));
		int _x = lbPatch.getX() + lbPatch.getWidth() + 10;
		int _y = lbPatch.getY();
		btnRestore.setLocation(_x, _y);
		setComponentText(btnRestore, btnRestore.getText());
		btnRestore.setSize(btnRestore.getWidth(), lbPatch.getHeight());
		btnRestore.setVisible(false);
		final PatchInstallerFrame that = this;
		btnRestore.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ThreadExecutor.exec(new RestoreThread(that));
			}
		});
		getContentPane().add(btnRestore);
	}
	
	private void initListWin() {
		// Created hidden and centered, and linked back to this frame through setMainFrame.
		listWin = new VersionListFrame();
		listWin.setMainFrame(this);
		listWin.setVisible(false);
		listWin.setLocationRelativeTo(null);
	}
	
	/**
	 * Rebuilds the labels from the ini options on every call and resizes each to its text. For
	 * example, system version 8.0 with no arch entry shows the current-version text followed by
	 * "8.0 (32)". The restore and news links appear only while backup/rules.xml exists under the
	 * root path.
	 */
	public void refreshInfo() {
		String text = LocaleHandler.get("ui_txt_curVer") + " " + 
				ConfigUtils.getIniValue("options", "system_version", "");
		text = text + " (" + ConfigUtils.getIniValue("options", "arch", "32") + ")";
		setComponentText(lbVersion, text);
		
		//补丁
		text = ConfigUtils.getIniValue("options", "patch_version", "");
		// A blank patch version hides the label but leaves its old size, which the restore link
		// still uses for its position.
		if(StringUtils.isNotBlank(text)) {
			lbPatch.setVisible(true);
			setComponentText(lbPatch, LocaleHandler.get("ui_txt_curPatch") + " " + text);
		}else {
			lbPatch.setVisible(false);
		}

		//Roll Back
		btnRestore.setVisible(false);
		if(FileUtils.exists(ConfigUtils.getRootPath() + "/backup/rules.xml")) {
			// Placed after the patch label was resized above; a label at x 40 and 180 wide puts
			// the link at x 230.
			int _x = lbPatch.getX() + lbPatch.getWidth() + 10;
			int _y = lbPatch.getY();
			btnRestore.setLocation(_x, _y);
			btnRestore.setVisible(true);
			Rules rules = XmlUtils.convertXmlToBean(Rules.class, 
					ConfigUtils.getRootPath() + "/backup/rules.xml");
			// The restore string serves as a format pattern, with the backup's target version as
			// its argument.
			btnRestore.setText(String.format(LocaleHandler.get("ui_txt_restore"), 
					rules.getTargetVersion()));
			setComponentText(btnRestore, btnRestore.getText());
		}
		
		//New 
		btnNews.setVisible(false);
		if(FileUtils.exists(ConfigUtils.getRootPath() + "/backup/rules.xml")) {
			// Gated on the same backup file as the restore link, and placed 10 pixels right of the
			// version label.
			int _x = lbVersion.getX() + lbVersion.getWidth() + 10;
			int _y = lbVersion.getY();
			btnNews.setLocation(_x, _y);
			setComponentText(btnNews, btnNews.getText());
			btnNews.setVisible(true);
		}
	}
	
	private void addProcessBar() {
		//processBar
		progress = new JProgressBar(0, 100);
		// The bar sits 40 pixels above the install button: with the button at y 170, the bar is at
		// y 130, and it is 495 wide in the 500-wide frame.
		progress.setBounds(0, btnIns.getY() - 40, getWidth() - 5, 30);
		progress.setForeground(Colors.CONTENT_BG);
		progress.setBackground(Colors.CONTENT_BG);
		
		progressLab = new JLabel("0%" , SwingConstants.RIGHT);
		progressLab.setForeground(Colors.CONTENT_FG);
		// The right-aligned percentage label sits 30 pixels above the bar, at y 100.
		progressLab.setBounds(10, progress.getY() - 30, progress.getWidth() - 20, 30);
		progressLab.setFont(new Font(progressLab.getFont().getFontName(), Font.BOLD, 14));
		
		setProcessVisible(false);
		
		getContentPane().add(progressLab);
		getContentPane().add(progress);
	}
	
	@Override
	public void setProcessVisible(boolean flag) {
		progressLab.setVisible(flag);
		progress.setVisible(flag);
	}
	
	@Override
	public void setProcessMin(int min) {
		this.progressMin = min;
	}
	
	@Override
	public void setProcessMax(int max) {
		this.progressMax = max;
	}
	
	private int getRealProcess(int value) {
		// Scales a 0-100 value to the span between min and max, rounded. With the defaults 0 and
		// 100, a value of 40 stays 40; with min 50 and max 100, 40 becomes round(0.4 * 50) = 20.
		return (int) Math.round((value * 1.0d / 100 * (this.progressMax - this.progressMin)));
	}
	
	/**
	 * Moves the bar one step at a time from its current value to the scaled target, sleeping 10 ms
	 * per step, and sets the label to the text plus the step and a percent sign. Going from 20 to
	 * 60 takes 41 steps, about 0.4 s, during which the calling thread is blocked. When the target
	 * equals the current value, the else loop sets it once.
	 */
	@Override
	public void setProcessValue(int value, String text) {
		value = getRealProcess(value);
		int c = progress.getValue();
		if(value > c) {
			for(int k = c; k <= value; k++) {
				progress.setValue(k);
				progressLab.setText(text + k + "%");
				try {
					// An interrupt is only logged, and the animation carries on to the target.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					log.error("", e);
				}
			}
		}else {
			for(int k = c; k >= value; k--) {
				progress.setValue(k);
				progressLab.setText(text + k + "%");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					log.error("", e);
				}
			}
		}
	}

	/**
	 * refreshInfo places and shows the news link, and clicking it runs NewsThread. The news
	 * window's constructor makes it visible, so it is hidden again right after.
	 */
	private void addNewsButton() {
		btnNews = new LinkButton(LocaleHandler.get("ui_txt_updatecont"));
		getContentPane().add(btnNews);
		final PatchInstallerFrame that = this;
		btnNews.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ThreadExecutor.exec(new NewsThread(that));
			}
		});
		
		newsPanel = new UpdateNewsFrame(LocaleHandler.get("ui_txt_updatecont"));
		newsPanel.setVisible(false);
	}
	
	private void addInstallButton() {
		btnIns = new RoundButton(LocaleHandler.get("ui_txt_install"));
		btnIns.setBounds(280, 170, 110, 40);
		final PatchInstallerFrame that = this;
		btnIns.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The file chooser runs on the event thread, and only the install itself goes to
				// the executor; cancelling or closing the dialog does nothing.
				JFileChooser fc = new JFileChooser();
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				int ret = fc.showOpenDialog(null);
				if(ret == JFileChooser.APPROVE_OPTION) {
					 ThreadExecutor.exec(new InstallThread(fc.getSelectedFile().getPath(), that));
				}
			}
		});
		
		getContentPane().add(btnIns);
	}
	
	private void addCheckButton() {
		btnCheck = new RoundButton(LocaleHandler.get("ui_txt_check"));
		btnCheck.setBounds(110, 170, 110, 40);
		final PatchInstallerFrame that = this;
		btnCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ThreadExecutor.exec(new CheckThread(that));
			}
		});
		getContentPane().add(btnCheck);
	}
	
	private void addPatchLabel() {
		lbPatch = new JLabel();
		// Only a location is set here; setComponentText gives the label a size once refreshInfo
		// has text for it.
		lbPatch.setLocation(40, 85);
		lbPatch.setForeground(Colors.CONTENT_FG);
		getContentPane().add(lbPatch);
	}
	
	/**
	 * Sets the text and sizes the label to fit it: the text's pixel width in the label's font plus
	 * 20, with the height fixed at 30, because the null layout sizes nothing.
	 */
	private void setComponentText(JLabel label, String text) {
		label.setText(text);
		int w = label.getFontMetrics(label.getFont())
				.stringWidth(text);
		label.setSize(w + 20, 30);
	}
	
	private void addVersionLabel() {
		lbVersion = new JLabel();
		lbVersion.setLocation(40, 60);
		lbVersion.setForeground(Colors.CONTENT_FG);
		getContentPane().add(lbVersion);
	}
	
	private void addProductLabel() {
		lbProduct = new JLabel();
		// The product name comes from the ini, with a fixed fallback when the key is missing.
		lbProduct.setText(ConfigUtils.getIniValue("options", "product_code", "ZKBioSecurity"));
		lbProduct.setBounds(40, 10, getWidth() - 40, 50);
		lbProduct.setForeground(Colors.TITLE_FG);
		lbProduct.setFont(new Font(lbProduct.getFont().getFontName(), Font.BOLD, 30));
		getContentPane().add(lbProduct);
	}

	private void addCopyRightLabel() {
		JPanel bottomPanel = new JPanel();
		bottomPanel.setSize(getWidth(), 50);
		// The strip is 50 pixels tall and starts 75 pixels above the frame's bottom edge, at y 225
		// in the 300-high frame.
		bottomPanel.setLocation(0, getHeight() - 75);
		bottomPanel.setLayout(null);
		bottomPanel.setBackground(Colors.BOTTOM_BG);
		getContentPane().add(bottomPanel);
		
		String copyright = "Copyright © " + Calendar.getInstance().get(Calendar.YEAR)
				+ " Example Corp. All rights reserved";
		lbCopyright = new JLabel(copyright, SwingConstants.CENTER);
		lbCopyright.setSize(getWidth(), 50);
		lbCopyright.setForeground(Color.WHITE);
		bottomPanel.add(lbCopyright);
	}

	/**
	 * These fluent setters return this for chaining. They only replace fields; they neither add
	 * the new component to the window nor remove the old one.
	 */
	public PatchInstallerFrame setLbVersion(JLabel lbVersion) {
		this.lbVersion = lbVersion;
		return this;
	}

	public PatchInstallerFrame setLbProduct(JLabel lbProduct) {
		this.lbProduct = lbProduct;
		return this;
	}

	public PatchInstallerFrame setLbPatch(JLabel lbPatch) {
		this.lbPatch = lbPatch;
		return this;
	}

	public PatchInstallerFrame setLbCopyright(JLabel lbCopyright) {
		this.lbCopyright = lbCopyright;
		return this;
	}

	public PatchInstallerFrame setBtnCheck(JButton btnCheck) {
		this.btnCheck = btnCheck;
		return this;
	}

	public PatchInstallerFrame setBtnIns(JButton btnIns) {
		this.btnIns = btnIns;
		return this;
	}
	
	public PatchInstallerFrame setBtnNews(LinkButton btnNews) {
		this.btnNews = btnNews;
		return this;
	}
	
	public PatchInstallerFrame setBtnRestore(LinkButton btnRestore) {
		this.btnRestore = btnRestore;
		return this;
	}

	public PatchInstallerFrame setProgress(JProgressBar progress) {
		this.progress = progress;
		return this;
	}

	public PatchInstallerFrame setProgressLab(JLabel progressLab) {
		this.progressLab = progressLab;
		return this;
	}

	/**
	 * Unlike setProcessMin and setProcessMax, these return the frame, though both pairs change the
	 * same fields.
	 */
	public PatchInstallerFrame setProgressMin(int progressMin) {
		this.progressMin = progressMin;
		return this;
	}

	public PatchInstallerFrame setProgressMax(int progressMax) {
		this.progressMax = progressMax;
		return this;
	}

	public PatchInstallerFrame setListWin(VersionListFrame listWin) {
		this.listWin = listWin;
		return this;
	}

	public PatchInstallerFrame setNewsPanel(UpdateNewsFrame newsPanel) {
		this.newsPanel = newsPanel;
		return this;
	}

	public JLabel getLbVersion() {
		return lbVersion;
	}

	public JLabel getLbProduct() {
		return lbProduct;
	}

	public JLabel getLbPatch() {
		return lbPatch;
	}

	public JLabel getLbCopyright() {
		return lbCopyright;
	}

	public JButton getBtnCheck() {
		return btnCheck;
	}

	public JButton getBtnIns() {
		return btnIns;
	}
	
	public LinkButton getBtnNews() {
		return btnNews;
	}

	public LinkButton getBtnRestore() {
		return btnRestore;
	}

	public JProgressBar getProgress() {
		return progress;
	}

	public JLabel getProgressLab() {
		return progressLab;
	}

	public int getProgressMin() {
		return progressMin;
	}

	public int getProgressMax() {
		return progressMax;
	}

	public VersionListFrame getListWin() {
		return listWin;
	}

	public UpdateNewsFrame getNewsPanel() {
		return newsPanel;
	}
	
}
