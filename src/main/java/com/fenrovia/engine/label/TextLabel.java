package com.fenrovia.engine.label;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenrovia.engine.GeoPoint;
import com.fenrovia.engine.core.geo.CoordinateCodec;
import com.fenrovia.engine.map.model.PixelPoint;
import com.fenrovia.engine.map.model.Projection;

import java.util.List;

/**
 * The Class TextLabel.
 */
public class TextLabel implements LabelDrawable {

	/** A point where the label should be drawn. */
	private GeoPoint anchor;

	/** The text to be drawn. */
	private String text;

	/** The text paint. */
	private Paint paintPrimary;
	
	private Paint paintSecondary;

	/** The visible flag. */
	private boolean visible = false;

	/** Whether the text bounds still have to be computed. */
	private boolean needsLayout = true;

	/** The drawn bounds. */
	private Rect drawnBounds = new Rect();
	
	/** The text bounds */
	private Rect textBounds = new Rect();
	
	/** The line spacing */
	private double lineSpacing = 5;

	/** The neighbors. */
	public List neighbors = null;

	private String[] lines;
	
	/**
	 * Instantiates a new text label.
	 * 
	 * @param anchor
	 *            the anchor
	 * @param text
	 *            the text
	 * @param paintPrimary
	 *            the paint primary
	 * @param paintSecondary
	 *            the paint secondary
	 */
	public TextLabel(GeoPoint anchor, String text, Paint paintPrimary, Paint paintSecondary) {
		this.anchor = anchor;
		this.text = text;
		this.paintPrimary = paintPrimary;
		this.paintSecondary = paintSecondary;

	}

	/**
	 * Checks if is visible.
	 * 
	 * @return true, if is visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns false only when there is no anchor or no paint at all. A label hidden by an overlap
	 * still returns true, and the visible flag tells the two cases apart.
	 */
	@Override
	public synchronized boolean draw(Projection projection, byte drawZoom, Canvas canvas, PixelPoint topLeftPoint, int centerX, int centerY,
        float rotation) {
		if ((null == anchor) || (null == paintSecondary && null == paintPrimary)) {
			return false;
		}

		// Get current DrawX and DrawY coordinates of the label
		float drawX = (float) (CoordinateCodec.encodeLongitude(anchor.longitude, drawZoom) - topLeftPoint.x);
		float drawY = (float) (CoordinateCodec.encodeLatitude(anchor.latitude, drawZoom) - topLeftPoint.y);

		// Offsets from the rotation center, scaled by the screen density
		double offsetX = (drawX - centerX) * ScreenDensity.density;
		double offsetY = (drawY - centerY) * ScreenDensity.density;

		// Rotation is in degrees and is negated, so the label turns about (centerX, centerY) against the map
		// rotation. At 90°, cos is 0 and sin is -1, so an offset of (10, 0) becomes (0, 10).
		double cosTheta = Math.cos(-rotation / 180.0 * Math.PI);
        double sinTheta = Math.sin(-rotation / 180.0 * Math.PI);
		
        double rotatedDrawX = offsetX * cosTheta + offsetY * sinTheta;
        double rotatedDrawY = offsetY * cosTheta - offsetX * sinTheta;
        
        rotatedDrawX = centerX + rotatedDrawX;
        rotatedDrawY = centerY + rotatedDrawY;
        
		// Truncated to whole pixels so the bounds offset below and the text position agree.
		float labelX = (int) rotatedDrawX;
		float labelY = (int) rotatedDrawY;

		// Layout runs only once. Later changes to text or paint widths are not picked up.
		if (needsLayout) {
			lines = text.split(" - ");
			String longestLine = "";
			
			for (int i=0; i<lines.length; i++) {
				// The widest line is chosen by character count, not by measured pixel width.
				if (lines[i].length() > longestLine.length()) {
					longestLine = lines[i];
				}
			}
						
			// calculate bounds of text
			if (null != paintSecondary){
				paintSecondary.getTextBounds(longestLine, 0, longestLine.length(), textBounds);
			} else if (null != paintPrimary) {
				paintPrimary.getTextBounds(longestLine, 0, longestLine.length(), textBounds);
			}
			
			int height = textBounds.height();
			
			// Each side grows by half of n*(height + lineSpacing/2). With height 20 and 3 lines
			// that is 33.75, cut to whole pixels. The right edge gets 20 px of padding.
			textBounds.bottom += (height + lineSpacing/2)*lines.length/2;
			textBounds.top = (int) (textBounds.top - (height + lineSpacing/2)*lines.length/2);
			textBounds.right = textBounds.right + 20;

			needsLayout = false;
		}

		// Works on a copy so textBounds keeps its layout-time origin across redraws.
		drawnBounds = new Rect(textBounds);
		drawnBounds.offset((int) labelX - textBounds.width()/2, (int) labelY + textBounds.height()/2);

		// where should the label be drawn?
		visible = true;
		if (null != neighbors) {
			for (Object neighbor : neighbors) {
				// Every neighbor must be a TextLabel, or this throws ClassCastException. A
				// neighbor not drawn yet has an empty rect and is skipped.
				TextLabel label = (TextLabel) neighbor;
				Rect intersection = new Rect(drawnBounds);
				if (!label.drawnBounds.isEmpty() && intersection.intersect(label.drawnBounds)) {
					visible = false;
					break;
				}
			}
		}

		if (visible) {
			// draw text paint
			if (null != paintSecondary) {
				float i = (lines.length - 1);
				double startHeight = labelY - (paintSecondary.descent() + paintSecondary.ascent()) / 2 - ((paintSecondary.descent()-paintSecondary.ascent() + lineSpacing)*i) / 4;
				for (int j=0; j<lines.length; j++) {
					// Each baseline sits one line height plus lineSpacing below the previous one.
					float step = (float) (j*(paintSecondary.descent() - paintSecondary.ascent() + lineSpacing ) + startHeight); 
					canvas.drawText(lines[j], labelX, step, paintSecondary);
				}
			}

			// draw text paint
			if (null != paintPrimary) {
				float i = (lines.length - 1);
				double startHeight = labelY - (paintPrimary.descent() + paintPrimary.ascent()) / 2 - ((paintPrimary.descent()-paintPrimary.ascent() + lineSpacing)*i) / 4;
				for (int j=0; j<lines.length; j++) {
					float step = (float) (j*(paintPrimary.descent() - paintPrimary.ascent() + lineSpacing ) + startHeight); 
					canvas.drawText(lines[j], labelX, step, paintPrimary);
				}
			}
		}

		// mark the label as drawn
		return true;
	}
}
