/*
 * Button that paints its own rounded background and switches between a normal and a hover color as
 * the mouse enters and leaves, then lets JButton draw the text on top.
 */
package com.quanetia.patch.ui;

import com.quanetia.patch.bean.Colors;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * Description: 圆角按钮
 */
public class RoundButton extends JButton {

	private static final long serialVersionUID = 1L;
	private Color color_bg;
	private Color color_hover;
	private boolean hover;

	public RoundButton(String text) {
		this(text, Colors.BUTTON_BG, Colors.BUTTON_HOVER_BG);
	}

	public RoundButton(String text, Color bg, Color hoverBg) {
		super(text);
		this.color_bg = bg;
		this.color_hover = hoverBg;
		setForeground(Colors.BUTTON_FG);
		// With content fill, border and focus painting off, only the custom background and the
		// label are drawn.
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent e) {
				hover = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hover = false;
				repaint();
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Painting on a copy keeps the antialiasing hint and fill color from leaking into the text
		// painting that follows.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(hover ? color_hover : color_bg);
		// An arc size equal to the height makes both ends half circles; for example, a 110x36
		// button gets 36-pixel arcs.
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, getHeight(), getHeight());
		g2.dispose();
		// Called after the fill so the text is drawn above the background.
		super.paintComponent(g);
	}

}
