/*
 * A bold label with a hand cursor that acts as a clickable link. It swaps between two colors as
 * the mouse enters and leaves, and turns a click into an ActionEvent for its single listener.
 */
package com.quanetia.patch.ui;

import com.quanetia.patch.bean.Colors;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

public class LinkButton extends JLabel {

	private static final long serialVersionUID = 1L;
	private Color color_out;
	private Color color_over;
	private ActionListener ac;
	
	/**
	 * Holds only one listener, so a later call replaces the earlier one instead of adding to it.
	 */
	public void addActionListener(ActionListener ac) {
		this.ac = ac;
	}
	
	/**
	 * Sets no colors and no mouse handling, so a label built this way neither highlights nor fires
	 * clicks.
	 */
	public LinkButton() {
		super();
	}
	
	public LinkButton(String text) {
		this(text, Colors.LINK_FG, Colors.LINK_HOVER_FG);
	}
	
	public LinkButton(String text, Color out, Color over) {
		super(text);
		this.color_out = out;
		this.color_over = over;
		setForeground(this.color_out);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
		addLinkButtonMouseEvent();
	}
	
    private void addLinkButtonMouseEvent() {
    	addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				setForeground(color_out);
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				setForeground(color_over);
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// The event keeps the mouse event's source and id, with an empty command string.
				if(LinkButton.this.ac != null)
					LinkButton.this.ac.actionPerformed(new ActionEvent(e.getSource(), e.getID(), ""));
			}
		});
    }
	
}
