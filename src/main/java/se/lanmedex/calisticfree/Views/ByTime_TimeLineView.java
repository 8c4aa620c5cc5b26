/*
 * Draws a full-screen replay chart with one polyline per series: x is the series' duration as a
 * share of maxDuration, and y is how far currentCalls has got through totalCalls. A caller fills
 * the public fields and invalidates the view. Each onDraw appends one point to every series path
 * and advances the elapsed clock by timeStep, so the clock moves once per frame drawn. Paths
 * persist between frames, so each line keeps its history. clearData restarts the replay. Layout
 * comes from AppState screen dimensions in initialize, and onMeasure forces the view to the screen
 * size.
 */
package se.lanmedex.calisticfree.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;
import se.lanmedex.calisticfree.format.TextUtils;

public class ByTime_TimeLineView extends View {

    //default constructor required
    public ByTime_TimeLineView(Context context, AttributeSet attrs){
        super(context, attrs);
        initialize();
    }

    public ByTime_TimeLineView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Allocated with ten slots in initialize; clearData leaves these counts untouched.
     */
    public int seriesCounts[];
    /**
     * Per-series duration used as the x numerator in onDraw; clearData zeroes it.
     */
    public int seriesDurations[];

    /**
     * Only slots 0 and 1 are filled; slot 0 sets how far above chartBottom the duration text
     * starts.
     */
    public int[]            labelWidths;

    /**
     * Denominator for the vertical position: cursorY reaches chartBottom when currentCalls equals
     * totalCalls.
     */
    public int totalCalls = 0;
    public int currentCalls = 0;
    /**
     * Denominator for every series' x position; a series equal to maxDuration lands on the right
     * edge of the chart.
     */
    public int maxDuration = 0;
    /**
     * Added to elapsedDuration once per onDraw while not loading.
     */
    public int timeStep = 0;

    private int             viewWidth = 0;
    private int             viewHeight = 0;
    private int             chartBottom = 0;
    private int             leftMargin = 0;
    private int             topMargin = 0;
    private int             chartHeight = 0;
    private int             chartWidth = 0;
    private int             textSize = 0;
    private int             elapsedDuration = 0;

    /**
     * Text drawn beside the marker; its measured length decides whether it is centred on cursorY
     * or pinned to the top or bottom.
     */
    public String           label = "";
    public String           statusText = "";

    private float            labelLength = 0.0f;
    private float            lineHeight = 0.0f;

    private Paint           labelPaint;
    private Paint       gridPaint;
    private Paint            markerPaint;

    private Rect            bounds;

    /**
     * Only entries below AppState.count are drawn, as rotated legend text.
     */
    public String[]         seriesLabels = new String[]{"","","","","","","","","",""};         // support a max of 10 series
    private Bitmap          background;

    /**
     * Recomputed in each frame from currentCalls / totalCalls.
     */
    private float           cursorY = 0.0f;
    private float[]         pointX;

    private String          durationText = "";
    private String          callsText = "";

    private Paint[]         linePaints;
    private Paint[]         fillPaints;
    private Path[]          linePaths;
    private Path            textPath;
    private Path            markerPath;
    private Matrix          backgroundMatrix;


    public final void initialize(){

        // On API 11 and later the view draws into a software layer.
        if(AppState.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //init arrays
        seriesDurations = new int[10];            // 10 is the max number of header value
        // Every per-series array has ten slots, matching seriesLabels, so AppState.count must stay
        // at or below 10.
        seriesCounts = new int[10];

        linePaints = new Paint[10];
        fillPaints = new Paint[10];
        linePaths = new Path[10];
        pointX = new float[10];
        labelWidths = new int[10];

        //create paints
        for(int i = 0; i < 10; i++){
            linePaints[i] = new Paint();
            linePaints[i].setDither(false);
            linePaints[i].setAntiAlias(false);
            linePaints[i].setStyle(Paint.Style.STROKE);
            linePaints[i].setStrokeJoin(Paint.Join.ROUND);
            linePaints[i].setStrokeCap(Paint.Cap.ROUND);
            linePaints[i].setStrokeWidth(2.0f);
            // AppState.chartColors must hold at least ten entries, since each series takes the
            // colour at its own index.
            linePaints[i].setColor(AppState.chartColors[i]);

            fillPaints[i] = new Paint();
            fillPaints[i].setDither(false);
            fillPaints[i].setAntiAlias(false);
            fillPaints[i].setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaints[i].setStrokeJoin(Paint.Join.ROUND);
            fillPaints[i].setStrokeCap(Paint.Cap.ROUND);
            fillPaints[i].setStrokeWidth(1.0f);
            fillPaints[i].setColor(AppState.chartColors[i]);
        }

        durationText = getResources().getString(R.string.duration);
        callsText = getResources().getString(R.string.calls);

        gridPaint = new Paint();
        gridPaint.setDither(false);
        gridPaint.setColor(0xFF5A5A5A);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeWidth(1.0f);
        gridPaint.setAntiAlias(false);

        // 12 dp rounded to pixels; at density 2.0, 12 * 2 + 0.5 = 24.5 truncates to 24.
        textSize = (int) (12 * AppState.density + 0.5f);

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setStrokeWidth(1);
        labelPaint.setFakeBoldText(true);
        labelPaint.setDither(false);
        labelPaint.setTextSize(textSize);
        labelPaint.setColor(Color.WHITE);
        // Sized with placeholder digits so the duration text leaves room for a three-digit hour
        // value.
        labelWidths[0] = (int) labelPaint.measureText(durationText + "  000:00:00");
        labelWidths[1] = (int) labelPaint.measureText("fps: 00");

        //get line height
        bounds = new Rect();
        // Bounds of the sample glyphs from index 1 onward give the text height, and lineHeight
        // adds 20 percent of spacing.
        labelPaint.getTextBounds("A\u00f8\u00d8\u00d6\u00c5p", 1, 6, bounds);
        lineHeight = bounds.height() * 1.2f;

        markerPaint = new Paint();
        markerPaint.setDither(false);
        markerPaint.setStrokeWidth(1);
        markerPaint.setColor(Color.WHITE);

        // Margins scale with the screen. For a 1080x1920 screen with a 168 px action bar:
        // leftMargin 135, topMargin 64, chartBottom 1920 - 232 = 1688, chartHeight 1624,
        // chartWidth 810.
        leftMargin = AppState.screenWidth / 8;
        topMargin = AppState.screenHeight / 30;
        chartBottom = AppState.screenHeight - (AppState.actionBarHeight + topMargin);

        // bounds is reused: it was the text-measure rect, and is now the chart frame that onDraw
        // outlines.
        bounds = new Rect(leftMargin, topMargin, AppState.screenWidth - leftMargin, chartBottom);

        chartHeight = chartBottom - topMargin;
        chartWidth = AppState.screenWidth - (leftMargin * 2);

        //init paths
        for(int i = 0; i < 10; i++){
            linePaths[i] = new Path();
            linePaths[i].reset();
            // Every line starts at the chart's top-left corner, so its first segment runs from
            // there to the series' first point.
            linePaths[i].moveTo(leftMargin, topMargin);
        }

        textPath = new Path();
        markerPath = new Path();

        background = BitmapFactory.decodeResource(getResources(), R.drawable.board);
        backgroundMatrix = new Matrix();
        // Scales the board bitmap independently on each axis to cover the whole screen.
        backgroundMatrix.postScale((float) AppState.screenWidth / background.getWidth(), (float) AppState.screenHeight / background.getHeight());

        this.invalidate();
    }

    /**
     * Restarts the replay. seriesCounts, totalCalls and maxDuration keep their values.
     */
    public final void clearData(){

        // Paths return to the same top-left start point as in initialize, so the next frame begins
        // a fresh line.
        for(int i = 0; i < 10; i++){
            seriesDurations[i] = 0;
            linePaths[i].reset();
            linePaths[i].moveTo(leftMargin, topMargin);
        }

        currentCalls = 0;
        timeStep = 0;
        elapsedDuration = 0;

        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas){

        // Measured every frame because label is a public field that can change between draws.
        labelLength = labelPaint.measureText(label);

        //draw board
        canvas.drawBitmap(background, backgroundMatrix, null);

        //draw main data region
        canvas.drawRect(bounds, gridPaint);

        //draw vertical grid lines
        int step = (viewWidth - (leftMargin * 2)) / 10;
        // Draws nine interior lines; the spacing is the chart width integer-divided by ten.
        for(int i = 1; i < 10; i++){
            canvas.drawLine(leftMargin + (step * i), topMargin,
                    leftMargin + (step * i), chartBottom,
                    gridPaint);
        }

        // While loading, only the board, frame and grid are drawn, and nothing advances.
        if(!AppState.isLoading){

            //calculate current position in y axis
            cursorY = topMargin + ((float) currentCalls * chartHeight) / totalCalls;

            // cursorY maps currentCalls / totalCalls onto the chart height: 50 of 200 calls on a
            // 400 px chart gives topMargin + 100. A series' x is its share of maxDuration across
            // the chart width. Because lineTo appends to a path that persists between frames, each
            // line keeps its history until clearData.
            for(int i = 0; i < AppState.count; i++){

                // x position from the series' share of the total
                pointX[i] = (float) seriesDurations[i] / maxDuration * chartWidth + leftMargin;

                //draw previous data
                linePaths[i].lineTo(pointX[i], cursorY);

                //draw
                canvas.drawPath(linePaths[i], linePaints[i]);

                //draw header labels
                textPath.reset();
                // A vertical text path along the chart's right edge. The vOffset of i * lineHeight
                // shifts each next label one line further over, lining it up with its colour
                // square drawn just below.
                textPath.moveTo(leftMargin + chartWidth - lineHeight, topMargin + lineHeight + 10);
                textPath.lineTo(leftMargin + chartWidth - lineHeight, chartBottom);
                canvas.drawTextOnPath(seriesLabels[i], textPath, 0, i * lineHeight, labelPaint);

                //draw header series indicator
                canvas.drawRect(leftMargin + chartWidth - (lineHeight * (i + 1)),
                        topMargin + lineHeight - 10,
                        leftMargin + chartWidth - (lineHeight * (i + 1)) + 10,
                        topMargin + lineHeight,
                        fillPaints[i]);
            }

            //draw duration evolution
            statusText = durationText + " " + TextUtils.formatDuration(elapsedDuration);
            // The duration shown is the value before this frame adds timeStep, so the first frame
            // after clearData shows zero.
            textPath.reset();
            // Vertical path up the left margin, starting labelWidths[0] above chartBottom so the
            // text ends near the chart's bottom.
            textPath.moveTo(leftMargin - lineHeight, chartBottom - labelWidths[0]);
            textPath.lineTo(leftMargin - lineHeight, chartBottom + 20);
            canvas.drawTextOnPath(statusText, textPath, 0, 0, labelPaint);

            // update progress time
            elapsedDuration = elapsedDuration + timeStep;

            //draw calls evolution
            statusText = callsText + " " + Integer.toString(currentCalls) + "/" + Integer.toString(totalCalls);
            textPath.reset();
            // The calls text runs down the left margin from just below the top of the chart.
            textPath.moveTo(leftMargin - lineHeight, topMargin + 5);
            textPath.lineTo(leftMargin - lineHeight, topMargin + chartBottom);
            canvas.drawTextOnPath(statusText, textPath, 0, 0, labelPaint);

            //draw marker label
            textPath.reset();

            // Keeps the label beside the right edge and tries to centre it on cursorY. For
            // example, with labelLength 100 and topMargin 64, any cursorY below 114 pins the label
            // to the top instead. The next branch pins it to the bottom near chartBottom.
            if((labelLength / 2.0f) + topMargin > cursorY){

                textPath.moveTo(chartWidth + leftMargin + 14, topMargin);
                textPath.lineTo(chartWidth + leftMargin + 14, topMargin + labelLength + 10);
                canvas.drawTextOnPath(label, textPath, 0, 0, labelPaint);

            } else if(cursorY > (topMargin + chartHeight - (labelLength / 2))){

                textPath.moveTo(chartWidth + leftMargin + 14, topMargin + chartHeight - labelLength);
                textPath.lineTo(chartWidth + leftMargin + 14, topMargin * 3 + chartHeight);
                canvas.drawTextOnPath(label, textPath, 0, 0, labelPaint);

            } else {

                textPath.moveTo(chartWidth + leftMargin + 14, cursorY - (labelLength / 2.0f));
                textPath.lineTo(chartWidth + leftMargin + 14, cursorY + labelLength);
                canvas.drawTextOnPath(label, textPath, 0, 0, labelPaint);
            }

            //draw marker
            markerPath.reset();
            // Closed triangle just inside the right edge, 8 px wide and 6 px tall, pointing left
            // at cursorY.
            markerPath.moveTo(chartWidth + leftMargin + 1, cursorY);
            markerPath.lineTo(chartWidth + leftMargin + 9, cursorY + 3);
            markerPath.lineTo(chartWidth + leftMargin + 9, cursorY - 3);
            markerPath.close();
            canvas.drawPath(markerPath, markerPaint);

            //draw marker line
            canvas.drawLine(leftMargin + 1, cursorY, chartWidth + leftMargin - 1, cursorY, gridPaint);
        }

        // The base View draws after the chart, on top of it.
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int wMeasureSpec, int hMeasureSpec){

        super.onMeasure(wMeasureSpec, hMeasureSpec);
        // Ignores the measure specs; the view always takes the full screen size from AppState.
        viewWidth = AppState.screenWidth;
        viewHeight = AppState.screenHeight;
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
