/*
 * Clips the picture to a circle shrunk by the border width, then strokes the border on top. The
 * width stays 0 until setBorderWidth sets it, so no border is drawn by default. Both setters call
 * invalidate, so onDraw runs again with the new value.
 */
package com.ixdeno.cityofottawahelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixdeno.cityofottawahelper.R;

/**
 * An ImageView that shows its picture in a circle with a border around it.
 */
public class RoundedImageView extends ImageView {

    int borderColor;
    float borderWidth = 0;
    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path clipPath = new Path();

    /**
     * Only the two-argument constructor exists, which is the one layout inflation uses.
     */
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderColor = context.getResources().getColor(R.color.color_icon_border);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    /**
     * Takes a dimension resource id, such as R.dimen.item_selected_border_width.
     */
    public void setBorderWidth(int dimenResId) {
        borderWidth = getResources().getDimension(dimenResId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half of the shorter side, so the circle fits a view that is not square;
        // for example, 100x60 gives center 50,30 and radius 30.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        // The stroke is centered at radius - width/2, so it covers exactly the ring from radius -
        // width to radius. With a border of 4 and a radius of 30, the picture is clipped at 26 and
        // the border covers 26 to 30.
        clipPath.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
        // save and restore remove the clip before the border is drawn; otherwise the ring outside
        // the clip would be cut away.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawCircle(cx, cy, radius - borderWidth / 2, borderPaint);
        }
    }
}
