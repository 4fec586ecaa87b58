/*
 * Shows versions from the upgrade server as clickable panels and keeps one of them selected;
 * confirming starts an UpgradeThread on the shared pool. The frame is also that thread's progress
 * target through the IProcess methods, which map a 0–100 value into a configurable part of the
 * progress bar. Call setData before showing the window again, because it rebuilds the list, clears
 * the selection and hides the progress bar.
 */
package com.quanetia.patch.ui;

import com.quanetia.patch.bean.Colors;
import com.quanetia.patch.bean.VersionItem;
import com.quanetia.patch.handler.LocaleHandler;
import com.quanetia.patch.thread.ThreadExecutor;
import com.quanetia.patch.thread.UpgradeThread;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Description: 版本列表，选中一个版本后确定即在线升级
 */
public class VersionListFrame extends ZFrame implements IProcess {

	private static final long serialVersionUID = 1L;

	private PatchInstallerFrame mainFrame;
	private JPanel listPanel;
	/**
	 * The selected panel, null until the user clicks one; exposed through getActiveItem.
	 */
	private VersionPanel activeItem;
	private RoundButton btnSure;
	private JProgressBar progress;
	private JLabel progressLab;

	/**
	 * Target range for setProcessValue; the default 0..100 maps values one to one.
	 */
	private int progressMin = 0;
	private int progressMax = 100;

	public VersionListFrame() {
		super(LocaleHandler.get("ui_title_versions"));
		setSize(420, 360);
		// Overrides ZFrame's exit-on-close, so closing the list only hides it and the program
		// keeps running.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		getContentPane().setBackground(Colors.UI_BG);

		listPanel = new JPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		listPanel.setBackground(Colors.CONTENT_V_BG);
		JScrollPane jsp = new JScrollPane(listPanel);
		jsp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jsp.getViewport().setBackground(Colors.CONTENT_V_BG);
		jsp.setBackground(Colors.UI_BG);
		getContentPane().add(jsp, BorderLayout.CENTER);

		// Null layout: children get absolute bounds computed from the 420-pixel width set above,
		// so setSize must stay ahead of these calls.
		JPanel bottom = new JPanel(null);
		bottom.setPreferredSize(new Dimension(getWidth(), 90));
		bottom.setBackground(Colors.BOTTOM_V_BG);
		progressLab = new JLabel("", SwingConstants.RIGHT);
		progressLab.setForeground(Colors.BUTTON_FG);
		progressLab.setBounds(10, 5, getWidth() - 40, 20);
		progress = new JProgressBar(0, 100);
		// Width is 420 - 40 = 380 pixels, the same as the label above it.
		progress.setBounds(10, 25, getWidth() - 40, 16);
		progress.setForeground(Colors.BUTTON_V_BG);
		progress.setBackground(Colors.CONTENT_V_BG);
		btnSure = new RoundButton(LocaleHandler.get("ui_txt_sure"), Colors.BUTTON_V_BG, Colors.BUTTON_V_HOVER_BG);
		// Centered horizontally: (420 - 110) / 2 = 155.
		btnSure.setBounds((getWidth() - 110) / 2, 45, 110, 36);
		final VersionListFrame that = this;
		btnSure.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The upgrade runs on a pool thread so the Swing event thread stays responsive;
				// this frame is passed in as the progress target.
				ThreadExecutor.exec(new UpgradeThread(that));
			}
		});
		bottom.add(progressLab);
		bottom.add(progress);
		bottom.add(btnSure);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		// The progress bar and label stay hidden until setProcessVisible(true) is called.
		setProcessVisible(false);
	}

	/**
	 * 显示版本列表，未选中任何版本
	 */
	public void setData(List<VersionItem> versions) {
		// Old panels and the old selection are dropped, so a reload never keeps a stale selection.
		listPanel.removeAll();
		activeItem = null;
		for (VersionItem version : versions) {
			listPanel.add(new VersionPanel(version));
		}
		btnSure.setVisible(true);
		setProcessVisible(false);
		// revalidate lays out the new children and repaint clears the removed ones; without these
		// calls the list can keep showing old content.
		listPanel.revalidate();
		listPanel.repaint();
	}

	/**
	 * Keeps a single highlight: the previous item gets the normal border back before the new item
	 * gets the active border.
	 */
	private void select(VersionPanel item) {
		if (activeItem != null) {
			activeItem.setBorder(BorderFactory.createLineBorder(Colors.ITEM_BD, 2));
		}
		activeItem = item;
		item.setBorder(BorderFactory.createLineBorder(Colors.ITEM_ACTIVE_BD, 2));
	}

	@Override
	public void setProcessValue(int value, String text) {
		// Maps value into [progressMin, progressMax] with integer arithmetic. With min 20, max 60
		// and value 50, this gives 20 + 50 * 40 / 100 = 40, and the label shows the text followed
		// by 40%.
		int real = progressMin + value * (progressMax - progressMin) / 100;
		progress.setValue(real);
		progressLab.setText(text + real + "%");
	}

	@Override
	public void setProcessVisible(boolean flag) {
		progress.setVisible(flag);
		progressLab.setVisible(flag);
	}

	@Override
	public void setProcessMin(int min) {
		// Stored without checks; the new bound takes effect on the next setProcessValue call.
		this.progressMin = min;
	}

	@Override
	public void setProcessMax(int max) {
		this.progressMax = max;
	}

	public VersionPanel getActiveItem() {
		return activeItem;
	}

	public RoundButton getBtnSure() {
		return btnSure;
	}

	public PatchInstallerFrame getMainFrame() {
		return mainFrame;
	}

	public void setMainFrame(PatchInstallerFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	/**
	 * 版本项，点击选中
	 */
	public class VersionPanel extends JPanel {

		private static final long serialVersionUID = 1L;
		private VersionItem data;

		/**
		 * An inner (non-static) class, so its click handler can call the enclosing frame's select.
		 */
		public VersionPanel(VersionItem data) {
			super(new BorderLayout(0, 4));
			this.data = data;
			setBackground(Colors.CONTENT_V_BG);
			setBorder(BorderFactory.createLineBorder(Colors.ITEM_BD, 2));
			JLabel version = new JLabel(" " + data.getVersion());
			version.setForeground(Colors.ITEM_CONT_FG);
			version.setFont(new Font(version.getFont().getFontName(), Font.BOLD, 16));
			add(version, BorderLayout.NORTH);
			// Notes are HTML-escaped before newlines become <br>, so any tags in the text show
			// literally; a null note renders as the text null.
			String cont = StringEscapeUtils.escapeHtml4(String.valueOf(data.getCont())).replace("\n", "<br>");
			JLabel notes = new JLabel("<html><div style='padding:2px 6px'>" + cont + "</div></html>");
			notes.setForeground(Colors.ITEM_CONT_FG);
			add(notes, BorderLayout.CENTER);
			// Caps the height at the preferred height so BoxLayout stacks items at their natural
			// size instead of stretching them to fill the viewport.
			setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height));
			addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					select(VersionPanel.this);
				}
			});
		}

		public VersionItem getData() {
			return data;
		}
	}

}
