/*
 * A zoomable photo view that loads a bitmap, either decoded from a file path or passed in, and
 * draws it through its own transform. The init methods measure the activity's content area, scale
 * the bitmap to fit inside it, and leave that fit scale in `matrix`. Each draw recenters the image
 * with `center` before painting. One finger drags and a second finger pinch-zooms about the
 * midpoint between the fingers. Each gesture step builds a candidate in `matrix1` from the
 * `savedMatrix` snapshot, and `matrixCheck` can reject it before it is copied into `matrix`. An
 * init method must run first to set `image` and the screen sizes; until then draws paint nothing
 * and touches are ignored.
 */
package com.zallania.jalsatec.MyView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;

public class MyTouchImageView extends ImageView{
    Bitmap image;      //要绘制的图案
    /**
     * Integer copies of the content-area size, set by the init methods and read by the drag offset
     * code and by `matrixCheck`.
     */
    int widthScreen;
    int heightScreen;
    float x_down = 0;  //按下时触碰点的x坐标
    float y_down = 0;  //按下时触碰点的y坐标
    PointF start =new PointF();
    /**
     * Pivot for pinch scaling, taken when the second finger goes down and kept for the whole
     * pinch.
     */
    PointF mid =new PointF();
    /**
     * Finger spacing when the pinch started; each move divides the current spacing by it to get
     * the zoom factor.
     */
    float oldDist = 1f;
    float oldRotation =0;
    Matrix matrix =new Matrix(); //图片变换的矩阵
    /**
     * Scratch candidate transform built on every move; it reaches `matrix` only when `matrixCheck`
     * returns false.
     */
    Matrix matrix1 = new Matrix();
    /**
     * Snapshot of `matrix` at each finger-down; every move restarts from it, so a move applies the
     * whole change since the gesture began rather than adding to earlier steps.
     */
    Matrix savedMatrix = new Matrix();
    Activity activity;
    //不同状态的表示：
    private static final int NONE = 0; //初始状态
    private static final int DRAG = 1; //拖动
    private static final int ZOOM = 2; //缩放
    int mode = NONE;
    /**
     * Result of the last `matrixCheck` call, where true means the candidate was refused.
     */
    boolean matrixCheck = false;
    /**
     * True when the width-fit scale was the smaller one, so the image width fills the screen;
     * `matrixCheck` then limits zoom by width instead of by height.
     */
    boolean isFitWidth = false;
    /**
     * Float copies of the same content-area size, used by `center` and by the fit-scale maths.
     */
    float screenWidth =0;
    float screenHeight =0;
    public MyTouchImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyTouchImageView(Context context) {
        super(context);
    }

    /**
     * Any exception from loading is discarded, so `image` can stay null; the view then draws
     * nothing and ignores touches.
     */
    public MyTouchImageView(Activity activity, String file){
        super(activity);
        try {
            initImageView(file, activity);
        }catch (Exception e){}
    }

    public MyTouchImageView(Activity activity, Bitmap bitmap){
        super(activity);
        try {
            initImageView(activity, bitmap);
        }catch (Exception e){}
    }

    /**
     * Works out the shift that keeps the image placed, for each axis asked for. If the mapped
     * image is smaller than the screen on that axis, it is centred; if it is larger and leaves a
     * gap before its leading edge, it is pulled back to that edge; otherwise a gap at the trailing
     * edge is closed. Example: screenHeight 1000, mapped height 600, top 100 gives deltaY = 200 -
     * 100 = 100, so the top lands at 200. The shift is added to `matrix` itself.
     */
    protected void center(boolean horizontal, boolean vertical) {

        if (image == null) {
            return;
        }

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, image.getWidth(), image.getHeight());
        m.mapRect(rect);
        float width = 0, height = 0;
        height = rect.height();
        width = rect.width();
        float deltaX = 0, deltaY = 0;
        if (vertical) {
            // 图片小于屏幕大小，则居中显示。大于屏幕，上方留空则往上移，下方留空则往下移
            if (height < screenHeight) {
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }
        if (horizontal) {
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }
        Log.i("devtag", "deltaX=" + deltaX + "deltaY="+deltaY);
        matrix.postTranslate(deltaX, deltaY);
    }
    /**
     * Keeps the given bitmap as it is and puts only the fit scale into `matrix`; the translation
     * comes from `center` on each draw. Example: content 1080x1920 and bitmap 2160x1920 give
     * scales 0.5 and 1.0, so the scale is 0.5 and `isFitWidth` is true.
     */
    public void initImageView(Activity a, Bitmap bitmap) {

        try {
            //ImageView图片会缩放到适配ImageView的大小来显示,这样图片可能会显示不完整(比view大的时候)
            //为了能显示照片,用matrix来适配一个合适的比例，但是这个比例只可能是稍大一点，或者稍小一点（正好全部显示图片）

            matrix = new Matrix();
            Rect frame = new Rect();
            // The size comes from the activity's content view, not from this view's own bounds.
            a.getWindow().findViewById(android.R.id.content).getDrawingRect(frame);
            widthScreen = frame.width();
            heightScreen = frame.height();
            screenWidth = frame.width();
            screenHeight = frame.height();
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float scale = screenWidth / width;
            float scale2 = screenHeight / height;
            //用较小的适配比例，这样图片是不会大于ImageView窗口
            scale = Math.min(scale, scale2);
            // This exact float comparison works because `Math.min` returns one of its operands
            // unchanged and the same expression is computed again. On a tie, the width branch
            // wins.
            if(scale == screenWidth / width){
                isFitWidth =true;
            }else{
                isFitWidth =false;
            }
            Log.i("devtag","scale="+scale+"degree="+0);
            Matrix mx = new Matrix();

            mx.postScale(scale, scale);
            mx.postRotate(0);

            matrix = new Matrix();
            matrix1 = new Matrix();
            savedMatrix = new Matrix();
            matrix.postScale(scale,scale);

            image  = bitmap;
        }catch (Exception e){}


    }
    /**
     * Reads the EXIF rotation, measures the content area, and picks an `inSampleSize` from a
     * bounds-only decode. It then decodes the file, rotates the pixels upright and sets the fit
     * scale.
     */
    public void initImageView(String imagePath, Activity a) {

        int degree=0;
        try{
            int readOrientionDegree = getExifOrientation(imagePath);
            degree = readOrientionDegree;
        }catch (Exception e){}

        activity=a;

        Rect frame = new Rect();
        a.getWindow().findViewById(android.R.id.content).getDrawingRect(frame);
        widthScreen = frame.width();
        heightScreen = frame.height();

        screenWidth = frame.width();
        screenHeight = frame.height();


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        // Sample size used if anything in the bounds pass throws.
        int def_inSampleSize=9;
        try{
            BitmapFactory.Options options_temp = new BitmapFactory.Options();
            // A bounds-only decode fills `outWidth` and `outHeight` without allocating pixels.
            options_temp.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options_temp);

            int realwidth=options_temp.outWidth;
            int realheight=options_temp.outHeight;

            // Image-to-screen ratio on each axis; `maxScal` is the larger of the two.
            float maxScale1 = realwidth / screenWidth;
            float maxScale2 = (float) realheight / heightScreen;
            float maxScal =Math.max(maxScale1, maxScale2);

            int minSideLength=Math.min((int)(screenWidth * 3), (int)(screenHeight*3));
            // This computed value is kept only when `maxScal` is above 10; every other branch
            // below replaces it.
            int originInsampleSize=computeSampleSize(realwidth, realheight, minSideLength, (int)(screenWidth * screenHeight));

            if(maxScale1<1&&maxScale2<1){
                //图片小于屏幕
                Log.i("devtag","minSideLength1="+minSideLength+"maxScal="+maxScal);
                originInsampleSize=1;

            }else if(maxScal > 5){//超长图片
                if(maxScal<=6){
                    originInsampleSize=2;
                }else if(maxScal<=8){
                    originInsampleSize=3;
                }else if(maxScal<=10){
                    originInsampleSize=4;
                }
                minSideLength=Math.min((int)screenWidth * 3, (int)screenHeight * 3);
                Log.i("devtag","minSideLength2="+minSideLength+"maxScal="+maxScal);

            }else{
                minSideLength=Math.min((int)(screenWidth*maxScal), (int)(screenHeight*maxScal));
                Log.i("devtag","minSideLength3="+minSideLength+"maxScal="+maxScal);
                originInsampleSize=1;
            }

            int right_originInsampleSize=originInsampleSize;

            options.inSampleSize=right_originInsampleSize;
            Log.i("devtag","options.inSampleSize="+right_originInsampleSize+"realwidth="+realwidth+"realheight="+realheight);

            options.inJustDecodeBounds = false;
        }catch (Exception e){
            options.inSampleSize=def_inSampleSize;
            options.inJustDecodeBounds = false;
        }

        Bitmap object= BitmapFactory.decodeFile(imagePath, options);

        //ImageView图片会缩放到适配ImageView的大小来显示,这样图片可能会显示不完整(比view大的时候)
        //为了能显示照片,用matrix来适配一个合适的比例，但是这个比例只可能是稍大一点，或者稍小一点（正好全部显示图片）
        if(degree==90||degree==270){
            matrix = new Matrix();
            float width = object.getHeight();
            float height = object.getWidth();
            float scale = screenWidth / width;
            float scale2 = screenHeight / height;
            //用较小的适配比例，这样图片是不会大于ImageView窗口
            scale = Math.min(scale, scale2);
            if(scale == screenWidth / width){
                isFitWidth =true;
            }else{
                isFitWidth =false;
            }
            Log.i("devtag","scale="+scale+"degree="+degree);
            Matrix mx = new Matrix();
            mx.postScale(scale, scale);
            mx.postRotate(degree);

            matrix = new Matrix();
            matrix1 = new Matrix();
            savedMatrix = new Matrix();
            matrix.postScale(scale,scale);

            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(degree);
            // Makes a rotated copy of the decoded bitmap; at 0 degrees this is an identity
            // transform.
            image  = Bitmap.createBitmap(object, 0, 0, object.getWidth(), object.getHeight(), rotateMatrix, true);
        }else{
            matrix = new Matrix();
            float width = object.getWidth();
            float height = object.getHeight();
            float scale = screenWidth / width;
            float scale2 = screenHeight / height;
            //用较小的适配比例，这样图片是不会大于ImageView窗口
            scale = Math.min(scale, scale2);
            if(scale == screenWidth / width){
                isFitWidth =true;
            }else{
                isFitWidth =false;
            }
            Log.i("devtag","scale="+scale+"degree="+degree);
            Matrix mx = new Matrix();
            mx.postScale(scale, scale);
            mx.postRotate(degree);

            matrix = new Matrix();
            matrix1 = new Matrix();
            savedMatrix = new Matrix();
            matrix.postScale(scale,scale);

            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(degree);
            image  = Bitmap.createBitmap(object, 0, 0, object.getWidth(), object.getHeight(), rotateMatrix, true);
        }
    }


    /**
     * Turns the EXIF orientation tag into degrees. The 90, 180 and 270 rotation tags map to those
     * values; any other value, a missing tag (-1) or a failed read gives 0. An IOException is
     * logged, then 0 is returned.
     */
    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            try {
                exif = new ExifInterface(filepath);
            } catch (IOException ex) {
                Log.d("devtag","getExifOrientation" + ex.toString());
            }
            if (exif != null) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                if (orientation != -1) {
                    switch(orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                    }
                }
            }
        }catch (Exception e){}
        return degree;
    }

    /**
     * 需要显示在屏幕中央的
     * */
    public void setImageView(Activity a, String imagePath) {

        // Unlike `initImageView`, this does not measure the screen; it reads the screen fields
        // left by an earlier init call. It bakes the fit scale into the bitmap's pixels and then
        // resets `matrix` to identity, so the bitmap is drawn at its new size and placed by
        // `center`.
        activity=a;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        int def_inSampleSize=9;
        try{
            BitmapFactory.Options options_temp = new BitmapFactory.Options();
            options_temp.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options_temp);

            int realwidth=options_temp.outWidth;
            int realheight=options_temp.outHeight;

            float maxScale1 = realwidth / screenWidth;
            float maxScale2 = (float) realheight / heightScreen;
            float maxScal =Math.max(maxScale1, maxScale2);

            int initPixelNum=(int)(screenWidth * screenHeight);
            int minSideLength=0;
            // Chooses the target side length: the smaller screen side when the image fits on
            // screen, four screen sides when either ratio is above 4, and otherwise the screen
            // scaled by `maxScal`. The screen area caps the pixel count.
            if(maxScale1<1&&maxScale2<1){
                //图片小于屏幕
                minSideLength=Math.min((int)screenWidth, (int)screenHeight);
                Log.i("devtag","minSideLength1="+minSideLength+"maxScal="+maxScal);
            }else if(maxScal>4){//超长图片
                minSideLength=Math.min((int)screenWidth*4, (int)screenHeight*4);
                Log.i("devtag","minSideLength2="+minSideLength+"maxScal="+maxScal);
            }else{
                minSideLength=Math.min((int)(screenWidth*maxScal), (int)(screenHeight*maxScal));
                Log.i("devtag","minSideLength3="+minSideLength+"maxScal="+maxScal);
            }
            int originInsampleSize=computeSampleSize(realwidth, realheight, minSideLength, initPixelNum);
            Log.i("devtag","options.inSampleSize="+originInsampleSize+"realwidth="+realwidth+"realheight="+realheight);

            options.inSampleSize= originInsampleSize;
            options.inJustDecodeBounds = false;
        }catch (Exception e){
            options.inSampleSize=def_inSampleSize;
            options.inJustDecodeBounds = false;
        }

        Bitmap object= BitmapFactory.decodeFile(imagePath, options);

        float width = object.getWidth();
        float height = object.getHeight();
        float scale = screenWidth / width;
        float scale2 = screenHeight / height;
        //用较小的适配比例，这样图片是不会大于ImageView窗口
        scale = Math.min(scale, scale2);
        if(scale == screenWidth / width){
            isFitWidth =true;
        }else{
            isFitWidth =false;
        }

        matrix = new Matrix();
        matrix1 = new Matrix();
        savedMatrix = new Matrix();
        matrix.postScale(scale,scale);


        // `createBitmap` scales the pixels through `matrix`; the reset that follows stops the
        // scale from being applied a second time when drawing.
        image = Bitmap.createBitmap(object, 0, 0, object.getWidth(), object.getHeight(), matrix, true);
        matrix.reset();
    }




    /**
     * Rounds the first estimate up to a power of two when it is at most 8, and otherwise up to a
     * multiple of 8. Example: 3 becomes 4, 8 stays 8, and 11 becomes 16.
     */
    public static int computeSampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(width, height, minSideLength, maxNumOfPixels);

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
     * `lowerBound` is the smallest divisor that brings w*h under `maxNumOfPixels`; `upperBound` is
     * the largest that keeps both sides at least `minSideLength`. Passing -1 turns either bound
     * off, and when the two conflict the pixel cap wins. Example: 4000x3000 with a cap of 2073600
     * gives ceil(sqrt(5.79)) = 3; a minSide of 3240 gives min(1, 0) = 0, so the result is 3, which
     * `computeSampleSize` rounds to 4.
     */
    private static int computeInitialSampleSize(int w, int h,
                                                int minSideLength, int maxNumOfPixels) {

        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt((double) w * (double) h / (double) (maxNumOfPixels)));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor((double) (w) / (double) (minSideLength)),
                        Math.floor((double) (h) / (double) (minSideLength)));

        if (upperBound < lowerBound) {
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


    /**
     * Draws only the held bitmap through `matrix`, because `super.onDraw` is not called.
     * Recentering before every draw changes `matrix`, so a drag that leaves a gap snaps back on
     * the next frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(image != null){
            center(true, true);
            canvas.save();
            canvas.drawBitmap(image, matrix, null); //绘制图片
            canvas.restore();
        }
        Log.i("devtag", "onDraw");
    }
    /**
     * Returns true for every event, including when no image is loaded, so this view consumes the
     * whole gesture stream.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //处理触碰事件
        if(image == null){
            return true;
        }
        // Masking removes the pointer-index bits so that second-finger down and up events match
        // their cases.
        switch(event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                x_down = event.getX();  //保存当前的触碰坐标
                y_down = event.getY();
                savedMatrix.set(matrix);  //保存当前的图片位置变量
                break;
            // Second finger down: switches to pinch, records the start spacing and midpoint, and
            // snapshots the current transform.
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                oldDist = spacing(event);
                oldRotation = rotation(event);
                savedMatrix.set(matrix);
                midPoint(mid, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if(mode == ZOOM){
                    // Example: fingers 200px apart at the start and 300px apart now give a scale
                    // of 1.5 about `mid`, applied to the snapshot.
                    matrix1.set(savedMatrix);
                    float newRotation = rotation(event);
                    float r = newRotation - oldRotation;
                    float dist = spacing(event);
                    float scale = dist/oldDist;
                    Log.i("devtag","scale="+scale);
                    //进行相应角度的旋转与放大
                    matrix1.postScale(scale,scale,mid.x,mid.y);
                    // `rotation` always returns 0, so r is 0 and this rotate has no effect.
                    matrix1.postRotate(r,mid.x,mid.y);
                    matrixCheck = matrixCheck(scale);
                    if(!matrixCheck){
                        matrix.set(matrix1);
                        invalidate();
                    }

                }else if(mode == DRAG){
                    // Moves the snapshot by the finger's offset from where it went down.
                    matrix1.set(savedMatrix);

                    Log.i("devtag", "y_down="+y_down +"x_down="+x_down);
                    matrix1.postTranslate(event.getX() - x_down, event.getY() - y_down);
                    // With a scale of exactly 1, every path in `matrixCheck` returns false, so
                    // drags are always applied.
                    matrixCheck = matrixCheck(1);//1表示不进行缩放，在X、Y轴移动
                    if(!matrixCheck){
                        matrix.set(matrix1);
                        invalidate();
                    }


                    // Repeats the recentering maths of `center` with the integer screen size, but
                    // the result is not applied; it is used only to set `MyViewPager.noScroll`.
                    Matrix m = new Matrix();
                    m.set(matrix);
                    RectF rect = new RectF(0, 0, image.getWidth(), image.getHeight());
                    m.mapRect(rect);
                    float width = 0, height = 0;
                    height = rect.height();
                    width = rect.width();
                    float deltaX = 0, deltaY = 0;
                    // 图片小于屏幕大小，则居中显示。大于屏幕，上方留空则往上移，下方留空则往下移
                    int screenHeight = heightScreen;
                    if (height < screenHeight) {
                        deltaY = (screenHeight - height) / 2 - rect.top;
                    } else if (rect.top > 0) {
                        deltaY = -rect.top;
                    } else if (rect.bottom < screenHeight) {
                        deltaY = image.getHeight() - rect.bottom;
                    }
                    int screenWidth = widthScreen;
                    if (width < screenWidth) {
                        deltaX = (screenWidth - width) / 2 - rect.left;
                    } else if (rect.left > 0) {
                        deltaX = -rect.left;
                    } else if (rect.right < screenWidth) {
                        deltaX = screenWidth - rect.right;
                    }
                    Log.i("devtag", "deltaX=" + deltaX + "deltaY="+deltaY);

                    // 水平方向偏离较大时允许ViewPager滑动
                    if(deltaX > 50 ){
                        MyViewPager.noScroll=false;
                    }else if(deltaX < -50){
                        MyViewPager.noScroll=false;
                    }else{
                        MyViewPager.noScroll=true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting either finger sets the mode to NONE, so after a pinch the remaining finger
            // does nothing until a new down event.
            case MotionEvent.ACTION_POINTER_UP:

                mode = NONE;
                break;
        }


        return true;
    }

    /**
     * Returns true to refuse `matrix1`. It maps the four image corners through the affine part of
     * `matrix1`, then measures width along the top edge and height along the left edge, so the
     * sizes stay correct under rotation.
     */
    private boolean matrixCheck(float scale) {
        if (image == null) {
            return false;
        }
        float[] f = new float[9];
        matrix1.getValues(f);
        // 图片4个顶点的坐标
        float x1 = f[0] * 0 + f[1] * 0 + f[2];//左上
        float y1 = f[3] * 0 + f[4] * 0 + f[5];//左上
        float x2 = f[0] * image.getWidth() + f[1] * 0 + f[2];
        float y2 = f[3] * image.getWidth() + f[4] * 0 + f[5];
        float x3 = f[0] * 0 + f[1] * image.getHeight() + f[2];
        float y3 = f[3] * 0 + f[4] * image.getHeight() + f[5];
        float x4 = f[0] * image.getWidth() + f[1] * image.getHeight() + f[2];
        float y4 = f[3] * image.getWidth() + f[4] * image.getHeight() + f[5];

        //图片现宽度
        double width = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        //图片现高度
        double height = Math.sqrt((x3 - x1) * (x3 - x1) + (y3 - y1) * (y3 - y1));

        // 缩放比率判断
        if(scale > 1){
            // On zoom-in, it refuses when the fit side would fall below the screen or grow past
            // four times the screen while the other side already covers the screen. Example:
            // `isFitWidth` false, heightScreen 1920, and a new height of 8000, which is over 7680,
            // is refused.
            if(!isFitWidth){
                if ((height < heightScreen || height > heightScreen * 4) && width >= widthScreen) {
                    return true;
                }
            }else{
                if ((width < widthScreen || width > widthScreen * 4) && height >= heightScreen) {
                    return true;
                }
            }
        }else if(scale < 1){
            // On zoom-out, it refuses once the fit side is below the screen size or still above
            // four times it.
            if(!isFitWidth){
                if ((height < heightScreen || height > heightScreen * 4)) {
                    return true;
                }
            }
            else{
                if ((width < widthScreen || width > widthScreen * 4)) {
                    return true;
                }
            }
        }


        Log.i("devtag", "(x1 - x2)=" + (x1 - x2)+"widthScreen="+widthScreen+
                "width="+width+"height="+height+"sch="+screenHeight+"isFitWidth="+isFitWidth);
        // For a real zoom, it refuses when all four corners lie within one outer third of the
        // screen: left, right, top or bottom. The thirds use integer division.
        if ( x1 < widthScreen/3 && x2 < widthScreen/3
                && x3 < widthScreen/3 && x4 < widthScreen/3) {
            return scale != 1;
        }
        if ( x1 > widthScreen*2/3 && x2 > widthScreen*2/3
                && x3 > widthScreen*2/3 && x4 > widthScreen*2/3) {
            return scale != 1;
        }
        if ( y1 < heightScreen/3 && y2 < heightScreen/3
                && y3 < heightScreen/3 && y4 < heightScreen/3) {
            return scale != 1;
        }
        if (y1 > heightScreen*2/3 && y2 > heightScreen*2/3
                && y3 > heightScreen*2/3 && y4 > heightScreen*2/3) {
            return scale != 1;
        }

        return false;
    }

    /**
     * Distance between pointers 0 and 1. It is called only on second-finger down and on pinch
     * moves, when two pointers are present.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the average of the two pointer positions into the given point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private float rotation(MotionEvent event) {
        //不支持旋转，角度始终为0
        return 0;
    }

    public void reloadingImage(){

    }
}
