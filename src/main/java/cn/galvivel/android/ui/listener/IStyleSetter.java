package cn.galvivel.android.ui.listener;

import android.graphics.Rect;

/**
 * Shape and shadow setters for a view; the Rect overloads take an explicit outline area instead of
 * a derived one.
 */
public interface IStyleSetter {
    /**
     * set rect round corner, the corner radius is the same
     */
    void setRoundRectShape(float radius);

    void setRoundRectShape(Rect rect, float radius);

    /**
     * make up to a circle
     */
    void setOvalRectShape();

    void setOvalRectShape(Rect rect);

    /**
     * clear shape style to rect
     */
    void clearShapeStyle();


    /**
     * 设置阴影偏移
     */
    void setElevationShadow(float elevation);

    /**
     * 设置阴影颜色
     */
    void setElevationShadow(int shadowColor, float elevation);
}
