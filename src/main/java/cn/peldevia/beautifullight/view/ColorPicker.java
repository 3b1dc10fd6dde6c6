/*
 * Draws a colour ring centred in the view and lets the user drag a slider image around it,
 * reporting the colour under the finger to a listener. The constructor builds a sweep-gradient
 * paint for the ring and restores the slider offset from shared preferences. onDraw draws the ring
 * and the slider after moving the origin to the view centre. onTouchEvent acts only while the
 * finger stays in a band around the ring: it turns the touch angle into a position along
 * mCircleColors, interpolates a colour and saves the slider offset on release. setChengerColor
 * swaps the ring colours, which both drawing and touch sampling read.
 */
package cn.peldevia.beautifullight.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import cn.peldevia.beautifullight.R;
import cn.peldevia.beautifullight.utils.UtilSharedPreference;

/*pragma mark 彩色环控件
 *@param mHeight 高
 *@param mWidth  宽
 *@param downInCircle    是否在环上
 *@param ringWidht       环宽
 *@param mCenterPaint    滑块画笔
 *@param mPaint          环画笔
 *@param mRockPosition   滑块偏移位置
 *@param centerColor     中间色
 *@param mCircleColors   画环各个节点颜色
 *@param mListener		 OnColorChanged	监听器
 *@param r 彩环半径
 */

@SuppressLint("DrawAllocation")
public class ColorPicker extends View {

	private int mHeight;
	private int mWidth;
	/**
	 * Recorded on ACTION_DOWN so that moves count only for a gesture that began inside the band.
	 */
	private boolean downInCircle = true;
	private int ringWidht = 5;
	private Paint mCenterPaint;
	/**
	 * Slider offset from the view centre, not from the view's top-left; it is persisted across
	 * instances.
	 */
	private Point mRockPosition;
	private int centerColor = Color.parseColor("#eaedf5");
	/**
	 * Half of this value widens the touch band on each side of the ring.
	 */
	private int rudeRadius = 14;
	private Paint mPaint;
	private float r;
	private OnColorChangedListener mListener;
	private int mInitialColor;
	private int[] mCircleColors;

	/*pragma mark 构造函数
	 *@param screHeight 控件高度
	 *@param screWidht  控件宽度
	 *@param mCenterPaint    Paint,用于画滑块
	 *@param mRockPosition   Point 获取偏移位置
	 */
	public ColorPicker(Context context, int screHeight, int screWidht) {

		super(context);
		mHeight = screHeight;
		mWidth = screWidht;

		setMinimumHeight(screHeight);
		setMinimumWidth(screWidht);

		mCircleColors = new int[] { 0xFF000000, 0xFF000000, 0xFFF2E939,
				0xFF000000, 0xFFF2E939 };
		// The gradient is centred at (0,0), which becomes the view centre after the translate in
		// onDraw, so the ring and touch angles share one origin.
		Shader s = new SweepGradient(0, 0, mCircleColors, null);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setShader(s);
		mPaint.setStyle(Paint.Style.STROKE);

		// 环参数固定按1920分辨率取
		switch (1920) {
		case 1184:
			mPaint.setStrokeWidth(200);
			r = (mWidth / 2) * 0.7f - mPaint.getStrokeWidth() * 0.5f + 80;
			rudeRadius = 15;
			ringWidht = 4;
			break;
		case 1280:
			mPaint.setStrokeWidth(200);
			r = (mWidth / 2) * 0.7f - mPaint.getStrokeWidth() * 0.5f + 80;
			rudeRadius = 15;
			ringWidht = 4;
			break;
		// The switch tests the constant 1920, so only this branch runs; for example, width 1080
		// gives r = 540 × 0.7 − 125 + 120 = 373, since mWidth / 2 is integer division.
		case 1920:
			mPaint.setStrokeWidth(250);
			r = (mWidth / 2) * 0.7f - mPaint.getStrokeWidth() * 0.5f + 120;
			rudeRadius = 20;
			ringWidht = 6;
			break;

		
		default:
			mPaint.setStrokeWidth(200);
			r = (mWidth / 2) * 0.7f - mPaint.getStrokeWidth() * 0.5f + 80;
			rudeRadius = 15;
			ringWidht = 4;
			break;
		}

		mCenterPaint = new Paint();
		mCenterPaint.setAntiAlias(true);
		mCenterPaint.setColor(centerColor);
		mCenterPaint.setStyle(Paint.Style.STROKE);

		mRockPosition = new Point();
		// With nothing saved the offset is (0,0), which puts the slider's top-left corner at the
		// view centre.
		mRockPosition.set(
				UtilSharedPreference.getIntValue(context, "xRockPosition", 0),
				UtilSharedPreference.getIntValue(context, "yRockPosition", 0));
	}

	//pragma mark 更新滑块位置
	public void updatedrop(int x, int y) {
		mRockPosition.set(x, y);
		invalidate();
	}

	//pragma mark 保存滑块位置
	public void getXY(Context context) {
		System.out.println(mRockPosition.x + "   " + mRockPosition.y);
		UtilSharedPreference.saveInt(context, "xRockPosition", mRockPosition.x);
		UtilSharedPreference.saveInt(context, "yRockPosition", mRockPosition.y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(mWidth / 2, mHeight / 2);
		canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
		mCenterPaint.setStrokeWidth(ringWidht);

		// The bitmap's top-left corner, not its centre, is placed at the stored offset.
		canvas.drawBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.slide),
				mRockPosition.x, mRockPosition.y, null);
		super.onDraw(canvas);
	}

	 //pragma mark 过滤点击事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX() - mWidth / 2;
		float y = event.getY() - mHeight / 2;
		// The band spans a third of the stroke plus half of rudeRadius on each side of r; with r =
		// 373 that is 279.67 to 466.33, because 250 / 3 ≈ 83.33 and 20 / 2 = 10.
		boolean inCircle = inColorCircle(x, y, r + mPaint.getStrokeWidth()
				/ 3 + rudeRadius / 2, r - mPaint.getStrokeWidth() / 3 - rudeRadius
				/ 2);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// There is no break, so a down event falls through and also moves the slider at once.
			downInCircle = inCircle;

		case MotionEvent.ACTION_MOVE:
			if (downInCircle && inCircle) {
				// Screen y grows downward, so a touch straight below the centre gives π/2 and unit
				// 0.25, matching the sweep gradient's clockwise order.
				float angle = (float) Math.atan2(y, x);
				// need to turn angle [-PI ... PI] into unit [0....1]
				float unit = (float) (angle / (2 * Math.PI));
				if (unit < 0) {
					unit += 1;
				}
				mRockPosition.set((int) x, (int) y);
				// A listener must be set before the first touch inside the band.
				mListener.colorChanged(interpCircleColor(mCircleColors, unit));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			getXY(getContext());
			break;
		}
		// Returning true for every action keeps the move and up events of the gesture coming to
		// this view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(mWidth, mHeight);
	}

	 //pragma mark 是否在环上
	private boolean inColorCircle(float x, float y, float outRadius,
			float inRadius) {
		// π cancels out, so this compares squared distances; for example, a touch at (300, 0)
		// gives 90000, which lies between 279.67² and 466.33².
		double outCircle = Math.PI * outRadius * outRadius;
		double inCircle = Math.PI * inRadius * inRadius;
		double fingerCircle = Math.PI * (x * x + y * y);

		if (fingerCircle < outCircle && fingerCircle > inCircle) {
			return true;
		} else {
			return false;
		}
	}

	 //pragma mark 获取color值
	private int interpCircleColor(int colors[], float unit) {
		if (unit <= 0) {
			return colors[0];
		}
		if (unit >= 1) {
			return colors[colors.length - 1];
		}

		// With 5 colours and unit 0.3, p = 1.2, so i = 1 and the result lies 20% of the way from
		// colors[1] to colors[2].
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;

		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);

		return Color.argb(a, r, g, b);
	}

	 //pragma mark 取中间值
	private int ave(int s, int d, float p) {
		// For example, ave(0, 242, 0.2) = 0 + round(48.4) = 48.
		return s + Math.round(p * (d - s));
	}

	 //pragma mark 监听器
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public void setOnColorChangedListener(OnColorChangedListener l) {
		mListener = l;
	}

	public void setChengerColor(int newColor) {
		// Replacing mCircleColors as well as the shader keeps the colours reported on touch in
		// step with the ring that is drawn.
		mCircleColors = new int[] { newColor, newColor, 0xFF000000, 0xFF000000,
				newColor };
		Shader s = new SweepGradient(0, 0, mCircleColors, null);
		mPaint.setShader(s);
		mPaint.setStyle(Paint.Style.STROKE);
		invalidate();
	}
}
