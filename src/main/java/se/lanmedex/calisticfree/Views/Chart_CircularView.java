/*
 * Draws a pie chart of AppState.sliceAngles that starts at twelve o'clock, fills the remaining
 * angle with an "others" slice, and adds a blurred white glow at the centre. A column beside the
 * pie shows, for up to ten slices, a coloured bar and that slice's share of AppState.totalDuration
 * as a percentage. A caller sets sliceCount, can cap it with clampSliceCount, and repaints through
 * redraw. In landscape the view is a square the height of the screen; in portrait its height is 60
 * percent of its width.
 */
package se.lanmedex.calisticfree.Views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.text.NumberFormat;

import se.lanmedex.calisticfree.format.AppState;

public class Chart_CircularView extends View {

    //default constructor required
    public Chart_CircularView(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaints();
    }

    public Chart_CircularView(Context context) {
        super(context);
        initPaints();
    }

    private int             viewWidth = 0;
    private int             viewHeight = 0;
    /**
     * Rebuilt on every onDraw from viewHeight.
     */
    private RectF           pieBounds;
    private RectF           innerBounds;
    private int             textSize = 0;

    /**
     * Left edge of the bar column: the shorter screen side minus three 14 dp units and the width
     * of a sample duration string.
     */
    private float           barX = 0;

    private Paint []        slicePaints;
    private Paint []        barPaints;
    private Paint           holePaint;
    private Paint           othersPaint;
    private Paint           glowPaint;
    private Paint           percentPaint;

    /**
     * Number of entries of AppState.sliceAngles drawn as slices; it must not exceed the lengths of
     * sliceAngles or sliceDurations.
     */
    public int              sliceCount = 0;

    private void initPaints()
    {
        if(AppState.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // One slice paint and one bar paint per chart colour, so slice colours repeat beyond that
        // count.
        slicePaints = new Paint[AppState.chartColors.length];
        barPaints = new Paint[AppState.chartColors.length];


        for ( int i = 0; i < slicePaints.length; i++ ) {
            slicePaints[i] = new Paint();
            barPaints[i] = new Paint();

            slicePaints[i].setDither(false);
            barPaints[i].setDither(false);

            slicePaints[i].setAntiAlias(true);
            barPaints[i].setAntiAlias(true);

            // A 1 px inner blur softens each slice's edge.
            slicePaints[i].setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER));

            slicePaints[i].setColor(AppState.chartColors[i]);
            barPaints[i].setColor(AppState.chartColors[i]);
            barPaints[i].setShadowLayer(3, 2, 2, Color.BLACK);
        }

        holePaint = new Paint();
        holePaint.setDither(false);
        holePaint.setAntiAlias(true);
        holePaint.setColor(Color.WHITE);

        othersPaint = new Paint();
        othersPaint.setDither(false);
        othersPaint.setTextSize(14);
        othersPaint.setAntiAlias(true);
        othersPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER));
        othersPaint.setColor(AppState.othersColor);

        glowPaint = new Paint();
        glowPaint.setDither(false);
        glowPaint.setAntiAlias(true);
        // This radius is only a starting value; onDraw replaces the filter with one sized to a
        // quarter of the pie height.
        glowPaint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));
        glowPaint.setColor(Color.WHITE);

        // 12 dp rounded to the nearest pixel.
        textSize = (int) (12 * AppState.density + 0.5f);
        percentPaint = new Paint();
        percentPaint.setStyle(Paint.Style.FILL);
        percentPaint.setAntiAlias(true);
        percentPaint.setFakeBoldText(true);
        percentPaint.setTextSize(textSize);
        percentPaint.setColor(Color.WHITE);
        percentPaint.setShadowLayer(3, 2, 2, Color.BLACK);
        // x - coordinate at which we can start drawing text that accommodates bars; landscape caps
        // the view's width at the screen height
        barX = Math.min(AppState.screenWidth, AppState.screenHeight) - ( (3 * (14 * AppState.density + 0.5f))  + (int) percentPaint.measureText("00:00:000"));

        // should never happen, but shit happens sometimes
        if(sliceCount > 10)
            sliceCount = 10;

    }

    /**
     * Caps sliceCount at 10; values at or below 10 are left as they are.
     */
    public final void clampSliceCount(){

        // should never happen, but shit happens sometimes
        if(sliceCount > 10)
            sliceCount = 10;
    }

    @Override
    protected void onDraw(Canvas canvas){

        super.onDraw(canvas);

        // The pie box is square when viewHeight is the view's height. With viewHeight 648 it runs
        // x 20 to 648 and y 10 to 638, which is 628 px each way.
        pieBounds = new RectF();
        pieBounds.top = 10;
        pieBounds.left = 20;
        pieBounds.right = viewHeight;
        pieBounds.bottom = viewHeight - 10;

        // The white disc is inset by 1 px on every side, so only the slices show along the rim.
        innerBounds = new RectF(pieBounds.left + 1, pieBounds.top + 1, pieBounds.right - 1, pieBounds.bottom - 1);

        // The bar column is split into 21 units. Bar i fills units 2i+1 to 2i+2, so ten bars with
        // gaps end at unit 20, leaving one spare unit.
        float barHeight = viewHeight / 21.0f;

        // Slices, bars and glow are drawn only when angles are present and loading has finished.
        if(!AppState.isLoading && AppState.sliceAngles != null && AppState.sliceAngles.length > 0) {

            // draw inner circle to mask "holes", larger surrounding arcs will appear to be smaller and "circled"
            holePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawArc(innerBounds, 0.0f, 360.0f, true, holePaint);

            //draw segments
            float angleStart = -90.0f;

            // Each slice starts where the previous one ended, beginning at -90 degrees, which is
            // straight up.
            for (int i = 0; i < sliceCount; i++) {

                // Wraps the colour index so slices beyond the palette length reuse colours from
                // the start.
                int index = ((i >= AppState.chartColors.length) ? (i % AppState.chartColors.length) : i);

                //draw arcs
                canvas.drawArc(pieBounds, angleStart, AppState.sliceAngles[i], true, slicePaints[index]);

                // update angle start for next segment
                angleStart = angleStart + AppState.sliceAngles[i];

                //draw bar
                if (i < 10) {

                    // draw bars
                    canvas.drawRect(barX,  (i * 2 + 1) * barHeight, barX + barHeight, (i * 2 + 2) * barHeight, barPaints[i]);

                    //draw text
                    float currentPercent = AppState.sliceDurations[i];

                    // The percentage is sliceDurations[i] * 100 / totalDuration, with two fraction
                    // digits and at least two integer digits. For example, 45 of 300 gives 15.00
                    // and 3 of 300 gives 01.00. Separators follow the default locale.
                    String percentText;

                    if(AppState.totalDuration > 0) {

                        NumberFormat format = NumberFormat.getInstance();
                        format.setMaximumFractionDigits(2);
                        format.setMinimumFractionDigits(2);
                        format.setMinimumIntegerDigits(2);
                        percentText = format.format((currentPercent * 100) / AppState.totalDuration );
                    }
                    else {
                        // A zero or negative total skips the division and shows 0.00.
                        percentText = "0.00";
                    }

                    // The text baseline sits at the bar's bottom edge, 10 px right of the bar.
                    canvas.drawText(percentText + "%", barX + 10 + barHeight,  (i * 2 + 2) * barHeight, percentPaint);
                }
            }

            // After the loop, angleStart is -90 plus the sum of the slices, so the sweep 270 -
            // angleStart equals 360 minus that sum. For example, slices summing to 300 give
            // angleStart 210 and a 60 degree "others" slice that closes the circle.
            canvas.drawArc(pieBounds, angleStart, 270.0f - angleStart, true, othersPaint);

            // A new blur filter is built each frame so the glow radius follows the pie size.
            glowPaint.setMaskFilter(new BlurMaskFilter(pieBounds.height() / 4, BlurMaskFilter.Blur.NORMAL));
            canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.height() / 4, glowPaint);

        }


    }

    /**
     * Repaints using the current AppState data and sliceCount.
     */
    public final void redraw(){

        invalidate();
    }

    @Override
    public void onMeasure(int wMeasureSpec, int hMeasureSpec){

        super.onMeasure(wMeasureSpec, hMeasureSpec);
        viewWidth = AppState.screenWidth;
        viewHeight = AppState.screenHeight;

        // Landscape caps the width to the height, giving a square; portrait makes the height 60
        // percent of the width, so 1080 gives 648.
        if(viewWidth > viewHeight)
            viewWidth = viewHeight;
        else
            viewHeight = viewWidth * 60 / 100;

        setMeasuredDimension(viewWidth, viewHeight);
    }

}
