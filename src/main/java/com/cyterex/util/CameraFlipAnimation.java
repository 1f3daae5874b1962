/*
 * An Animation that rotates a view in 3D with a Camera, around the X or Y axis, going from one
 * angle to another. Each frame it sets the angle for the interpolated time, turns the camera
 * rotation into a matrix and moves it to the pivot point. It then applies a uniform scale that the
 * ScaleMode computes from the scale factor and the time. initialize must run before frames are
 * applied, because it creates the Camera.
 */
package com.cyterex.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CameraFlipAnimation extends Animation {
    private Camera camera;
    private final float fromValue;
    private final float pivotX;
    private final float pivotY;
    private float scaleFactor;
    private final ScaleMode scaleType;
    private int axis;
    private final float toValue;

    public CameraFlipAnimation(float from, float to, float pivotXValue, float pivotYValue, float inScaleFactor, ScaleMode inScaleType) {
        this.fromValue = from;
        this.toValue = to;
        this.pivotX = pivotXValue;
        this.pivotY = pivotYValue;
        // Any factor outside the open range 0 to 1, such as 0 or 1.5, is replaced by 0.75.
        this.scaleFactor = inScaleFactor <= 0.0f || inScaleFactor >= 1.0f ? 0.75f : inScaleFactor;
        // A null scale mode falls back to SCALE_CYCLE.
        this.scaleType = inScaleType == null ? ScaleMode.SCALE_CYCLE : inScaleType;
        // The default is 1, which is not 0, so the view rotates around the Y axis unless
        // setAxis(0) is called.
        this.axis = 1;
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // A new Camera is made on each initialize; applyTransformation reads it, so it would fail
        // before this runs.
        this.camera = new Camera();
    }

    /** 0 rotates around the X axis, any other value around the Y axis. */
    public final void setAxis(int inAxis) {
        this.axis = inAxis;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear in the interpolated time: going from 0 to 180 degrees, time 0.5 gives 90 degrees.
        float degrees = this.fromValue + ((this.toValue - this.fromValue) * interpolatedTime);
        float centerX = this.pivotX;
        float centerY = this.pivotY;
        Camera camera = this.camera;
        Matrix matrix = transformation.getMatrix();
        // save and restore keep each frame's rotation from building on the last frame's rotation.
        camera.save();
        if (this.axis == 0) {
            camera.rotateX(degrees);
        } else {
            camera.rotateY(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        // Moving to the pivot before and back after makes the rotation turn around (pivotX,
        // pivotY) rather than the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        // The same value scales x and y, centred on the pivot, so the view keeps its aspect ratio.
        matrix.preScale(this.scaleType.scaleFor(this.scaleFactor, interpolatedTime), this.scaleType.scaleFor(this.scaleFactor, interpolatedTime), centerX, centerY);
    }
}
