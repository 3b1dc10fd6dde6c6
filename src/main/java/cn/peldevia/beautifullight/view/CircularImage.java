/*
 * Draws a filled circle in color, ringed by a grey line two pixels wide, centred in the view and
 * sized to its shorter side.
 */
package cn.peldevia.beautifullight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round colour swatch: a circle filled with color, inside a grey rim.
 */
public class CircularImage extends ImageView {

	/**
	 * Public and set directly; the view shows a new value only after it is redrawn, such as after
	 * invalidate().
	 */
	public int color = Color.TRANSPARENT;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 2-pixel inset keeps the ring inside the view: a 100×80 view draws a circle of radius
		// 38.
		float radius = Math.min(getWidth(), getHeight()) / 2f - 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
