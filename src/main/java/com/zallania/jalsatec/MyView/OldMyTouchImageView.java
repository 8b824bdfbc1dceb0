/*
 * Loads an image file, downsampled to roughly screen size, and draws it through a Matrix that the
 * user moves with one finger and scales with two. Each gesture snapshots the current matrix into
 * savedMatrix and builds a candidate in matrix1 on every move. The candidate is copied into matrix
 * only when matrixCheck accepts it, then invalidate makes onDraw repaint with it. matrixCheck
 * needs bitmap, widthScreen and heightScreen, which only the Activity constructor and setImageView
 * set, so one of them must run before touches or drawing.
 */
package com.zallania.jalsatec.MyView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class OldMyTouchImageView extends ImageView{
    /**
     * Gesture modes: DRAG after the first finger goes down, ZOOM after a second one, NONE once any
     * finger lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Position of the first finger at ACTION_DOWN; drag offsets are measured from here, not from
     * the previous move.
     */
    float x_down = 0;
    float y_down = 0;

    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger spacing when the second finger went down; each move scales by the current spacing
     * divided by this.
     */
    float oldDist = 1f;
    float oldRotation = 0;

    /**
     * matrix is what onDraw uses, matrix1 is the candidate under test and savedMatrix is the state
     * at gesture start, so every move applies the total change to the start state instead of
     * piling up per-move changes.
     */
    Matrix matrix = new Matrix();
    Matrix matrix1 = new Matrix();
    Matrix savedMatrix = new Matrix();

    int mode = 0;

    /**
     * Holds the last matrixCheck result; true means the candidate was rejected.
     */
    boolean matrixCheck = false;

    Bitmap bitmap;

    int widthScreen;
    int heightScreen;

    public OldMyTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldMyTouchImageView(Activity caller,String filepath){
        super(caller);
        // height receives the display width and width the display height, but only their minimum
        // and their product are used below, so the result does not depend on which is which.
        float height = caller.getWindowManager().getDefaultDisplay().getWidth();
        float width = caller.getWindowManager().getDefaultDisplay().getHeight();
        //逃不开的适配//
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        try{
            BitmapFactory.Options op=new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels.
            op.inJustDecodeBounds=true;
            BitmapFactory.decodeFile(filepath, op); // 获取尺寸信息
            int realwidth = op.outWidth;
            int realheight = op.outHeight;
            // The shorter screen side is the minimum side length and the screen area is the pixel
            // cap. Example: a 4000x3000 image on a 1080x1920 display gives an initial size of 3,
            // rounded to 4, so the decoded bitmap is 1000x750.
            options.inSampleSize = computeSampleSize(realwidth, realheight, Math.min((int) height, (int) width), (int)(height*width));

            Log.i("devtag","options.inSampleSize="+options.inSampleSize+"realwidth="+realwidth+"realheight="+realheight);
            options.inJustDecodeBounds = false;
        }catch(Exception e){
            // If reading the bounds throws, a fixed sample size is used instead of the computed
            // one.
            options.inSampleSize = 9;
            options.inJustDecodeBounds = false;
        }
        // decodeFile returns null for an undecodable file. onDraw and matrixCheck both dereference
        // bitmap, so the path must point to a readable image.
        bitmap = BitmapFactory.decodeFile(filepath, options);
        DisplayMetrics dm = new DisplayMetrics();
        caller.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen size in pixels is kept in fields because matrixCheck measures every candidate
        // against it.
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        widthScreen = screenWidth;
        heightScreen = screenHeight;
        // A fresh identity matrix draws the bitmap unscaled at the view's top-left corner.
        matrix = new Matrix();
    }
    /**
     * Repeats the constructor's loading on an existing view, replacing the bitmap and resetting
     * any pan or zoom, then invalidates so the new image is drawn.
     */
    public void setImageView(Activity caller,String filepath){
        float height = caller.getWindowManager().getDefaultDisplay().getWidth();
        float width = caller.getWindowManager().getDefaultDisplay().getHeight();
        //逃不开的适配//
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        try{
            BitmapFactory.Options op=new BitmapFactory.Options();
            op.inJustDecodeBounds=true;
            BitmapFactory.decodeFile(filepath, op); // 获取尺寸信息
            int realwidth = op.outWidth;
            int realheight = op.outHeight;
            options.inSampleSize = computeSampleSize(realwidth, realheight, Math.min((int) height, (int) width), (int)(height*width));

            Log.i("devtag","options.inSampleSize="+options.inSampleSize+"realwidth="+realwidth+"realheight="+realheight);
            options.inJustDecodeBounds = false;
        }catch(Exception e){
            options.inSampleSize = 9;
            options.inJustDecodeBounds = false;
        }
        bitmap = BitmapFactory.decodeFile(filepath, options);
        DisplayMetrics dm = new DisplayMetrics();
        caller.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        widthScreen = screenWidth;
        heightScreen = screenHeight;
        matrix = new Matrix();
        invalidate();
    }

    /**
     * Rounds the initial factor up to a power of two when it is 8 or less, otherwise up to a
     * multiple of 8. Examples: 3 becomes 4, 12 becomes 16.
     */
    public static int computeSampleSize(int width, int height,
                                        int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(width, height, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels.
     * upperBound is the largest factor that keeps both sides at least minSideLength. Passing -1
     * disables either limit. When the bounds do not overlap, the pixel cap wins; otherwise
     * upperBound is returned whenever a side length is given.
     */
    private static int computeInitialSampleSize(int w, int h,
                                                int minSideLength, int maxNumOfPixels) {
        double w1=w,h1=h;
        // The product is taken in doubles, so large images cannot overflow int before the
        // division.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w1 * h1 / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w1 / minSideLength), Math.floor(h1
                        / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
    @Override
    protected void onDraw(Canvas canvas){
        // super.onDraw is not called, so only bitmap is drawn.
        canvas.save();
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index, so ACTION_POINTER_DOWN matches whichever finger index
        // goes down.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;

                x_down = event.getX();
                y_down = event.getY();

                savedMatrix.set(matrix);
                break;
            // 副点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                oldDist = spacing(event);
                oldRotation = rotation(event);
                savedMatrix.set(matrix);
                // The pivot is fixed at the midpoint between the first two fingers when the zoom
                // starts and stays there for the whole zoom.
                midPoint(mid, event);
                break;
            // 移动事件
            case MotionEvent.ACTION_MOVE:

                if (mode == ZOOM) {
                    matrix1.set(savedMatrix);
                    // rotation() returns 0, so this difference is 0 and the postRotate below
                    // leaves the candidate unrotated.
                    float rotation = rotation(event) - oldRotation;
                    float newDist = spacing(event);
                    // Example: fingers 200 px apart at the start and 300 px now give scale 1.5
                    // around mid, applied to savedMatrix.
                    float scale = newDist / oldDist;
                    matrix1.postScale(scale, scale, mid.x, mid.y);// 縮放
                    matrix1.postRotate(rotation, mid.x, mid.y);// 旋轉

                    // A rejected candidate leaves matrix at its last accepted state, so the image
                    // stops at the limit instead of jumping.
                    matrixCheck = matrixCheck();
                    if (matrixCheck == false) {
                        matrix.set(matrix1);
                        invalidate();

                    }
                } else if (mode == DRAG) {
                    matrix1.set(savedMatrix);
                    // The offset is the total finger travel since ACTION_DOWN, which is right only
                    // because matrix1 is rebuilt from savedMatrix first.
                    matrix1.postTranslate(event.getX() - x_down, event.getY()
                            - y_down);// 平移

                    matrixCheck = matrixCheck();
                    matrixCheck = matrixCheck();
                    if (matrixCheck == false) {
                        matrix.set(matrix1);
                        invalidate();

                    }

                }
                break;
            // 手指放开事件
            case MotionEvent.ACTION_UP:
                // 手指离开屏幕事件
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, so the remaining finger moves nothing until
                // a new ACTION_DOWN.
                mode = NONE;
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * 两点之间的距离
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 旋转角度，始终为 0（不旋转）
     */
    private float rotation(MotionEvent event) {
        return 0;
    }

    /**
     * Maps the bitmap's four corners through matrix1 (x' = scaleX*x + skewX*y + transX, y' =
     * skewY*x + scaleY*y + transY) and returns true to reject. It rejects when the mapped top edge
     * is shorter than a third of the screen width or longer than three times it. It also rejects
     * when all four corners lie left of one third of the width, right of two thirds, above one
     * third of the height, or below two thirds.
     */
    private boolean matrixCheck() {
        float[] f = new float[9];
        matrix1.getValues(f);

        float scaleX = f[Matrix.MSCALE_X];
        float skewX = f[Matrix.MSKEW_X];
        float transX = f[Matrix.MTRANS_X];
        float skewY = f[Matrix.MSKEW_Y];
        float scaleY = f[Matrix.MSCALE_Y];
        float transY = f[Matrix.MTRANS_Y];

        // 图片四个角经过矩阵变换后的坐标
        float a1 = scaleX * 0 + skewX * 0 + transX;
        float b1 = skewY * 0 + scaleY * 0 + transY;
        float a2 = scaleX * bitmap.getWidth() + skewX * 0 + transX;
        float b2 = skewY * bitmap.getWidth() + scaleY * 0 + transY;

        float a3 = scaleX * 0 + skewX * bitmap.getHeight() + transX;
        float b3 = skewY * 0 + scaleY * bitmap.getHeight() + transY;

        float a4 = scaleX * bitmap.getWidth() + skewX * bitmap.getHeight() + transX;
        float b4 = skewY * bitmap.getWidth() + scaleY * bitmap.getHeight() + transY;

        // 限制缩放范围
        double dis = Math.sqrt(Math.abs(a1-a2)* Math.abs(a1-a2)+Math.abs(b1-b2)* Math.abs(b1-b2));
        if(dis<widthScreen/3){
            return true;
        }
        if(dis>widthScreen*3){
            return true;
        }


        // 不能把图片移出屏幕
        return ( a1 < (widthScreen/3) && a2 < (widthScreen/3) && a3 < (widthScreen/3) && a4 < (widthScreen/3))||( a1 > (widthScreen*2/3) && a2 > (widthScreen*2/3) && a3 > (widthScreen*2/3) && a4 > (widthScreen*2/3))
                ||( b1 < (heightScreen/3) && b2 < (heightScreen/3) && b3 < (heightScreen/3) && b4 < (heightScreen/3))||( b1 > (heightScreen*2/3) && b2 > (heightScreen*2/3) && b3 > (heightScreen*2/3) && b4 > (heightScreen*2/3))
                ;



    }
}
