/*
 * Paints the whole summary card from public fields that callers fill before it draws: counts,
 * durations, samples with matching sampleTypes, chartHeight, timestamp and label. onMeasure fixes
 * the size from screen density alone and sets unit, rowCount and margin, which every position in
 * onDraw is built from. onDraw rebuilds its background paints, gradients and a scaled copy of the
 * logo on each call. The pie, the legend squares, the duration bar and the sample columns all take
 * their colours from the palette pairs.
 */
package se.lanmedex.calisticfree.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.CallLog;
import android.util.AttributeSet;
import android.view.View;

import java.text.DateFormat;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.TextUtils;
import se.lanmedex.calisticfree.format.AppState;

/**
 * Fixed-size summary card. It shows a header with logo and label, a pie chart with a legend for
 * the outgoing, incoming and missed counts, and a bar split by outgoingDuration and incomingDuration.
 * Below those come a column chart of samples and a "Since" date line. The card is laid out in rows
 * of `unit` height below a 40 dp header.
 */
public class Social_PostEntry_View extends View
{
	/**
	 * sampleTypes is read at the same index as samples. palette holds three colour pairs in order:
	 * outgoing, incoming and missed, each with its darker colour first.
	 */
	public int[] sampleTypes, samples, palette;

	public int viewWidth, viewHeight, chartHeight, missedCount, incomingCount, outgoingCount, incomingDuration, outgoingDuration;

	/**
	 * unit, rowCount and margin are set only in onMeasure, so onDraw relies on a measure pass
	 * having run; textSize is reassigned in onDraw before each block of text.
	 */
	private int unit, rowCount, margin, textSize;
	public long timestamp;
	public String label = " ";

	private GradientDrawable barDrawable;
	private RadialGradient arcGradient;

	private Bitmap logo;

	private Paint textPaint, gridPaint, linePaint, arcPaint;


	public Social_PostEntry_View(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		if (AppState.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
		{
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// The logo is decoded once here; onDraw scales a copy of it on every draw.
		logo = BitmapFactory.decodeResource(getResources(), R.drawable.img_post_view_h);

		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		// textSize is still 0 at this point; onDraw sets the real sizes before any text is drawn.
		textPaint.setTextSize(textSize);
		textPaint.setColor(0xffffffff);
		textPaint.setShadowLayer(2, 2, 2, 0xff000000);

		gridPaint = new Paint();
		gridPaint.setDither(true);
		gridPaint.setColor(0xff808080);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1);
		gridPaint.setAntiAlias(false);
		gridPaint.setStrokeCap(Paint.Cap.BUTT);

		linePaint = new Paint();
		linePaint.setStrokeCap(Paint.Cap.BUTT);
		linePaint.setDither(true);
		linePaint.setColor(0xffffffff);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		linePaint.setAntiAlias(false);

		arcPaint = new Paint();
		arcPaint.setDither(true);
		arcPaint.setAntiAlias(true);
		// The INNER blur softens the inside of shape edges by a radius of 1 px, for the pie slices
		// and the legend squares.
		arcPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER));

		palette = new int[]{0xff5ab610, 0xffb5fb63, 0xff10b6de, 0xff9cebf7, 0xfff71818, 0xfff77173};

	}


	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		// The black fill shows through at the corners outside the rounded background.
		canvas.drawColor(0xff000000);

		final RectF rectBackground = new RectF(0, 0, viewWidth, viewHeight);
		final Paint paintBackground = new Paint();

		paintBackground.setStrokeCap(Paint.Cap.BUTT);
		paintBackground.setStyle(Paint.Style.FILL);
		paintBackground.setDither(true);
		paintBackground.setAntiAlias(true);
		paintBackground.setShader(new LinearGradient(0, 0, 0, viewHeight, 0xff000000, 0xff4b4b4b, Shader.TileMode.MIRROR));

		canvas.drawRoundRect(rectBackground, 6 * AppState.density, 6 * AppState.density, paintBackground);

		final RectF rectLeft = new RectF(2 * AppState.density, 2 * AppState.density, viewWidth - (2 * AppState.density), viewHeight - (2 * AppState.density));
		final Paint paintLeft = new Paint();

		paintLeft.setStrokeCap(Paint.Cap.BUTT);
		paintLeft.setStyle(Paint.Style.FILL);
		paintLeft.setDither(true);
		paintLeft.setAntiAlias(true);
		paintLeft.setColor(0x16ffffff);

		canvas.drawRoundRect(rectLeft, 10 * AppState.density, 10 * AppState.density, paintLeft);

		// The header band runs from 3 dp to 35 dp down; the grid panel starts below it at 40 dp.
		final RectF rectHeader = new RectF( 4 * AppState.density, 3 * AppState.density, viewWidth - (4 * AppState.density), 35 * AppState.density);
		final Paint paintHeader = new Paint();

		paintHeader.setStrokeCap(Paint.Cap.BUTT);
		paintHeader.setStyle(Paint.Style.FILL);
		paintHeader.setDither(true);
		paintHeader.setAntiAlias(true);
		paintHeader.setShader(new LinearGradient(0, 4 * AppState.density, 0, 24 * AppState.density, 0xff6f6f6f, 0xff1d1d1d, Shader.TileMode.MIRROR));

		canvas.drawRoundRect(rectHeader, margin, margin, paintHeader);

		textPaint.setFakeBoldText(true);
		textSize = (int) (17 * AppState.density + 0.5f);
		textPaint.setTextSize(textSize);
		// The title starts at 42 dp, just right of the 30 dp logo drawn at x 8 dp.
		canvas.drawText("Calistic | " + label, (42 * AppState.density), (25 * AppState.density), textPaint);

		final Bitmap resizedBitmap;
		// The logo is scaled to 30 x 30 dp on each axis separately; a 60 px logo at density 1 gets
		// a scale of 0.5.
		int width = (int) (30 * AppState.density), height = (int) (30 * AppState.density);
		final int originalWidth = logo.getWidth();
		final int originalHeight = logo.getHeight();
		final float scaleWidth = (float) width / originalWidth;
		final float scaleHeight = (float) height / originalHeight;
		final Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		resizedBitmap = Bitmap.createBitmap(logo, 0, 0, originalWidth, originalHeight, matrix, false);
		canvas.drawBitmap(resizedBitmap, 8 * AppState.density, 4 * AppState.density, null);

		gridPaint.setColor(0xff3b3b3b);
		gridPaint.setStyle(Paint.Style.FILL);
		gridPaint.setAntiAlias(true);
		// The panel is rowCount rows of unit height from 40 dp: at density 2, unit is 14, so 21
		// rows are 294 px tall starting at 80 px.
		canvas.drawRect(margin, 40 * AppState.density, viewWidth - margin, 40 * AppState.density + (rowCount * unit), gridPaint);

		gridPaint.setColor(0xff606060);
		gridPaint.setStyle(Paint.Style.STROKE);

		// The loop draws the top edge of each row.
		for (int i = 0; i < rowCount; i++)
		{
			canvas.drawLine(margin, 40 * AppState.density + (i * unit), viewWidth - margin, 40 * AppState.density + (i * unit), gridPaint);
		}

		canvas.drawLine(margin, 40 * AppState.density, margin, 40 * AppState.density + (rowCount * unit), gridPaint);
		canvas.drawLine(viewWidth - margin, 40 * AppState.density, viewWidth - margin, 40 * AppState.density + (rowCount * unit), gridPaint);

		// The pie's box spans units 1 to 13 on both axes, a 12-unit square.
		RectF pieRect = new RectF(margin + unit, 40 * AppState.density + unit, margin + unit * 13, 40 * AppState.density + unit * 13); // bounding box for oval.

		// The gradient is centred at half the view height on both axes, with that same radius, in
		// view coordinates rather than at the pie's centre.
		arcGradient = new RadialGradient(viewHeight / 2, viewHeight / 2, viewHeight / 2, palette[0], palette[1], Shader.TileMode.MIRROR);

		arcPaint.setShader(arcGradient);
		// Slices start at -90 degrees, the top of the circle, and run clockwise: 6 outgoing, 3
		// incoming and 3 missed give sweeps of 180 and 90, with the missed slice taking what is
		// left.
		float pieAngle = 360 * (float) outgoingCount / (incomingCount + outgoingCount + missedCount);
		canvas.drawArc(pieRect, -90, pieAngle, true, arcPaint);
		// Legend squares sit at units 15 to 17 in rows 1–3, 4–6 and 7–9; each line of legend text
		// has its baseline on the bottom edge of its square.
		canvas.drawRect(margin + unit * 15, 40 * AppState.density + unit, margin + unit * 17, 40 * AppState.density + unit * 3, arcPaint);

		arcGradient = new RadialGradient(viewHeight / 2, viewHeight / 2, viewHeight / 2, palette[2], palette[3], Shader.TileMode.MIRROR);

		arcPaint.setShader(arcGradient);

		float piePrevious = pieAngle;
		pieAngle = 360 * (float) incomingCount / (incomingCount + outgoingCount + missedCount);

		canvas.drawArc(pieRect, piePrevious - 90, pieAngle, true, arcPaint);
		canvas.drawRect(margin + unit * 15, 40 * AppState.density + unit * 4, margin + unit * 17, 40 * AppState.density + unit * 6, arcPaint);

		piePrevious += pieAngle;

		arcGradient = new RadialGradient(viewHeight / 2, viewHeight / 2, viewHeight / 2, palette[4], palette[5], Shader.TileMode.MIRROR);

		arcPaint.setShader(arcGradient);

		// The missed slice sweeps 360 minus the angles already used, so the three slices close the
		// circle without a rounding gap.
		canvas.drawArc(pieRect, piePrevious - 90, 360 - piePrevious, true, arcPaint);
		canvas.drawRect(margin + unit * 15, 40 * AppState.density + unit * 7, margin + unit * 17, 40 * AppState.density + unit * 9, arcPaint);

		textPaint.setFakeBoldText(false);
		textSize = (int) (13 * AppState.density + 0.5f);
		textPaint.setTextSize(textSize);
		canvas.drawText(Integer.toString(outgoingCount) + " " + getResources().getString(R.string.outgoing) + ", " + TextUtils.formatDuration(outgoingDuration), margin + unit * 18,
				40 * AppState.density + (3 * unit), textPaint);
		canvas.drawText(Integer.toString(incomingCount) + " " + getResources().getString(R.string.incoming) + ", " + TextUtils.formatDuration(incomingDuration), margin + unit * 18,
				40 * AppState.density + (6 * unit), textPaint);
		canvas.drawText(Integer.toString(missedCount) + " " + getResources().getString(R.string.missed), margin + unit * 18, 40 * AppState.density + (9 * unit), textPaint);

		// The bar starts at unit 15 and, since margin is 5 dp truncated, ends near viewWidth -
		// margin - unit, the right edge of the sample box: at density 1, left 110 plus length 320
		// - (10 + 112) = 198 ends at 308.
		int left = margin + (unit * 15);
		int top = (int) (40 * AppState.density + unit * 10);
		float barLength = viewWidth - (10 * AppState.density + unit * 16);
		// Outgoing share of the bar, the rest is incoming
		int split = (int) ((float) outgoingDuration / (incomingDuration + outgoingDuration) * barLength);

		// Outgoing durations of 60 against 180 incoming give a split of 0.25 * 198 = 49.5,
		// truncated to 49.
		barDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{palette[1], palette[0]});

		barDrawable.setShape(GradientDrawable.RECTANGLE);
		barDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// The outgoing part ends just before the incoming part starts. If both durations are 0
		// the ratio is NaN, which casts to 0, so the whole bar is incoming.
		barDrawable.setBounds(left, top, left + split - 1, (int) (40 * AppState.density + unit * 13));
		barDrawable.draw(canvas);

		barDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{palette[3], palette[2]});

		barDrawable.setShape(GradientDrawable.RECTANGLE);
		barDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		barDrawable.setBounds(left + split, top, (int) barLength + left, (int) (40 * AppState.density + unit * 13));
		barDrawable.draw(canvas);

		linePaint.setColor(0xffffffff);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		// The sample chart box covers rows 14 to 20, with the loop adding a line at each of rows
		// 15 to 20.
		canvas.drawRect(margin + unit, 40 * AppState.density + (unit * 14), viewWidth - (margin + unit), 40 * AppState.density + (unit * 20), linePaint);

		for (int i = 0; i < 6; i++)
		{
			canvas.drawLine(margin + unit, 40 * AppState.density + ((15 + i) * unit), viewWidth - (margin + unit), 40 * AppState.density + ((15 + i) * unit), linePaint);
		}

		float columnWidth = 0.0f, xPos, yPos;
		// sectionWidth is the inner width of the box less one density unit on each side.
		float sectionWidth = viewWidth - 2 * (margin + unit + AppState.density);

		linePaint.setColor(0xfffacd19);
		linePaint.setStrokeWidth(0);
		linePaint.setStyle(Paint.Style.FILL);

		// Columns rise from the row 19 line, which is rowBase minus one density unit, and extend
		// down to one dp above the box bottom.
		float rowTop = 39 * AppState.density + unit * 19;
		float rowBase = 41 * AppState.density + unit * 19;
		int column = 0;

		// With no samples the division gives Infinity, which is not below 1, and the loop draws
		// nothing.
		columnWidth = sectionWidth / samples.length;
		if (columnWidth < 1.0f)
		{
			columnWidth = 1.0f;
		}

		for (column = 0; column < samples.length; column++)
		{
			xPos = margin + unit + AppState.density + (column * columnWidth);
			// A sample equal to chartHeight rises 5 units less one dp, stopping just below the
			// box's top line at row 14.
			yPos = (samples[column] * (5 * unit - AppState.density)) / chartHeight;

			// A type matching none of the three keeps the previous column's colour; the first
			// column then uses the yellow set above.
			if (sampleTypes[column] == CallLog.Calls.INCOMING_TYPE)
			{
				linePaint.setColor(palette[3]);
			}
			else if (sampleTypes[column] == CallLog.Calls.OUTGOING_TYPE)
			{
				linePaint.setColor(palette[1]);
			}
			else if (sampleTypes[column] == CallLog.Calls.MISSED_TYPE)
			{
				linePaint.setColor(palette[5]);
			}

			if (columnWidth < 2.0f)
			{
				// Columns under two pixels are drawn one density unit wide so they stay visible.
				canvas.drawRect(xPos, rowBase - AppState.density - yPos, xPos + AppState.density, rowTop + unit, linePaint);
			}
			else
			{
				// Subtracting 1 px leaves a one-pixel gap between neighbouring columns.
				canvas.drawRect(xPos, rowBase - AppState.density - yPos, xPos + columnWidth - 1, rowTop + unit, linePaint);
			}
		}

		// A thick dark line is drawn first and then a thin white line over it, giving the row 19
		// baseline a dark border.
		linePaint.setColor(0xff3b3b3b);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(3.0f);
		canvas.drawLine(margin + unit + 1, 40 * AppState.density + (19 * unit), viewWidth - (margin + unit), 40 * AppState.density + (19 * unit), linePaint);

		linePaint.setColor(0xffffffff);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1.0f);
		canvas.drawLine(margin + unit + 1, 40 * AppState.density + (19 * unit), viewWidth - (margin + unit), 40 * AppState.density + (19 * unit), linePaint);

		// A translucent dark strip then covers row 19 to row 20, shading the column ends that run
		// below the baseline.
		linePaint.setColor(0x55202020);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(0.0f);
		canvas.drawRect(margin + unit + 1, 40 * AppState.density + (19 * unit) + 1, viewWidth - (margin + unit), 40 * AppState.density + (20 * unit) - 1, linePaint);

		// The date is formatted in the default locale from the millisecond timestamp.
		canvas.drawText("Since " + DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(timestamp), 15 * AppState.density, viewHeight - unit, textPaint);
	}


	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// Measure specs are ignored, so the card is always 320 dp wide. At density 1.5, unit is 10
		// and margin 7, giving 480 px by 93 + 210 = 303 px.
		unit = (int) (7 * AppState.density);
		rowCount = 21;
		margin = (int) (5 * AppState.density);

		viewWidth = (int) (320 * AppState.density);
		viewHeight = (int) (62 * AppState.density + (unit * rowCount));

		setMeasuredDimension(viewWidth, viewHeight);
	}

}
