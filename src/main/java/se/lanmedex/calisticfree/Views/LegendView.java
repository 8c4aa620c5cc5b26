/*
 * Draws a small square swatch: a dark fill with a white 1 px border, plus an inner gradient square
 * whose colour depends on state. Current shows a blue gradient and Previous a green one; any other
 * value, including null, leaves only the frame. The size is 7 percent of the screen width, rounded
 * and bumped to an even number, and is used for both sides.
 */
package se.lanmedex.calisticfree.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import se.lanmedex.calisticfree.format.AppState;

public class LegendView extends View {

    /**
     * Read on each draw; changing it needs an invalidate to show.
     */
    public BarSlot state;

    public LegendView(Context context, AttributeSet attrs){


        super(context, attrs);

        if(AppState.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);

        //create bar paint
        borderPaint = new Paint();
        // White 1 px outline, not filled.
        borderPaint.setDither(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setAntiAlias(false);
        borderPaint.setStyle(Paint.Style.STROKE);

        //create shade for current call type session
        previousDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFB5FB63, 0xFF5AB610});
        // Top-to-bottom gradients from the lighter to the darker shade of each colour.
        currentDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF9CEBF7, 0xFF10B6DE});

        currentDrawable.setShape(GradientDrawable.RECTANGLE);
        currentDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        previousDrawable.setShape(GradientDrawable.RECTANGLE);
        previousDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        canvas.drawColor(0xFF292929);

        // The border is inset from the edges.
        canvas.drawRect(1, 1, width - 2, height - 2, borderPaint);

        if(state == BarSlot.Current){

            final int margin = 4;
            // The gradient square is inset 4 px on every side; height is used for both axes
            // because the view is square.
            currentDrawable.setBounds(margin, margin, height - margin, height - margin);
            currentDrawable.draw(canvas);

        } else if(state == BarSlot.Previous){

            final int margin = 4;
            previousDrawable.setBounds(margin, margin, height - margin, height - margin);
            previousDrawable.draw(canvas);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //set square size from screen width
        width = Math.round(AppState.screenWidth * 0.07f);
        // Forces an even size. At 1080 px, 75.6 rounds to 76 and stays; at 1440 px, 100.8 rounds
        // to 101 and becomes 102.
        if(width % 2 == 1)
            width++;

        // Height always matches width, so the swatch is square whatever the measure specs say.
        height = width;
        setMeasuredDimension(width, height);
    }

    private GradientDrawable currentDrawable;
    private GradientDrawable previousDrawable;

    private Paint borderPaint;

    private int width;
    private int height;
}
