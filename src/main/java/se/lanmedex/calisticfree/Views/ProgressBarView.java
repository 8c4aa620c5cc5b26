/*
 * Draws a progress bar: a blue gradient bar inside a white outline, a centred status word picked
 * from status, and a "value/maxValue" label in the lower left corner. Callers set minValue,
 * maxValue and value, then call updateBarWidth, which turns value into a pixel width using the
 * width from onMeasure, so a measure pass must come first. onDraw paints only while hasData is
 * true, and reset clears it.
 */
package se.lanmedex.calisticfree.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;

public class ProgressBarView extends View
{
	/**
	 * These fields are static, so all instances share them. Each constructor replaces the paints
	 * and the drawable; each instance keeps its own measured size.
	 */
	private static Paint greenPaint, whitePaint, textPaint, labelPaint;

	private static RectF chartRect;
	private static Rect textBounds;

	private static GradientDrawable barDrawable;

	private int viewWidth, viewHeight;
	private static String statusText;

	public int minValue = 0, maxValue = 0, value = 0, barWidth = 0, textSize = 0;
	public CompareState status;

	public boolean hasData = false, ready = false;


	public ProgressBarView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		// Clearing the will-not-draw flag makes sure the framework calls onDraw for this view.
		this.setWillNotDraw(false);

		// setLayerType only exists from Honeycomb on, so the call is guarded by the SDK check.
		if (AppState.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
		{
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Converts 20 dp to pixels, rounded to the nearest pixel: at density 1.5, 30 + 0.5
		// truncates to 30.
		textSize = (int) (20 * AppState.density + 0.5f);

		greenPaint = new Paint();
		greenPaint.setDither(false);
		greenPaint.setColor(0xff00ff00);
		greenPaint.setStyle(Paint.Style.STROKE);
		greenPaint.setStrokeJoin(Paint.Join.ROUND);
		greenPaint.setStrokeCap(Paint.Cap.ROUND);
		greenPaint.setStrokeWidth(1);

		whitePaint = new Paint();
		whitePaint.setDither(false);
		whitePaint.setColor(0xffffffff);
		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setStrokeJoin(Paint.Join.ROUND);
		whitePaint.setStrokeCap(Paint.Cap.ROUND);
		whitePaint.setStrokeWidth(1);
		whitePaint.setAntiAlias(false);

		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xffffffff);
		textPaint.setFakeBoldText(false);
		textPaint.setTextSize(textSize);
		textPaint.setShadowLayer(2, 2, 2, 0xff333366);

		labelPaint = new Paint();
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(0xffffffff);
		labelPaint.setFakeBoldText(false);
		int labelSize = (int) (10 * AppState.density + 0.5f);
		labelPaint.setTextSize(labelSize);
		labelPaint.setShadowLayer(2, 2, 2, 0xff333366);

		barDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff66ccff, 0xff3366ff, 0xff3366ff});

		barDrawable.setShape(GradientDrawable.RECTANGLE);
		barDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		// Only top and left are fixed here; onDraw sets right and bottom from the measured size on
		// each draw.
		chartRect = new RectF();
		chartRect.top = 5f;
		chartRect.left = 10f;

		reset();
	}


	public final void reset()
	{
		value = 0;
		hasData = false;

		// textBounds is the Rect that onDraw fills with the status text's measurements, so it must
		// exist before the first draw with data.
		textBounds = new Rect();

		invalidate();
	}


	public final void updateBarWidth()
	{
		// maxValue must differ from minValue, or the int division throws. The division is done on
		// ints: value 3, viewWidth 226 and range 10 give 3 * 200 / 10 = 60.
		barWidth = (value * (viewWidth - 26)) / (maxValue - minValue);

		invalidate();
	}


	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		// With no data, nothing is painted beyond what the base View draws.
		if (hasData)
		{
			// The outline is inset 10 px left, 11 right, 5 top and 10 bottom; at width 226 it
			// spans x 10 to 215.
			chartRect.right = viewWidth - 11;
			chartRect.bottom = viewHeight - 10;

			// The bar runs barWidth from x 13, so a full bar ends 13 px before the right edge.
			barDrawable.setBounds(13, 8, 13 + barWidth, viewHeight - 12);
			barDrawable.draw(canvas);

			canvas.drawRect(chartRect, whitePaint);

			// Any other status, null included, gives empty text; comparing enums with == cannot
			// throw on null.
			if (status == CompareState.Analyzing)
			{
				statusText = getResources().getString(R.string.analyzing);
			}
			else if (status == CompareState.AnalysisComplete)
			{
				statusText = getResources().getString(R.string.completed);
			}
			else if (status == CompareState.Collecting)
			{
				statusText = getResources().getString(R.string.processing);
			}
			else
			{
				statusText = "";
			}

			textPaint.getTextBounds(statusText, 0, statusText.length(), textBounds);

			// Integer centring: with viewHeight 40 and text height 14 the baseline is (40 + 14) /
			// 2 - 2 = 25.
			canvas.drawText(statusText, (viewWidth - textBounds.width()) / 2, ((viewHeight + textBounds.height()) / 2) - 2, textPaint);

			canvas.drawText(Integer.toString(value) + '/' + Integer.toString(maxValue), 18, viewHeight - 17, labelPaint);
		}
	}


	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// The spec sizes are used whatever the measure mode, and these are the only writes of
		// viewWidth and viewHeight.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(viewWidth, viewHeight);
	}

}
