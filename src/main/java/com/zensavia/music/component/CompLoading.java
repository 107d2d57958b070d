/*
 * Draws a loading message with its own paint, coloured by a narrow pink-to-white gradient band
 * that moves a little further right on each draw.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompLoading extends ZensaviaTextView {

    /**
     * Gradient stops as fractions of the estimated text width; the band between them is 0.01 wide.
     */
    private float gradientStart = 0;
    private float gradientEnd = 0.01f;
    private String loadingText;

    public CompLoading(Context context) {
        super(context);
        init();
    }
    public CompLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CompLoading(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    private void init() {
        loadingText = "等...寂寞到夜深";
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        gradientStart += 0.005f;
        gradientEnd += 0.005f;

        // Starting at 0.01 and rising by 0.005 per draw, the end passes 1 after about 200 draws,
        // and the band then restarts at the left edge.
        if(gradientEnd > 1) {

            gradientStart = 0;
            gradientEnd = 0.01f;
        }

        setText("");

        // Estimates the text width as one text size per character; for example, 10 characters at
        // 40 px give 400 px.
        float length = getTextSize()*loadingText.length();

        // With CLAMP, everything left of the band is pink and everything right of it is white.
        Shader shader = new LinearGradient(0, 0, length, 0,
                new int[]{getContext().getResources().getColor(R.color.default_pink),  Color.WHITE},
                new float[]{gradientStart, gradientEnd},
                Shader.TileMode.CLAMP);

        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setTextSize(getTextSize());
        canvas.drawText(loadingText, 0, getTextSize(), paint);
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }
}
