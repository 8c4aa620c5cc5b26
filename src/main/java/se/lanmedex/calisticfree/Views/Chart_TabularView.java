/*
 * Draws a table with one row per slice: a coloured square, the slice name from
 * AppState.sliceNames, and its duration formatted by TextUtils. While summing the durations it
 * draws, it adds an "others" row for any part of AppState.totalDuration those rows do not cover. A
 * caller sets rowCount, which also drives the measured height, and repaints through refresh. Row y
 * positions are all multiples of rowHeight + 5 px.
 */
package se.lanmedex.calisticfree.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.TextUtils;

public class Chart_TabularView extends View {

    //default constructor required
    public Chart_TabularView(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaints();
    }

    public Chart_TabularView(Context context) {
        super(context);
        initPaints();
    }

    private int             viewWidth = 0;
    private int             viewHeight = 0;
    /**
     * 14 dp rounded to pixels; this is also the text size, so each text line fills one row.
     */
    private int             rowHeight = 0;
    float halfWidth = 0;
    /**
     * x where the duration column starts.
     */
    float valueX = 0;
    /**
     * Running total of the drawn rows' durations, reset at the start of each draw.
     */
    private float sumValues = 0;

    private Paint [] rowPaints;
    private Paint textPaint;
    private Paint othersPaint;
    private Path labelPath;

    private String         othersLabel = "";

    /**
     * Number of slice rows drawn; it must not exceed the lengths of sliceNames or sliceDurations.
     */
    public  int             rowCount = 0;

    private void initPaints()
    {
        // software layer so shadow layers are rendered
        if(AppState.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        halfWidth = AppState.screenWidth / 2.0f;

        rowPaints = new Paint[AppState.chartColors.length];

        rowHeight = (int)(14 * AppState.density + 0.5f);

        for ( int i = 0; i < rowPaints.length; i++ ) {

            rowPaints[i] = new Paint();
            rowPaints[i].setDither(false);
            rowPaints[i].setStyle(Paint.Style.FILL);
            rowPaints[i].setAntiAlias(true);

            final int index = ( i > (AppState.chartColors.length - 1) ? (i % (AppState.chartColors.length - 1)) : i );

            rowPaints[i].setColor(AppState.chartColors[index]);
            rowPaints[i].setShadowLayer(3, 2, 2, Color.BLACK);
        }


        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        // Text height equals rowHeight.
        textPaint.setTextSize(rowHeight);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(3, 2, 2, Color.BLACK);

        othersPaint = new Paint();
        othersPaint.setStyle(Paint.Style.FILL);
        othersPaint.setDither(false);
        othersPaint.setShadowLayer(3, 2, 2, Color.BLACK);
        othersPaint.setColor(AppState.othersColor);

        // The value column starts far enough from the view's right edge, which landscape caps at
        // the screen height, to fit an 00:00:00 duration plus three row heights.
        valueX = Math.min(AppState.screenWidth, AppState.screenHeight) - (3 * rowHeight + (int) textPaint.measureText("00:00:00"));

        // Localised label for the remainder row.
        othersLabel = getResources().getString(R.string.others);

        labelPath = new Path();
        // A horizontal baseline at y = rowHeight, from three row heights in to 5 px before the
        // value column. Each row reuses it with a vOffset of (rowHeight + 5) * i.
        labelPath.moveTo(3 * rowHeight, rowHeight);
        labelPath.lineTo(valueX - 5, rowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas){

        super.onDraw(canvas);

        if(!AppState.isLoading &&  AppState.sliceNames != null && AppState.sliceNames.length > 0) {
            sumValues = 0;

            for (int i = 0; i < rowCount; i++) {

                final int index = ((i >= AppState.chartColors.length) ? (i % AppState.chartColors.length) : i);

                // Row i's square spans y from (rowHeight + 5) * i + 5 to (rowHeight + 5) * i +
                // rowHeight. With rowHeight 28, row 2 covers y 71 to 94.
                canvas.drawRect(rowHeight, (rowHeight + 5) * i + rowHeight, 2 * rowHeight - 5, (rowHeight + 5) * i + 5, rowPaints[index]);

                canvas.drawTextOnPath(AppState.sliceNames[i], labelPath, 0, (rowHeight + 5) * i, textPaint);
                // The duration baseline sits at the row's bottom, and the cast drops any fraction
                // of the duration.
                canvas.drawText(TextUtils.formatDuration((int) AppState.sliceDurations[i]), valueX , (rowHeight + 5) * i + rowHeight, textPaint);
                sumValues += AppState.sliceDurations[i];
            }

            // The others row sits in the first spare slot, right after the rows.
            if(AppState.totalDuration - sumValues > 0){

                // The remainder is drawn only when it is positive, using the same geometry as row
                // index rowCount.
                canvas.drawRect(rowHeight, (rowHeight + 5) * rowCount + rowHeight, 2 * rowHeight - 5, (rowHeight + 5) * rowCount + 5, othersPaint);
                canvas.drawTextOnPath(othersLabel, labelPath, 0, (rowHeight + 5) * rowCount, textPaint);
                canvas.drawText(TextUtils.formatDuration((int) (AppState.totalDuration - sumValues)), valueX , (rowHeight + 5) * rowCount + rowHeight, textPaint);
            }

        }
    }


    /**
     * Repaints with the current AppState data and rowCount.
     */
    public final void refresh(){

        invalidate();
    }

    @Override
    public void onMeasure(int wMeasureSpec, int hMeasureSpec){

        super.onMeasure(wMeasureSpec, hMeasureSpec);
        viewWidth = AppState.screenWidth;
        viewHeight = AppState.screenHeight;

        // In landscape the width is capped to the screen height.
        if(viewWidth > viewHeight)
            viewWidth = viewHeight;

        // Height fits rowCount rows plus two spare row slots, for the "others" row and a margin.
        // With rowCount 5 and rowHeight 28 that is 7 * 33 = 231. With no rows it reserves 20
        // slots.
        if(rowCount > 0)
            viewHeight = (rowCount + 2) * (rowHeight + 5);
        else
            viewHeight = 20 * (rowHeight + 5);

        setMeasuredDimension(viewWidth, viewHeight);
    }

}
