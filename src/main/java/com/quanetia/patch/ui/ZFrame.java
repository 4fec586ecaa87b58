/*
 * Base frame that is not resizable and exits the JVM on close; subclasses may change the close
 * operation.
 */
package com.quanetia.patch.ui;

import javax.swing.JFrame;

/**
 * Description: 窗口基类，关闭即退出程序，不可调整大小
 */
public class ZFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public ZFrame(String title) {
		super(title);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setResizable(false);
	}

}
