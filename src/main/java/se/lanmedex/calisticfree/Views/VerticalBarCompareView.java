/*
 * Draws two vertical bars side by side, currentValue on the left and previousValue on the right,
 * each as tall as its share of their sum, so the two heights always add up to the inner height.
 * Callers set the public fields currentValue, previousValue and mode directly. onMeasure fixes
 * width and height from AppState screen fractions and stores them in fields that onDraw relies on,
 * so a measure pass must come before drawing. onDraw paints the frame, the two gradient bars and
 * then vertical labels whose text format depends on mode.
 */
package se.lanmedex.calisticfree.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.TextUtils;

public class VerticalBarCompareView extends View {

    private int width;
    private int height;
    private int barWidth;

    /**
     * Plain fields: assigning them does not trigger a redraw, so the caller has to invalidate the
     * view afterwards.
     */
    public float currentValue = 0;
    public float previousValue = 0;

    /**
     * When mode is null, onDraw draws the bars but no labels.
     */
    public CompareUnit mode;

    private int textSize;

    private Paint paint;
    private GradientDrawable previousGradient;
    private GradientDrawable currentGradient;
    private Rect textBounds;
    private Path textPath;

    public VerticalBarCompareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Forces software rendering from API 11 on, the first level where hardware layers exist.
        if (AppState.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Converts 12 dp to pixels, rounding to nearest: density 1.5 gives 18.5, truncated to 18.
        textSize = (int) (12 * AppState.density + 0.5f);

        paint = new Paint();
        paint.setDither(true);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(1);

        // Only the colours are fixed here; each gradient's bounds are set on every onDraw.
        previousGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFB5FB63 ,0xFF5AB610 });
        currentGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF9CEBF7 ,0xFF10B6DE });
        currentGradient.setShape(GradientDrawable.RECTANGLE);
        currentGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        previousGradient.setShape(GradientDrawable.RECTANGLE);
        previousGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        textBounds = new Rect();
        textPath = new Path();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Background
        canvas.drawColor(0xFF292929);

        paint.setAntiAlias(false);

        //Draw outline rectangle
        paint.setStyle(Paint.Style.STROKE);
        paint.setShadowLayer(0, 0, 0,0);
        // The frame sits 1 px inside the view edges.
        canvas.drawRect(1, 1, width - 2, height - 2, paint);

        // Avoids dividing by a zero sum below; with both values zero only the background and frame
        // are shown.
        if(currentValue + previousValue == 0)
            return;

        // Leaves 4 px margin on each side and a 2 px gap between the bars: width 101 gives a bar
        // width of 45.
        barWidth = (width - 10) / 2;

        // Inner height excludes 4 px top and bottom: height 300 with current 30 and previous 90
        // gives 292 * 0.25 = 73 and 292 * 0.75 = 219.
        float currentHeight = (height - 8) * (currentValue / (previousValue + currentValue));
        float previousHeight = (height - 8) * (previousValue / (previousValue + currentValue));

        // Both bars rest on y = height - 4 and grow upward; the right bar starts at (width+1)/2,
        // the horizontal centre.
        currentGradient.setBounds(4, (int) (height - 4 - currentHeight), 4+barWidth, height - 4);
        previousGradient.setBounds((width+1)/2, (int) (height - 4 - previousHeight), width - 4, height - 4);


        currentGradient.draw(canvas);
        previousGradient.draw(canvas);

        /*** DISPLAY VALUES ***/
        paint.setAntiAlias(true);
        // Gives the labels a 1 px black drop shadow offset down and right.
        paint.setShadowLayer(1, 1, 1, 0xFF000000);
        paint.setStyle(Paint.Style.FILL);
        textPath.reset();

        if (mode == CompareUnit.Duration) { // Duration text

            String currentText = TextUtils.formatDuration((int) currentValue);
            String previousText = TextUtils.formatDuration((int) previousValue);

            // Measures a fixed eight-character template rather than the real strings, so both
            // duration labels get the same position whatever their length.
            paint.getTextBounds("00:00:00", 0, 8, textBounds);
            int cx = Math.abs(textBounds.width());
            int cy = Math.abs(textBounds.height());

            // The path runs straight up, so text reads bottom to top; starting at (height + cx)/2
            // centres a label of length cx vertically, e.g. height 300 and cx 60 spans y 180 to
            // 120, and adding cy/2 centres the glyph height on the left bar.
            textPath.moveTo((barWidth + cy) / 2 + 5, (cx + height) / 2);
            textPath.lineTo((cy + barWidth) / 2 + 5, 0);
            canvas.drawTextOnPath(currentText, textPath, 0, 0, paint);

            // A positive vertical offset on an upward path shifts the text to the right, by
            // barWidth + 2, onto the right bar.
            canvas.drawTextOnPath(previousText, textPath, 0, barWidth + 2, paint);
        }
        else if (mode == CompareUnit.Count) { // Count text


            // Values are rounded half up before display, so 12.6 shows as "13".
            String currentText = Integer.toString(Math.round(currentValue));
            String previousText = Integer.toString(Math.round(previousValue));

            //Measure text
            paint.getTextBounds(currentText, 0, currentText.length(), textBounds);
            int cx = Math.abs(textBounds.width());
            int cy = Math.abs(textBounds.height());

            textPath.moveTo((barWidth + cy) / 2 + 5, (cx + height) / 2);
            textPath.lineTo((cy + barWidth) / 2 + 5, 0);
            canvas.drawTextOnPath(currentText, textPath, 0, 0, paint);

            //Measure text
            paint.getTextBounds(previousText, 0, previousText.length(), textBounds);
            // Clears the first path so the second label's path is not appended to it.
            textPath.reset();
            cx = Math.abs(textBounds.width());
            cy = Math.abs(textBounds.height());

            textPath.moveTo((barWidth + cy) / 2 + 5, (cx + height) / 2);
            textPath.lineTo((cy + barWidth) / 2 + 5, 0);
            canvas.drawTextOnPath(previousText, textPath, 0, barWidth + 2, paint);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //Width and height are fixed fractions of the screen size.

        width = Math.round(0.14f * AppState.screenWidth);

        height = Math.round(0.40f * AppState.screenHeight);

        height += 1;

        //Set dimensions
        this.setMeasuredDimension(width, height);
    }
}
