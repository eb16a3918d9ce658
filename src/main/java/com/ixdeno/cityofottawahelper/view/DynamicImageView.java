/*
 * Image view that takes its height from the parent's height spec and sizes its width to the
 * drawable's aspect ratio. With a height of 200 and a 300×150 drawable, the width becomes ceil(200
 * × 300 / 150) = 400. Without a drawable, the normal ImageView measuring applies.
 */
package com.ixdeno.cityofottawahelper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DynamicImageView extends ImageView
{
    public DynamicImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable d = getDrawable();

        if (d != null)
        {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = (int) Math.ceil((float) height * d.getIntrinsicWidth() / d.getIntrinsicHeight());
            setMeasuredDimension(width, height);
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
