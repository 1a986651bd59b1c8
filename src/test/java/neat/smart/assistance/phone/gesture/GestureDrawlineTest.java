/*
 * Checks under Robolectric that the gesture view's last child reports touched points as one code
 * string in touch order. It also checks that this child ignores further gestures until
 * clearDrawlineState has run and the main looper has been idled. The gesture helper assumes a 300
 * px square view, so each of the nine points is the centre of a 100 px cell.
 */
package neat.smart.assistance.phone.gesture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureDrawlineTest {

	private final List<String> codes = new ArrayList<String>();

	@Test
	public void reportsTouchedPointsInOrderAndClears() {
		GestureContentView view = new GestureContentView(RuntimeEnvironment.getApplication(), 300, false, "",
				new GestureDrawline.GestureCallBack() {
					@Override
					public void onGestureCodeInput(String inputCode) {
						codes.add(inputCode);
					}

					@Override
					public void checkSuccess() {
					}

					@Override
					public void checkFail() {
					}
				});
		int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
		view.measure(spec, spec);
		view.layout(0, 0, 300, 300);
		View line = view.getChildAt(view.getChildCount() - 1);

		gesture(line, 0, 1, 2, 4);
		assertEquals("[0124]", codes.toString());

		gesture(line, 6, 7); // 清除前不接受输入
		assertEquals(1, codes.size());

		view.clearDrawlineState(0L);
		// Idling the main looper runs what clearDrawlineState posted with its 0 ms delay; without
		// it the next gesture would still meet the uncleared state.
		shadowOf(Looper.getMainLooper()).idle();
		gesture(line, 4, 8);
		assertEquals("[0124, 48]", codes.toString());
	}

	/** 在各点中心依次按下/移动, 再抬起 (点 i 的中心: 列 i%3, 行 i/3, 每格 100px) */
	private static void gesture(View line, int... pts) {
		// Runs pts.length + 1 times, and the extra last pass repeats the final point as ACTION_UP.
		// For example, {4, 8} gives DOWN at (150,150), MOVE at (250,250), then UP at (250,250). An
		// empty pts fails at pts[-1], so at least one point is needed.
		for (int i = 0; i <= pts.length; i++) {
			int p = pts[Math.min(i, pts.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < pts.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			MotionEvent e = MotionEvent.obtain(0, i, action, p % 3 * 100 + 50, p / 3 * 100 + 50, 0);
			line.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
