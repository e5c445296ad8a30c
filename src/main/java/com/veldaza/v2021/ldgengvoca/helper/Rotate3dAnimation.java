/*
 * For each frame, the angle and depth are interpolated, a Camera builds the 3D matrix, and the
 * image is optionally mirrored. The pivot is then moved to (centerX, centerY), so the turn and the
 * mirror happen about that point instead of the view's corner.
 */
package com.veldaza.v2021.ldgengvoca.helper;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 카드 뒤집기: 세로축을 중심으로 fromDegrees에서 toDegrees까지 회전하며 depthZ만큼 뒤로 밀린다.
 * reverse가 true이면 깊이가 0에서 depthZ로 커지고, false이면 depthZ에서 0으로 줄어든다.
 * mirrorHorizontally가 true이면 그림을 좌우로 뒤집어 90도를 넘긴 면이 바로 읽히게 한다.
 */
public class Rotate3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private final boolean mMirrorHorizontally;
    private Camera mCamera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, boolean reverse, boolean mirrorHorizontally) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
        mMirrorHorizontally = mirrorHorizontally;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // applyTransformation uses mCamera, so initialize must run first; the animation framework
        // calls it before drawing.
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime; for example, 0 to 90 degrees at 0.5 gives 45.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();

        // save and restore keep each frame's translate and rotate from adding up across frames.
        mCamera.save();
        mCamera.translate(0.0f, 0.0f, mDepthZ * (mReverse ? interpolatedTime : 1.0f - interpolatedTime));
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();

        if (mMirrorHorizontally) {
            // Pre-multiplied, so the flip applies to the image before the camera rotation.
            matrix.preScale(-1.0f, 1.0f);
        }
        // The points are shifted so the centre sits at the origin, transformed, then shifted back.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
