/*
 * Animation that rotates a view about a vertical axis through (centerX, centerY) while moving it
 * along Z. For each frame, applyTransformation interpolates the angle and sets the rotation and
 * depth on a Camera. It copies the camera transform into the frame's matrix and then shifts the
 * matrix so the turn pivots on the given center rather than the view's origin. initialize must run
 * before the first frame because it creates the camera.
 */
package cn.zalvoria.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴的 3D 翻转动画，depthZ 为翻转时的纵深，reverse 时纵深由 0 增到 depthZ，否则由 depthZ 减到 0
 */
public class Rotate3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        // Depth depends on reverse; with depthZ 300, depth at the start is 0 or 300, at half time
        // 150 either way, and at the end 300 or 0.
        camera.translate(0.0f, 0.0f, depthZ * (reverse ? interpolatedTime : 1.0f - interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // Restoring the camera makes each frame start from an untransformed camera instead of
        // adding to the previous frame's transform.
        camera.restore();
        // Moves the pivot to the origin before the camera transform and back afterwards, so the
        // rotation turns about the center.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
