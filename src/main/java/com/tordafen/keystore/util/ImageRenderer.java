/*
 * Draws an ImageIcon into a new ARGB image and returns it as a new icon. When scaling is
 * requested, the image is shrunk to fit 120 by 120 while keeping its aspect ratio. When a frame
 * color is given, the canvas grows by 6 pixels in each dimension and a rectangle outline is drawn
 * before the image is placed inside it.
 */
package com.tordafen.keystore.util;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Renders an image icon, optionally scaled down to a maximum size and surrounded by a frame.
 */
public final class ImageRenderer {
	private static final int MAX_WIDTH = 120;
	private static final int MAX_HEIGHT = 120;
	
	private static final int BORDER_WIDTH = 6;
	
	private ImageRenderer() {
	}
	
	public static Icon getFramedIcon(final ImageIcon image, final Color frameColor, final boolean scale) {
		// The extra 6 pixels are not split evenly. The image starts 4 pixels in, which leaves 2
		// pixels on the right and bottom.
		int border = frameColor != null ? BORDER_WIDTH : 0;
		int realWidth;
		int realHeight;
		boolean renderResized;
		
		// Only oversized images are scaled; smaller ones are never enlarged.
		if (scale && (image.getIconWidth() > MAX_WIDTH || image.getIconHeight()  > MAX_HEIGHT)) {
			renderResized = true;
			float widthResize = ((float)MAX_WIDTH) / image.getIconWidth();
			float heightResize = ((float)MAX_HEIGHT) / image.getIconHeight();
			
			// Applies the smaller factor so both sides fit. For a 240x120 image, the factors are
			// 0.5 and 1.0, so the image becomes 120x60, or 126x66 with a frame.
			if (widthResize > heightResize) {
				realWidth = (int)(image.getIconWidth() * heightResize) + border;
				realHeight = (int)(image.getIconHeight() * heightResize) + border;
			} else {
				realWidth = (int)(image.getIconWidth() * widthResize) + border;
				realHeight = (int)(image.getIconHeight() * widthResize) + border;
			}
		} else {
			renderResized = false;
			realWidth = image.getIconWidth() + border;
			realHeight = image.getIconHeight() + border;
		}
		
		// ARGB keeps pixels outside the frame and image transparent.
		BufferedImage bufFinal = new BufferedImage(realWidth, realHeight, BufferedImage.TYPE_INT_ARGB);
		GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Graphics2D g2d = gEnv.createGraphics(bufFinal);
				
		g2d.setRenderingHint(
				RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHint(
				RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(
				RenderingHints.KEY_ALPHA_INTERPOLATION, 
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(
				RenderingHints.KEY_DITHERING,
				RenderingHints.VALUE_DITHER_ENABLE);
		g2d.setRenderingHint(
				RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_NORMALIZE);
		
		if (renderResized) {
			// Bilinear interpolation is requested only when the image is actually resized.
			g2d.setRenderingHint(
					RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}

		int iconsX = 0;
		int iconsY = 0;
		if (frameColor != null) {
			// The offset is 4 and the stroke is 2 wide. For a 126x66 canvas, the outline is drawn
			// at (2,2) with size 122x62.
			iconsX = BORDER_WIDTH - 2;
			iconsY = BORDER_WIDTH - 2;
			
			g2d.setColor(frameColor);
			g2d.setStroke(new BasicStroke(iconsX / 2f));
			g2d.drawRect(iconsX / 2, iconsY / 2, realWidth - iconsX, realHeight - iconsY);
		}
		
		// The target size is the canvas minus the border, which is the scaled size when resizing
		// happened.
		g2d.drawImage(image.getImage(), iconsX, iconsY, realWidth - border, realHeight - border, null);
		g2d.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, 1.0f)); 
		// Releases the graphics context before the image is wrapped in a new icon.
		g2d.dispose();
		
		return new ImageIcon(bufFinal);
	}
}
