package com.cyterex.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * An icon inflated from an XML file in res/xml, which can be tinted and sized:
 * {@code DrawableLoader.load(context, R.xml.o).tint(Color.WHITE)}. It is itself the Drawable
 * and draws the inflated one.
 */
public class DrawableLoader extends Drawable {

    private final Drawable drawable;
    private int size = -1;

    private DrawableLoader(Drawable drawable) {
        this.drawable = drawable;
    }

    public static DrawableLoader load(Context context, int xmlRes) {
        Drawable drawable;
        try {
            Resources res = context.getResources();
            XmlResourceParser parser = res.getXml(xmlRes);
            try {
                drawable = Drawable.createFromXml(res, parser).mutate();
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            drawable = new ColorDrawable(0);
        }
        return new DrawableLoader(drawable);
    }

    /** Paints the icon in one colour. */
    public DrawableLoader tint(int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        invalidateSelf();
        return this;
    }

    /** Sets the width and height the icon asks for, in pixels. */
    public DrawableLoader size(float px) {
        size = (int) px;
        setBounds(0, 0, size, size);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return size >= 0 ? size : drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return size >= 0 ? size : drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }
}
