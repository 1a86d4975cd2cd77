/*
 * Abstract JPanel base for renderers that lays out children left to right, keeps fixed 5-pixel
 * insets, and paints a rounded highlight with an offset shadow behind its children when flagged as
 * selected.
 */
package com.tordafen.keystore.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Renderer panel that paints a rounded highlight behind itself when selected.
 */
public abstract class LP7Renderer extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final Color SELECTED_COLOR = UIManager.getColor("Background.selected.color");
	private static final Color SHADOW_COLOR = UIManager.getColor("Background.shadow.color");

	private boolean selected;
	private Insets insets = new Insets(5, 5, 5, 5);

	protected LP7Renderer() {
		super();

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));	
	}
	
	public final void setSelected(final boolean selected) {
		// Does not repaint; the flag takes effect on the next paint.
		this.selected = selected;
	}
	
	public void paint(final Graphics graphic) {
		Graphics2D graphic2 = (Graphics2D)graphic;
		
		int width = this.getWidth();
		int height = this.getHeight();
		
		if (this.selected) {
			// The shadow is filled one pixel down and right, and the highlight of the same size
			// then covers it from the origin. A one-pixel shadow rim shows on the bottom and right
			// edges.
			graphic2.setColor(SHADOW_COLOR);
			graphic2.fillRoundRect(1, 1, width - 1, height - 1, 15, 15);
			
			graphic2.setColor(SELECTED_COLOR);
			graphic2.fillRoundRect(0, 0, width - 1, height - 1, 15, 15);
		}
		
		// Runs after the highlight so the children are drawn over it.
		super.paint(graphic);
	}
	
	public final Insets getInsets() {
		return this.insets;
	}
}
