/*
 * Draws a rotary knob and turns its angle into a value from 0 to 100 for a listener. Touches and
 * setValue both store a score between 40 and 320, derive an angle from it and ask for a redraw.
 * onDraw then rotates the knob bitmap to that angle and colours a ring of ticks up to the score.
 * The listener is told whether each change came from the user.
 */
package com.valralia.aumeoengine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class KnobView extends View {
    private Shape shape;
    private Paint white;
    private Matrix rotateMatrix;
    private Paint currentColor;
    private Paint gray;
    private Paint emptyPaint;
    volatile float tx = 0;
    volatile float ty = 0;
    Bitmap bitmap = null;
    private double degreeOfRotation;
    private double degreeInDegree;
    /**
     * Position measured in degrees clockwise from straight down. It is kept between
     * scoreLowerLimit and scoreHigherLimit, which leaves an 80-degree gap at the bottom.
     */
    private double score;
    double previousDegree = 0;
    double scoreLowerLimit = 40;
    double scoreHigherLimit = 320;

    public KnobView(Context context) {
        super(context);
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.knob);
        initPen();
        // Starts the knob at its minimum score of 40. No listener is set yet, so nothing is
        // notified.
        setValue(0);
    }

    public interface OnValueChangeListener
    {
        void onValueChange(double value, boolean isFromUser);
    }
    private OnValueChangeListener mOnValueChangeListener = null;

    public void setOnValueChangeListener(OnValueChangeListener listener)
    {
        mOnValueChangeListener = listener;
    }

    private void initPen() {
        shape = new RectShape();

        white = new Paint();
        rotateMatrix = new Matrix();
        currentColor = new Paint();
        gray = new Paint();

        emptyPaint = new Paint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tx = event.getX();
        ty = event.getY();
        Math.atan2(ty - getHeight() / 2, tx - getWidth() / 2);
        // Screen y grows downward, so atan2 gives 90 for a touch straight below the centre, 180
        // for one to the left and -90 for one above.
        degreeOfRotation = Math.atan2(ty - getHeight() / 2, tx
                - getWidth() / 2);
        degreeInDegree = Math.toDegrees(degreeOfRotation);
        score = degreeToScore(degreeInDegree);

        // A touch in the bottom gap snaps to the nearer limit. The angle is then recomputed from
        // the clamped score so the drawn knob matches the value.
        if(score < scoreLowerLimit){
            score = scoreLowerLimit;
            degreeInDegree = scoreToDegree(score);
            degreeOfRotation = Math.toRadians(degreeInDegree);
        }

        if(score > scoreHigherLimit)
        {
            score = scoreHigherLimit;
            degreeInDegree = scoreToDegree(score);
            degreeOfRotation = Math.toRadians(degreeInDegree);
        }

        if (mOnValueChangeListener != null) {
            // Scales the score linearly to 0..100. A touch straight above gives score 180, so (180
            // - 40) / 280 * 100 = 50.
            double value = (score - scoreLowerLimit) / (scoreHigherLimit - scoreLowerLimit) * 100.0;
            mOnValueChangeListener.onValueChange(value, true);
        }

        postInvalidate();
        return true;
    }

    public void setValue(double newValue) {

        if (newValue < 0) {
            newValue = 0;
        }
        if (newValue > 100) {
            newValue = 100;
        }

        // Reverses the listener scaling. A value of 50 maps to 50 / 100 * 280 + 40 = 180, and
        // scoreToDegree turns that into -90, which points up.
        score = (newValue) / 100.0 * (scoreHigherLimit - scoreLowerLimit) + scoreLowerLimit;
        degreeInDegree = scoreToDegree(score);
        degreeOfRotation = Math.toRadians(degreeInDegree);

        if (mOnValueChangeListener != null) {
            double value = (score - scoreLowerLimit) / (scoreHigherLimit - scoreLowerLimit) * 100.0;
            mOnValueChangeListener.onValueChange(value, false);
        }

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        white.setColor(Color.WHITE);
        white.setStrokeWidth(dpToPixel(15));
        white.setTextSize(dpToPixel(18));

        if(score < scoreLowerLimit)
        {
            score = scoreLowerLimit;
            degreeInDegree = scoreToDegree(score);
            degreeOfRotation = Math.toRadians(degreeInDegree);
        }

        if(score > scoreHigherLimit)
        {
            score = scoreHigherLimit;
            degreeInDegree = scoreToDegree(score);
            degreeOfRotation = Math.toRadians(degreeInDegree);
        }

        canvas.drawText(getResources().getString(R.string.min), canvas.getWidth()/10, (canvas.getHeight()/10)*9, white);
        canvas.drawText(getResources().getString(R.string.max),  (canvas.getWidth()/10)*8,  (canvas.getHeight()/10)*9, white);
        previousDegree = degreeOfRotation;


        float scale = 1f;
        rotateMatrix.setScale(scale, scale);
        // The bitmap is scaled, shifted so its centre sits at the origin, rotated by the knob
        // angle and then moved to the canvas centre.
        rotateMatrix.postTranslate(-bitmap.getWidth() / 2 * scale, -bitmap.getHeight()
                / 2 * scale);
        rotateMatrix.postRotate((float) Math.toDegrees(degreeOfRotation),
                shape.getWidth() / 2, shape.getHeight() / 2);

        rotateMatrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);


        int degreeOfArc = 275;
        float strokeWidth = 15f;

        double grayRatio = (score - scoreLowerLimit) / (scoreHigherLimit - scoreLowerLimit);
        // Draws 275 radial ticks one degree apart. They start at 132.5 degrees, just past the low
        // limit's 130, and run clockwise over the top. Each tick runs from a third of the view
        // width out to 1.1 times that radius.
        for (int i = 0; i < degreeOfArc; ++i) {
            double r = Math.toRadians(i + 132.5);
            int x = (int) (getWidth() / 3.0f * Math.cos(r));
            int y = (int) (getWidth() / 3.0f * Math.sin(r));
            // Tick colour moves linearly, channel by channel, from rgb(107, 45, 142) at the first
            // tick to rgb(228, 28, 124) at the last.
            float colorRatio = (float) i / (float) degreeOfArc;
            float red = 107.0f + colorRatio * (228.0f - 107.0f);
            float green = 45.0f + colorRatio * (28.0f - 45.0f);
            float blue = 142.0f + colorRatio * (124.0f - 142.0f);
            currentColor.setColor(Color.rgb((int)red, (int)green, (int)blue));
            currentColor.setStrokeWidth(strokeWidth);
            gray.setColor(Color.GRAY);
            gray.setStrokeWidth(strokeWidth);

            // A tick turns gray when its share of the arc is larger than the score's share of its
            // range, so the coloured part grows with the value. At score 40 only tick 0 is
            // coloured.
            if ((float) i / (float) degreeOfArc > grayRatio) {
                canvas.drawLine(canvas.getWidth() / 2 + x,
                        canvas.getHeight() / 2 + y, canvas.getWidth() / 2
                                + (float) x * 1.1f, canvas.getHeight() / 2
                                + (float) y * 1.1f, gray);
            } else {
                canvas.drawLine(canvas.getWidth() / 2 + x,
                        canvas.getHeight() / 2 + y, canvas.getWidth() / 2
                                + (float) x * 1.1f, canvas.getHeight() / 2
                                + (float) y * 1.1f, currentColor);
            }
        }
        canvas.drawBitmap(bitmap, rotateMatrix, emptyPaint);

    }

    /**
     * Maps an atan2 angle in degrees to a score measured clockwise from straight down. Angles
     * 90..180 give scores 0..90, -180..0 give 90..270, and 0..90 give 270..360.
     */
    private double degreeToScore(double degree) {
        double mScore = 0;
        if (degree >= 90 && degree <= 180) {
            mScore = degree - 90;
        } else if (degree >= -180 && degree < 0) {
            mScore = degree + 270;
        }
        else
        {
            mScore = degree+270;
        }
        return mScore;
    }

    /**
     * Reverses degreeToScore. Scores up to 90 give angles 90..180, scores from 90 to below 270
     * give -180..0, and higher scores give 0..90. For example, the limits 40 and 320 give 130 and
     * 50.
     */
    private double scoreToDegree(double mScore) {
        double degree = 0;
        if (mScore <= 90) {
            degree = mScore + 90;
        } else if (mScore >= 90 && mScore < 270) {
            degree = mScore - 270;
        }
        else
        {
            degree = mScore -270;
        }
        return degree;
    }

    private float dpToPixel(int dp) {
        // Convert the dps to pixels, based on the display metrics
        Resources r = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
