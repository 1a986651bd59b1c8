/*
 * Draws a circular seek bar and turns touches on its ring into a value clamped to [min, max].
 * onMeasure must run before drawing or touch handling, because it sets the centre, radius, stroke
 * width and arc rectangle that both of them read. Touches convert the angle past the gap into a
 * value through setProgress, which sends display text to the listener. Lifting the finger reports
 * the rounded value. setProgressAsyn instead animates the value from a background thread and makes
 * no listener calls.
 */
package neat.smart.assistance.phone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular seek bar. The arc spans arcFullDegree degrees with the gap centred at the bottom, and
 * progress is clamped to [min, max].
 */
public class ProgressBarView extends View
{
	/**
	 * With 300 the gap is 60 degrees, so drawing starts at (60 >> 1) + 90 = 120 canvas degrees
	 * (clockwise from 3 o'clock) and ends at 420, which is 60 degrees.
	 */
	private int                arcFullDegree = 300;
	// 画笔大小
	private int                strokeWidth   = 8;
	
	private Paint              progressPaint , textPaint , thumbPaint;
	
    private boolean            mIsShowProgressText = true;

	private Context mContext;
	private int centerX;
	private int centerY;
	private int circleRadius;
	private RectF circleRectF;

	/**
	 * Zero means not yet known. onMeasure copies the measured size only while either value is
	 * still zero, so later measures keep the first size.
	 */
	private int width = 0;
	private int height = 0;

	private float max = 100;
	private float min = 0;

	private float progress = 0;

	private boolean             draggingEnabled = true;

	private boolean hasHalfInt = false;

	/**
	 * Only a value exactly equal to 0.1f changes the rounding.
	 */
	private float mPrecision = 1;

	private CircleSeekBarChange listener;

	private Rect 			   textBounds = new Rect();
	
	/// 拖动原点部分 /////////////////////
	private Drawable mThumbDrawable;
	private int mThumbHeight;
	private int mThumbWidth;
	
	/**
	 * Set by a down on the ring and cleared on up or once a move leaves the ring. After that,
	 * moves are ignored until the next down.
	 */
	private boolean isDragging = false;
	
	public void setPrecision(float precision){
		mPrecision = precision;
	}

	public ProgressBarView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public ProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		init();
	}

	private void init() {
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(Color.RED);
		textPaint.setAntiAlias(true);
		
		thumbPaint  = new Paint();
		thumbPaint.setAntiAlias(true);
		
		mThumbDrawable = mContext.getResources().getDrawable(R.drawable.circle_seek_thumb);

		mThumbWidth = mThumbDrawable.getIntrinsicWidth();
		mThumbHeight = mThumbDrawable.getIntrinsicHeight();
		
	}

	/**
	 * Example with a 400 x 300 measure: radius = 150, strokeWidth = 150 / 12 = 12, radius = 150 -
	 * 12 - 25 = 113, centre (200, 150), rectangle 87..313 by 37..263. strokeWidth is recomputed
	 * here every time.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);


		// Sizes given through setWidth/setHeight win (DeviceControlDialog gives the layout's). Otherwise
		// the measured size is used.
		if(width == 0 || height == 0)
		{
			width = getMeasuredWidth();
			height = getMeasuredHeight();
		}

		circleRadius = Math.min(width, height) / 2;

		// 调整尺寸
		strokeWidth = circleRadius / 12;
		// Shrinking by the stroke and 25 px keeps the thumb inside the view: in the example its
		// outer ring reaches 113 + 2 * 12 = 137 px, within the 150 px half-size.
		circleRadius -= strokeWidth;
		circleRadius -= 25;

		centerX = width / 2;
		centerY = height / 2;	
		circleRectF = new RectF();
		circleRectF.left = centerX - circleRadius;
		circleRectF.top = centerY - circleRadius;
		circleRectF.right = centerX + circleRadius;
		circleRectF.bottom = centerY + circleRadius;
	}

	/**
	 * Used at the next measure only when width and height are both non-zero; otherwise both are
	 * replaced by the measured size.
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	public void setHasHalfInt(boolean has)
	{
		hasHalfInt = has;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 计算弧被分割的三个部分
		float start = ((360 - arcFullDegree) >> 1) + 90;
		// Progress 50 on 0..100 fills 300 * 0.5 = 150 degrees and leaves 150 grey.
		float progressSweep = arcFullDegree * ((progress - min) / (max - min));
		float restSweep = arcFullDegree - progressSweep;
		
		//设置 圆弧外框 /////////////////////////////
		progressPaint.setColor(Color.parseColor("#BE2CB5"));
    	progressPaint.setStrokeWidth(0);
    	progressPaint.setStyle(Paint.Style.FILL);
	    // While a shader is set, it supplies the paint's colour. The start cap and progress arc
	    // therefore show this purple-to-orange gradient, mirrored every 100 px along the diagonal.
	    Shader gradientShader= new LinearGradient(0,0,100,100,
	    		new int[] {Color.parseColor("#A31DD9"),Color.parseColor("#F97E5F")},
	            null,
	            Shader.TileMode.MIRROR);
	  	progressPaint.setShader(gradientShader);
	  	
    	// 计算圆点位于(x,y)的弧度
    	float radian = (float)((360.0f - arcFullDegree) / 2.0f / 180.0f * Math.PI);
    	float xPos =  centerX - ((float)circleRadius * (float)Math.sin(radian));
    	float yPos = centerY + ((float)(circleRadius) * (float)Math.cos(radian));
    	
		// 画前半部分的起始点
		canvas.drawCircle(xPos, yPos, strokeWidth / 2, progressPaint);

  		//设置 中间 圆弧 ///////////////////////////
		progressPaint.setStrokeWidth(strokeWidth);
	  	progressPaint.setStyle(Paint.Style.STROKE);
	  	
		// 画进度条
		progressPaint.setColor(Color.parseColor("#BE2CB5"));
	  	canvas.drawArc(circleRectF, start, progressSweep, false, progressPaint);
		
	  	// 创建渐变
	  	Shader greyShader= new LinearGradient(0,0,100,100,
	    		new int[] {Color.parseColor("#cccccc"),Color.parseColor("#cccccc")},
	            null,
	            Shader.TileMode.MIRROR);
	  	// Swapping the shader makes the remainder and the end cap flat grey.
	  	progressPaint.setShader(greyShader);
		
	  	// 画剩余部分
	  	progressPaint.setColor(Color.parseColor("#cccccc"));
	  	canvas.drawArc(circleRectF, start + progressSweep, restSweep, false, progressPaint);
	  	
	  	// 画后半部分的结束点
	   	progressPaint.setStrokeWidth(0);
      	progressPaint.setStyle(Paint.Style.FILL);
    	// Mirror of the start cap across the vertical centre line, at canvas angle 60, where the
    	// arc ends.
    	float xPos2 =  centerX + ((float)circleRadius * (float)Math.sin(radian));
    	float yPos2 = centerY + ((float)(circleRadius) * (float)Math.cos(radian));
    	canvas.drawCircle(xPos2, yPos2, strokeWidth / 2, progressPaint);
    		
   		//写 进度的 文字 ////////
    	if (mIsShowProgressText)
    	{

		    textPaint.setTextSize(circleRadius >> 1);// 设置文字字体大小

		    // 画进度数值
	    	String text = progressText();
	    	float textWidthVal = textPaint.measureText(text);
		   
		    //获取描边所构成矩形的（这里的只是“8”而已！）
		    textPaint.getTextBounds("8", 0, 1, textBounds);
		    float textHeight = textBounds.height();
		    
		   float xOffset = 0;
		   if(text.startsWith("1"))
		   {
			   float digitOneWidth = textPaint.measureText("1");
			   xOffset = -(digitOneWidth)/2;
		   }
		    textPaint.setColor(Color.WHITE);
		    // x centres the measured string. The baseline sits half the height of "8" below the
		    // centre, so the digits are centred vertically whatever the string.
		    canvas.drawText(text, (centerX - (textWidthVal / 2)), centerY + (textHeight / 2), textPaint);
    	}

    		
    		/// 画当前位置 原点 /////////////////////
	    	float progrssRadian = (float)(((360.0f - arcFullDegree) / 2.0f + progressSweep) / 180.0f * Math.PI);
	    	float progressXPoint =  centerX - ((float)circleRadius * (float)Math.sin(progrssRadian));
	    	float progressYPoint = centerY + ((float)(circleRadius) * (float)Math.cos(progrssRadian));
	    	
	    	thumbPaint.setColor(Color.parseColor("#99ff0000"));
		    // The two translucent red circles overlap, so the inner 1.4-stroke ring shows darker
		    // than the outer 2-stroke ring; the white core sits on top.
		    canvas.drawCircle(progressXPoint, progressYPoint, strokeWidth*2, thumbPaint);
		    thumbPaint.setColor(Color.parseColor("#99ff0000"));
		    canvas.drawCircle(progressXPoint, progressYPoint, strokeWidth*1.4f, thumbPaint);
		    thumbPaint.setColor(Color.WHITE);
		    canvas.drawCircle(progressXPoint, progressYPoint, strokeWidth*0.8f, thumbPaint);
	
	}
	
	/**
	 * With dragging enabled, every event is consumed, so the view keeps receiving the gesture even
	 * when the down misses the ring.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		
		if(!draggingEnabled){
			return super.onTouchEvent(event);
		}
		
		float touchX = event.getX();
		float touchY = event.getY();
	    switch (event.getAction()){
	      case MotionEvent.ACTION_DOWN:
	          if (checkOnArc(touchX, touchY)) {
	          // Maps 0..arcFullDegree to min..max, e.g. 150 degrees to 50 for 0..100. Touches up
	          // to 8 degrees past either end are clamped by setProgress.
	          float pro = calDegreeByPosition(touchX, touchY) / arcFullDegree * (max - min) + min;
	          setProgress(pro);
	          isDragging = true;
	        }
	          break;
	        
	      case MotionEvent.ACTION_MOVE:
	          if(isDragging){
		          if (checkOnArc(touchX, touchY)) {
		              float pro = calDegreeByPosition(touchX, touchY) / arcFullDegree * (max - min) + min;
		              setProgress(pro);
		            }else{
		            	isDragging = false;
		            }
	          }
	        break;
	        
	      // Fires on every up, even when the gesture never touched the ring, and passes the
	      // rounded getProgress value rather than the raw float.
	      case MotionEvent.ACTION_UP:
	          isDragging = false;
	          if(listener != null)
	        	  listener.onChanged(getProgress());
	        break;
	    }

		return handled;
	}

	private float calDistance(float x1 , float y1 , float x2 , float y2)
	{
		return (float)Math.sqrt((x1 - x2)*(x1-x2) + (y1 - y2)*(y1 - y2));
	}

	/**
	 * Accepts a band 5 strokes either side of the radius and 8 degrees past each end. With radius
	 * 113 and stroke 12, that is 53 to 173 px and -8 to 308 degrees.
	 */
	private boolean checkOnArc(float x , float y)
	{
		float distance = calDistance(x, y, centerX, centerY);
		float degreePosi = calDegreeByPosition(x , y);
		if(distance > circleRadius - strokeWidth*5 && distance < circleRadius + strokeWidth*5
			&& degreePosi >= -8 && degreePosi <= arcFullDegree+8)
			return true;
		return false;
	}

	/**
	 * atan gives the angle from straight down within (-90, 90). Points above the centre add 180
	 * and points below-right add 360, then the integer half gap is subtracted. For example,
	 * straight up gives 0 + 180 - 30 = 150, mid-arc, and down-left at 45 degrees gives 45 - 30 =
	 * 15.
	 */
	private float calDegreeByPosition(float x , float y)
	{
		float degree = (float)((Math.atan(1.0f * (centerX - x) / (y - centerY)) / Math.PI) * 180);
		if (y < centerY)   
		{   
			 degree += 180;   
		} 
		else if (y > centerY && x > centerX)   
  		{   
  		 	degree += 360;   
  		}
		return degree - ((360 - arcFullDegree) / 2);
	}

	/**
	 * The current progress is not re-clamped to the new range until it is set again.
	 */
	public void setProgressMax(int max) {
		this.max = max;
		invalidate();
	}
	
	public void setProgressMin(int min) {
		this.min = min;
		invalidate();
	}
	
	/**
	 * Clamps the target on the calling thread. A new thread then writes progress in 100 linear
	 * steps 20 ms apart, about 2 seconds, posting a redraw each step; from 0 to 80, each step adds
	 * 0.8.
	 */
	public void setProgressAsyn(final float progress) {
		// 开启线程异步调整进度
		final float validProgress = checkProgress(progress);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取当前进度
				float oldProgress = ProgressBarView.this.progress;
				for (int index = 1; index <= 100; ++index) {
					ProgressBarView.this.progress = oldProgress
							+ (validProgress - oldProgress) * (1.0f * index / 100);
					postInvalidate(); // 通知主线程更新ui
					SystemClock.sleep(20);
				}

			}
		}).start();
	}

	/**
	 * Calls invalidate, so it is meant to be called on the UI thread.
	 */
	public void setProgress(float progress) {
		this.progress = checkProgress(progress);
		if(listener != null)
		{
			listener.onChanging(progressText());
		}

		invalidate();
	}

	/**
	 * With hasHalfInt, units of 3 to 7 show as .5 and 8 or 9 round up, e.g. 54 -> "5.5", 52 -> "5.0"
	 * and 58 -> "6.0". Precision exactly 0.1f shows round(progress/10), e.g. 57 -> "6".
	 */
	private String progressText()
	{
		String text = "";

		if(hasHalfInt)
		{
			int progreInt = Math.round(progress);
			int progreIntDecade = (int)Math.floor(progreInt/10.0);
			int progreIntUnit = progreInt%10;

			float progressFinal;
			if(progreIntUnit >= 3 && progreIntUnit <= 7)
			{
				progressFinal = progreIntDecade + 0.5f;
			}
			else if(progreIntUnit >= 8)
			{
				progressFinal = progreIntDecade + 1;
			}
			else
			{
				progressFinal = progreIntDecade;
			}

			text += progressFinal + "";

		}
		else
		{
			if(mPrecision == 0.1f){
				int progreInt = Math.round(progress);
				float tenths = Math.round(0.1f * progreInt);

				text += (int)tenths + "";
			}else
			{
				int progreInt = Math.round(progress);
				text += progreInt + "";
			}
		}
		return text;
	}
	
	/**
	 * Same rounding as progressText, kept in raw units: 54 -> 55, 52 -> 50, 58 -> 60, or with 0.1f
	 * precision 57 -> 60.
	 */
	public int getProgress() {
		int progreInt = Math.round(progress);

		if(hasHalfInt)
		{
			int progreIntDecade = (int)Math.floor(progreInt/10.0);
			int progreIntUnit = progreInt%10;

			if(progreIntUnit >= 3 && progreIntUnit <= 7)
			{
				progreInt = progreIntDecade*10 + 5;
			}
			else if(progreIntUnit >= 8)
			{
				progreInt = progreIntDecade*10 + 10;
			}
			else
			{
				progreInt = progreIntDecade*10;
			}
		}
		else if(mPrecision == 0.1f){
			float tenths = Math.round(0.1f * progreInt);
			// The cast binds before the multiply, turning the rounded tenth back into raw units:
			// 57 -> round(5.7) = 6 -> 60.
			progreInt = (int) tenths * 10;
		}

		return progreInt;
	}
	
	private float checkProgress(float progress) {
		if (progress < min) {
			progress = min;
		} else if (progress > max) {
			progress = max;
		}
		return progress;
	}

	/**
	 * No redraw is requested; the new span is used at the next draw and the next touch.
	 */
	public void setArcFullDegree(int arcFullDegree) {
		this.arcFullDegree = arcFullDegree;
	}

	/**
	 * Replaced at the next onMeasure, which derives the stroke from the radius.
	 */
	public void setProgressWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
	
	public void setDraggingEnabled(boolean draggingEnabled){
		this.draggingEnabled = draggingEnabled;
	}
	
	public void setIsShowProgressText(boolean isShowProgressText){
		this.mIsShowProgressText = isShowProgressText;
	}

	public void setOnCircleSeekBarChangeListener(CircleSeekBarChange listener)
	{
		this.listener = listener;
	}

	/**
	 * onChanging receives progressText after each setProgress, which happens on touch downs and
	 * moves; onChanged receives getProgress at each touch up.
	 */
	public interface CircleSeekBarChange
	{
		void onChanged(int progress);
		void onChanging(String current);
	}
}
