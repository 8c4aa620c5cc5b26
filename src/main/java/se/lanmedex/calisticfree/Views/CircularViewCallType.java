package se.lanmedex.calisticfree.Views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import se.lanmedex.calisticfree.R;
import se.lanmedex.calisticfree.format.AppState;

/**
 * Pie chart of outgoing, incoming and missed call counts with a legend.
 */
public class CircularViewCallType extends View {
    //default constructor required
    public CircularViewCallType(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaints();
    }

    // ********************************************************************************************

    private void initPaints(){

        // Software layer so the blur mask filters and the text shadow render.
        if(AppState.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        textSize = (int) (14 * AppState.density + 0.5f);      // load font size to be used

        // Paints 0 to 2 fill the outgoing, incoming and missed slices. Paint 3 is the white stroke
        // under the legend title.
        arcPaints = new Paint[4];                       // create visual data
        gradients = new RadialGradient[3];              // 3 colors to choose from

        for(int i = 0; i < arcPaints.length; i++){

            // create paint
            arcPaints[i] = new Paint();
            arcPaints[i].setDither(false);
            arcPaints[i].setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER));
            arcPaints[i].setAntiAlias(true);
        }

        // The line paint gets no blur, unlike the slice paints.
        arcPaints[3].setMaskFilter(null);
        arcPaints[3].setColor(Color.WHITE);
        arcPaints[3].setStyle(Paint.Style.STROKE);
        arcPaints[3].setStrokeJoin(Paint.Join.ROUND);
        arcPaints[3].setStrokeCap(Paint.Cap.ROUND);
        arcPaints[3].setStrokeWidth(2);

        // create paint for text
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(1, 2, 2, Color.BLACK);

        // The pie's top-left corner stays at the origin. Right and bottom are set to radius on
        // each draw, so the pie's diameter is half the view width.
        pieBounds = new RectF();                       // create rect for arcs to be drawn in
        pieBounds.top = 0;
        pieBounds.left = 0;
    }

    // ********************************************************************************************

    @Override
    protected void onDraw(Canvas canvas)
    {
        // create gradients
        pieBounds.right = radius;
        pieBounds.bottom = radius;

        // The gradients are centred on the pie and rebuilt each draw, because radius is known only
        // after onMeasure.
        gradients[0] = new RadialGradient(radius / 2, radius / 2, radius / 2, 0xFF5AB610, 0xFFB5FB63, Shader.TileMode.MIRROR);
        arcPaints[0].setShader(gradients[0]);

        gradients[1] = new RadialGradient(radius / 2, radius / 2, radius / 2, 0xFF10B6DE, 0xFF9CEBF7, Shader.TileMode.MIRROR);
        arcPaints[1].setShader(gradients[1]);

        gradients[2] = new RadialGradient(radius / 2, radius / 2, radius / 2, 0xFFF71818, 0xFFF77173, Shader.TileMode.MIRROR);
        arcPaints[2].setShader(gradients[2]);

        super.onDraw(canvas);

        // calculate angle parts based on percent representation from total
        float outgoingAngle = outgoingCount * 360.0f / (incomingCount + outgoingCount + missedCount);
        // Each sweep is that count's share of 360 degrees: 30 outgoing of 120 calls gives 90.
        canvas.drawArc(pieBounds, -90.0F, outgoingAngle, true, arcPaints[0]);

        //make into arcs for pie as they each take up part of the pie - ie the total of degrees for each part of the slice is
        // 360 degrees (or 2 x pi in radians, or 100%)
        float incomingAngle = incomingCount * 360.0f / (incomingCount + outgoingCount + missedCount);
        canvas.drawArc(pieBounds, outgoingAngle - 90.0F, incomingAngle, true, arcPaints[1]);

        //make into arcs for pie as they each take up part of the pie - ie the total of degrees for each part of the slice is
        // 360 degrees (or 2 x pi in radians, or 100%)
        float usedAngle = outgoingAngle + incomingAngle;
        // Missed takes whatever is left of the circle, so the three slices always close the pie
        // despite float rounding.
        canvas.drawArc(pieBounds, usedAngle - 90.0F, 360.0F - usedAngle, true, arcPaints[2]);

        String [] countTexts = new String[3];
        float maxValueLength;

        // measure maximum length of value string
        countTexts[0] = String.valueOf(outgoingCount);
        maxValueLength =  textPaint.measureText(countTexts[0]);

        countTexts[1] = String.valueOf(incomingCount);
        if( textPaint.measureText(countTexts[1])  > maxValueLength)
            maxValueLength =  textPaint.measureText(countTexts[1]);

        countTexts[2] = String.valueOf(missedCount);
        if( textPaint.measureText(countTexts[2]) > maxValueLength)
            maxValueLength =  textPaint.measureText(countTexts[2]);

        // define texts
        canvas.drawText(getResources().getString(R.string.calls), radius + 20, textSize * 1, textPaint);
        canvas.drawLine(radius + 20, textSize * 1 + 10, viewWidth, textSize * 1 + 10, arcPaints[3]);

        // Legend rows sit at textSize * 3, then one textSize plus 5 px lower for each row after.
        canvas.drawText(getResources().getString(R.string.outgoing), radius + 20, textSize * 3, textPaint);
        // Counts are right-aligned, ending 2 px before the view's right edge.
        canvas.drawText(countTexts[0], viewWidth - textPaint.measureText(countTexts[0]) - 2 , textSize * 3, textPaint);

        canvas.drawText(getResources().getString(R.string.incoming), radius + 20, textSize * 4 + 5, textPaint);
        canvas.drawText(countTexts[1], viewWidth - textPaint.measureText(countTexts[1]) - 2 , textSize * 4 + 5, textPaint);

        canvas.drawText(getResources().getString(R.string.missed), radius + 20, textSize * 5 + 10, textPaint);
        canvas.drawText(countTexts[2], viewWidth - textPaint.measureText(countTexts[2]) - 2 , textSize * 5 + 10, textPaint);

    }

    // ********************************************************************************************

    @Override
    public void onMeasure(int wMeasureSpec, int hMeasureSpec){

        super.onMeasure(wMeasureSpec, hMeasureSpec);
        viewWidth = MeasureSpec.getSize(wMeasureSpec);
        // The height is half the width, which is exactly the pie's diameter.
        radius = viewWidth / 2;

        setMeasuredDimension(viewWidth, radius);
    }

    // ********************************************************************************************

    public int incomingCount = 0;
    public int outgoingCount = 0;
    public int missedCount = 0;

    private int textSize = 0;
    private int viewWidth = 0;
    private int radius = 0;
    private Paint [] arcPaints;
    private RectF pieBounds;
    private Paint textPaint;
    private RadialGradient []  gradients;

}
