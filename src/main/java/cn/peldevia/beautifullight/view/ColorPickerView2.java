/*
 * Draws a hue sweep overlaid by a white fade, marks the touched point, and turns touch coordinates
 * back into a colour through HSV. The wheel's size is fixed in the constructor and the view always
 * measures to it. Two optional listeners receive the colour as red, green and blue: one on every
 * touch inside the wheel, the other when the finger lifts.
 */
package cn.peldevia.beautifullight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * 色盘: a colour wheel, hue by angle, white at the centre and full colour at the rim. Its
 * diameter is 180.5 times scale. Pressing and dragging inside the wheel reports each colour;
 * lifting the finger reports the last one.
 */
public class ColorPickerView2 extends View {

	/**
	 * Red appears at both ends, so the sweep wraps round without a seam.
	 */
	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED };
	private int size;
	private float radius;
	private int color;
	private float markX, markY;
	private Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangeLinten colorChangeLinten;
	private OnFingerUpLinten fingerUpLinten;

	public ColorPickerView2(Context context, int initialColor, double scale) {
		super(context);
		// The size is truncated to whole pixels; the radius is half of it and is also the centre's
		// coordinate on both axes.
		size = (int) (180.5 * scale);
		radius = size / 2f;
		color = initialColor;
		markX = markY = radius;
		wheelPaint.setShader(new SweepGradient(radius, radius, HUES, null));
		// Opaque white at the centre fades to transparent at the rim, so saturation appears to
		// grow with distance; Math.max keeps the gradient's radius positive for a zero-sized
		// wheel.
		whitePaint.setShader(new RadialGradient(radius, radius, Math.max(radius, 1),
				Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeWidth(3);
		markPaint.setColor(Color.DKGRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's size limits are ignored, and the view always takes its own size.
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(radius, radius, radius, wheelPaint);
		canvas.drawCircle(radius, radius, radius, whitePaint);
		// The marker ring is a fifteenth of the radius across, but never under 4 pixels.
		canvas.drawCircle(markX, markY, Math.max(radius / 15, 4), markPaint);
	}

	/**
	 * The colour under (x, y), or 0 outside the wheel.
	 */
	int colorAt(float x, float y) {
		// Returns 0 for points outside the circle. Inside it the value is 1 and the colour fully
		// opaque, so 0 never stands for a real colour; the centre gives white, and the right-hand
		// edge (angle 0, saturation 1) gives red.
		double dx = x - radius, dy = y - radius;
		double distance = Math.hypot(dx, dy);
		if (distance > radius) {
			return 0;
		}
		float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
		if (hue < 0) {
			hue += 360;
		}
		return Color.HSVToColor(new float[] { hue, (float) (distance / radius), 1f });
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The action is not masked, so multi-touch pointer events fall into none of these cases.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int picked = colorAt(event.getX(), event.getY());
			// Touches outside the circle leave the colour and the marker as they were and send no
			// update.
			if (picked != 0) {
				color = picked;
				markX = event.getX();
				markY = event.getY();
				invalidate();
				if (colorChangeLinten != null) {
					colorChangeLinten.onColorChange(Color.red(color), Color.green(color), Color.blue(color));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (fingerUpLinten != null) {
				// Reports the last colour picked, or initialColor if no touch has landed inside
				// the wheel.
				fingerUpLinten.onFingerUp(Color.red(color), Color.green(color), Color.blue(color));
			}
			break;
		}
		// Returning true for every event keeps the move and up events coming after a down.
		return true;
	}

	public void setOnColorChangeLinten(OnColorChangeLinten linten) {
		colorChangeLinten = linten;
	}

	public void setOnFingerUpLinten(OnFingerUpLinten linten) {
		fingerUpLinten = linten;
	}

	public interface OnColorChangeLinten {
		void onColorChange(int red, int green, int blue);
	}

	public interface OnFingerUpLinten {
		void onFingerUp(int red, int green, int blue);
	}
}
