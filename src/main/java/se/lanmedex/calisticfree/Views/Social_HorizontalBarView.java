/*
 * Draws a horizontal bar filled to value / maximum of the view width over a translucent track,
 * both in the top two thirds of the view's height. Callers set style and then call
 * updateGradients, which builds the two gradient drawables. onDraw draws only the drawables that
 * exist, so nothing shows until updateGradients has run. Changing value or maximum needs an
 * invalidate from the caller, because the fields are public and set no redraw themselves.
 */
package se.lanmedex.calisticfree.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import se.lanmedex.calisticfree.format.AppState;

public class Social_HorizontalBarView extends View
{

	private GradientDrawable fillDrawable, backgroundDrawable;

	private RectF bounds;
	private Paint labelPaint, shadowPaint;

	private int viewWidth, viewHeight;

	public int count = 0, maximum = 0, value = 0, textSize = 0;
	public int style;


	public Social_HorizontalBarView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		if (AppState.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
		{
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		textSize = (int) (12 * AppState.density + 0.5f);
		labelPaint = new Paint();
		labelPaint.setDither(false);
		labelPaint.setTextSize(12);
		labelPaint.setColor(0xffffffff);
		labelPaint.setStyle(Paint.Style.STROKE);
		labelPaint.setStrokeJoin(Paint.Join.ROUND);
		labelPaint.setStrokeCap(Paint.Cap.ROUND);
		labelPaint.setStrokeWidth(1);
		labelPaint.setAntiAlias(false);

		shadowPaint = new Paint();
		shadowPaint.setDither(false);
		shadowPaint.setTextSize(12);
		shadowPaint.setColor(0xff000000);
		shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		shadowPaint.setStrokeJoin(Paint.Join.ROUND);
		shadowPaint.setStrokeCap(Paint.Cap.ROUND);
		shadowPaint.setStrokeWidth(1);
		shadowPaint.setAntiAlias(false);

		bounds = new RectF();
		bounds.top = 0;
		bounds.left = 0;
	}


	public final void updateGradients()
	{
		// Styles 1 to 4 each choose a fill and a background gradient. Any other style keeps the
		// drawables from an earlier call; if there were none, the setShape calls below hit null.
		if (style == 1)
		{
			fillDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffb5fb63, 0xff5ab610});
			// The background colours carry an alpha of 0x66, so the track is partly see-through,
			// while the fill colours are opaque.
			backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x66518119, 0x66285800});
		}
		else if (style == 2)
		{
			fillDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff9cebf7, 0xff10b6de});
			backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x66324f53, 0x66024656});
		}
		else if (style == 3)
		{
			fillDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xfff77173, 0xfff71818});
			backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x66863e40, 0x66880d0d});
		}
		else if (style == 4)
		{
			fillDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffffdb29, 0xfffacd19, 0xffffaa00});
			// Style 4 uses the same background as style 3.
			backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x66863e40, 0x66880d0d});
		}

		fillDrawable.setShape(GradientDrawable.RECTANGLE);
		fillDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
		backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		// Redraw so the new colours show at once.
		invalidate();
	}


	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		bounds.right = viewWidth - 1;
		bounds.bottom = (viewHeight * 2 / 3) - 1;

		// A maximum of 0 is replaced by 1 in the public field itself, so the division below never
		// divides by zero.
		if (maximum == 0)
		{
			maximum = 1;
		}

		if (backgroundDrawable != null)
		{
			// Both drawables use the top two thirds of the height; viewHeight 30 gives a 20 px
			// tall bar.
			backgroundDrawable.setBounds(0, 0, viewWidth, viewHeight * 2 / 3);
			backgroundDrawable.draw(canvas);
		}

		if (fillDrawable != null)
		{
			// The multiplication is done in float, so the ratio is not truncated: width 300, value
			// 45, maximum 180 give 300 * 45 / 180 = 75 px.
			fillDrawable.setBounds(0, 0, (int) ((float) viewWidth * value / maximum), viewHeight * 2 / 3);
			fillDrawable.draw(canvas);
		}
	}


	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// The bar's size comes straight from the spec sizes in whatever mode the parent passes.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(viewWidth, viewHeight);
	}

}
