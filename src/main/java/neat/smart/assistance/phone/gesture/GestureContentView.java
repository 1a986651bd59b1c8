/*
 * Builds a square of side width from nine Point children and one GestureDrawline added last. Being
 * last, the line layer is drawn above the points and receives the touches over the whole square.
 * onLayout divides the square into a 3x3 grid of cells and insets each point within its cell. The
 * drawline hit-tests the points in this view's coordinates, which match its own because it is laid
 * out at the origin with the full size.
 */
package neat.smart.assistance.phone.gesture;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * 手势密码容器: 3x3 个点 (编号 "0".."8", 按行从左上开始) 加一层画线的 GestureDrawline.
 */
public class GestureContentView extends ViewGroup {

	private int width;
	private List<Point> points = new ArrayList<Point>();
	private GestureDrawline drawline;

	public GestureContentView(Context context, int width, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		this.width = width;
		for (int i = 0; i < 9; i++) {
			Point p = new Point(context, i);
			points.add(p);
			addView(p);
		}
		drawline = new GestureDrawline(context, points, isVerify, passWord, callBack);
		addView(drawline);
	}

	/** 把手势视图放到指定的容器里 */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(width, width));
	}

	/** 延时清除画线和选中状态 */
	public void clearDrawlineState(long delayTime) {
		drawline.clearDrawlineState(delayTime);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is always width by width, whatever size the parent offers.
		setMeasuredDimension(width, width);
		int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		drawline.measure(spec, spec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example: a 900 px side gives block 300 and pad 50, so point 4, at row 1 and column 1, is
		// laid out from (350, 350) to (550, 550).
		int block = (r - l) / 3;
		int pad = block / 6;
		for (Point p : points) {
			int x = p.num % 3 * block, y = p.num / 3 * block;
			p.layout(x + pad, y + pad, x + block - pad, y + block - pad);
		}
		drawline.layout(0, 0, r - l, b - t);
	}

	/** 一个点 */
	static class Point extends View {
		final int num;
		/**
		 * Set by the drawline; a selected point is skipped in later hit tests, so it can enter one
		 * gesture only once.
		 */
		boolean selected;
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Point(Context context, int num) {
			super(context);
			this.num = num;
			paint.setStrokeWidth(3);
		}

		void setChecked(boolean checked) {
			selected = checked;
			invalidate();
		}

		boolean contains(float x, float y) {
			return x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom();
		}

		int centerX() {
			return (getLeft() + getRight()) / 2;
		}

		int centerY() {
			return (getTop() + getBottom()) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float r = getWidth() / 2f;
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(selected ? Color.rgb(0x33, 0x99, 0xff) : Color.LTGRAY);
			// A radius of r - 2 keeps the 3 px stroke inside the view's bounds; a selected point
			// also gets a filled dot one third of the radius.
			canvas.drawCircle(r, r, r - 2, paint);
			if (selected) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(r, r, r / 3, paint);
			}
		}
	}
}
