/*
 * A resizable text window that shows update.txt from the working directory. open shows the window
 * and loads the file, and closing only hides it, so it can be opened again with its content.
 */
package com.quanetia.patch.ui;

import com.quanetia.patch.bean.Colors;
import com.quanetia.patch.utils.FileUtils;

import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateNewsFrame extends ZFrame {
	
	private static final Logger log = LoggerFactory.getLogger(UpdateNewsFrame.class);
	
	private static final long serialVersionUID = 1L;
	
	private JTextArea cont;
	
	public void open() {
		setVisible(true);
		// When the file is missing or fails to read, the area keeps whatever text it already had;
		// read errors are only logged.
		if(FileUtils.exists(System.getProperty("user.dir") + "/update.txt")) {
			try {
				cont.setText(FileUtils.read(System.getProperty("user.dir") + "/update.txt"));
			} catch (Exception e) {
				log.error("", e);
			}
		}
	}
	
	private void initUI() {
		cont = new JTextArea();
		cont.setEditable(false);
		cont.setBackground(Colors.CONTENT_V_BG);
		cont.setForeground(Colors.CONTENT_FG);
		cont.setFont(new Font(cont.getFont().getFontName(), Font.BOLD, 12));
		JScrollPane jsp = new JScrollPane(cont);
		getContentPane().add(jsp);
	}

	public UpdateNewsFrame(String title) {
		super(title);
		setSize(500, 400);
		setResizable(true);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		getContentPane().setBackground(Colors.CONTENT_V_BG);
		
		initUI();
		
		// The window is shown as soon as it is built, so callers that want it hidden, as the main
		// frame does, must hide it afterwards.
		setVisible(true);
	}
	
}
