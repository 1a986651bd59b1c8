/*
 * Tracks one finger over the points of a GestureContentView. Each point the finger enters is added
 * to path, and lines are drawn between the point centres plus a trailing line to the finger. On
 * lift, path becomes a string of point numbers. That string goes to the callback as it is or, in
 * verify mode, its MD5 is compared with passWord. Input then stays blocked until
 * clearDrawlineState runs, so the caller must call it after every finished gesture.
 */
package neat.smart.assistance.phone.gesture;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.tcxy.assistance.zyt;

/**
 * 手势画线层: 跟随手指把经过的点连起来, 抬起时回调点的编号串.
 */
public class GestureDrawline extends View {

	private List<GestureContentView.Point> points;
	/**
	 * The points in the order they were entered; exactly these are marked selected.
	 */
	private List<GestureContentView.Point> path = new ArrayList<GestureContentView.Point>();
	private boolean isVerify;
	private String passWord;
	private GestureCallBack callBack;
	private boolean isDrawEnable = true; // 抬手后到清除前不再接受输入
	private float moveX, moveY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Handler handler = new Handler(Looper.getMainLooper());

	public GestureDrawline(Context context, List<GestureContentView.Point> points, boolean isVerify,
			String passWord, GestureCallBack callBack) {
		super(context);
		this.points = points;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint.setColor(Color.rgb(0x33, 0x99, 0xff));
		paint.setStrokeWidth(8);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 1; i < path.size(); i++) {
			canvas.drawLine(path.get(i - 1).centerX(), path.get(i - 1).centerY(),
					path.get(i).centerX(), path.get(i).centerY(), paint);
		}
		if (isDrawEnable && !path.isEmpty()) {
			GestureContentView.Point last = path.get(path.size() - 1);
			canvas.drawLine(last.centerX(), last.centerY(), moveX, moveY, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isDrawEnable) {
			return true;
		}
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		// No break here: a press falls through to the move case, so the point under the finger is
		// picked at once.
		case MotionEvent.ACTION_DOWN: // 丢掉被取消的手势留下的点
			for (GestureContentView.Point p : path) {
				p.setChecked(false);
			}
			path.clear();
		case MotionEvent.ACTION_MOVE:
			for (GestureContentView.Point p : points) {
				if (!p.selected && p.contains(moveX, moveY)) {
					p.setChecked(true);
					path.add(p);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A lift with no point entered reports nothing and leaves input enabled.
			if (path.isEmpty()) {
				break;
			}
			isDrawEnable = false;
			// Example: entering points 0, 1, 2 and 4 yields the code "0124".
			StringBuilder code = new StringBuilder();
			for (GestureContentView.Point p : path) {
				code.append(p.num);
			}
			// In verify mode passWord must therefore hold the digest as zyt.md5 returns it, not
			// the raw code.
			if (!isVerify) {
				callBack.onGestureCodeInput(code.toString());
			} else if (zyt.md5(code.toString()).equals(passWord)) {
				callBack.checkSuccess();
			} else {
				callBack.checkFail();
			}
			break;
		}
		invalidate();
		return true;
	}

	/** 延时清除画线和选中状态, 之后可重新输入 */
	public void clearDrawlineState(long delayTime) {
		// Posted to the main looper, so the reset runs on the UI thread whichever thread calls
		// this; each call posts its own reset.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (GestureContentView.Point p : path) {
					p.setChecked(false);
				}
				path.clear();
				isDrawEnable = true;
				invalidate();
			}
		}, delayTime);
	}

	public interface GestureCallBack {
		/** 用户输入的手势编号串 */
		void onGestureCodeInput(String inputCode);

		void checkSuccess();

		void checkFail();
	}
}
