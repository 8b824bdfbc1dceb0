/*
 * Shows a background image stretched to the view's size and, as progress values from 0 to 100
 * arrive, darkens it with a translucent wedge that sweeps clockwise around the border from the top
 * center, with the percentage drawn above the middle. onMeasure fixes the size, the length one
 * percent covers along the perimeter, and the progress values where the sweep turns each corner.
 * onDraw uses those values to pick which corner region to fill. setProgress drives the sweep, and
 * when 100 is drawn the view switches to a finished state that shows the bitmap given to
 * setLoadingResult instead of the background.
 */
package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

public class DownloadView extends View {
    private static final String TAG = DownloadView.class.getSimpleName();
    private final Context context;
    private int resTypeId;
    private Paint mPaint;
    private Paint mPaintProgress;
    private Bitmap backgroundBitmap;
    private int mWidth;
    private int mHeight;
    private Path path1;
    private Path path2;
    private Path path3;
    private Path path4;
    private Path path5;
    private Path path6;
    private Path path7;
    private Path path8;
    private Path path9;
    /**
     * Background scaled to the measured size; stays null until a measure pass yields a nonzero
     * width and height.
     */
    private Bitmap newBitmap;
    /**
     * Length along the perimeter covered by one percent, so 100 steps go once around the border.
     */
    private float perWidth;
    /**
     * Progress values where the sweep reaches the top-right, bottom-right and bottom-left corners;
     * the last stretch, from the bottom-left corner to 100, runs up the left edge and back along
     * the top.
     */
    private int halfWidthCount;
    private int widthCount;
    private int heightCount;
    private int secondLineCount;
    private int thirdLineCount;
    private int forthLineCount;
    private int progress;
    /**
     * isLoading enables the sweep and text, and isLoadingFinish switches drawing to the result
     * bitmap; once finished, setProgress no longer turns isLoading back on.
     */
    private boolean isLoading;
    private boolean isLoadingFinish;
    private Bitmap finishBitmap;
    private Bitmap finishBitmapTemp;

    private RectF backGroundF;
    private Matrix backgroundMatrix;
    private Paint mProgressPaint;
    private float mArcCenterX;
    private float mArcCenterY;
    private float mProgressTextSize = 12f;

    public DownloadView(Context context) {
        this(context, null);
    }

    public DownloadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadView);
        // Index 0 of the styleable array is the background reference, with the launcher icon used
        // when the attribute is absent.
        resTypeId = typedArray.getResourceId(0, R.mipmap.ic_launcher);
        typedArray.recycle();
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), resTypeId);
        init();

    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaintProgress = new Paint();
        mPaintProgress.setAntiAlias(true);
        mPaintProgress.setStyle(Paint.Style.FILL);
        mPaintProgress.setColor(Color.parseColor("#55000000"));

        path1 = new Path();
        path2 = new Path();
        path3 = new Path();
        path4 = new Path();
        path5 = new Path();
        path6 = new Path();
        path7 = new Path();
        path8 = new Path();
        path9 = new Path();

        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(Color.parseColor("#ffffff"));
        mProgressPaint.setTextSize(getResources().getDimension(R.dimen.process_text_size));
    }


    /**
     * Scales dp by screen density and adds 0.5 for rounding, e.g. 10 dp at density 2 gives 20.5.
     */
    private float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();
        backGroundF = new RectF(0, 0, mWidth, mHeight);
        // A fresh matrix is the identity, so mapRect leaves backGroundF unchanged and bitmaps
        // drawn with this matrix sit at the origin.
        backgroundMatrix = new Matrix();
        backgroundMatrix.mapRect(backGroundF);

        // Skipped for a zero size, since zoomImg would scale to a zero-sized bitmap.
        if (mHeight > 0 && mWidth > 0) {
            newBitmap = zoomImg(backgroundBitmap, mWidth, mHeight);
        }

        // Perimeter divided by 100. For a 300x300 view: perWidth 12, halfWidthCount
        // round(12.5)=13, widthCount and heightCount 25, so the corners fall at 13, 38, 63 and 88.
        perWidth = (mWidth + mHeight) * 2 / 100f;
        halfWidthCount = Math.round(mWidth / (perWidth * 2));
        widthCount = Math.round(mWidth / perWidth);
        heightCount = Math.round(mHeight / perWidth);
        secondLineCount = halfWidthCount + heightCount;
        thirdLineCount = halfWidthCount + heightCount + widthCount;
        forthLineCount = halfWidthCount + 2 * heightCount + widthCount;

        // The percentage text is centered horizontally at a quarter of the height.
        mArcCenterX = (int) (mWidth / 2f);
        mArcCenterY = (int) (mHeight / 4f);

        Log.d(TAG, "halfWidthCount--" + halfWidthCount + "widthCount" + widthCount + "heightCount" + heightCount);
    }

    private int measureSize(int size) {
        int result;
        int specMode = MeasureSpec.getMode(size);
        int specSize = MeasureSpec.getSize(size);
        // With no exact size the view asks for at most 300 px, and 300 px when unconstrained.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(300, specSize);
        } else {
            result = 300;
        }
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // The background is hidden once loading has finished, so the result bitmap replaces it.
        if (!isLoadingFinish) {
            if (newBitmap != null) {
                canvas.drawBitmap(newBitmap, backgroundMatrix, mPaint);

            }
        }

        Log.d(TAG, progress + "--" + secondLineCount + "secondLineCountthirdLineCount" + thirdLineCount + "forthLineCount" + forthLineCount);
        if (isLoading) {
            drawRunText(canvas);
            // Triangle from the center to the top center and along the top edge; with the 300 px
            // example, progress 10 ends at x = 150 + 120 = 270.
            if (progress <= halfWidthCount) {
                path1.moveTo(mWidth / 2, mHeight / 2);
                path1.lineTo(mWidth / 2, 0);
                path1.lineTo((mWidth / 2) + (progress * perWidth), 0);
                path1.close();
                canvas.drawPath(path1, mPaintProgress);
            }

            // The whole top-right triangle is filled, plus a triangle running down the right edge;
            // progress 20 reaches y = (20 - 13) * 12 = 84.
            if (progress > halfWidthCount && progress <= secondLineCount) {
                path3.moveTo(mWidth / 2, mHeight / 2);
                path3.lineTo(mWidth / 2, 0);
                path3.lineTo(mWidth, 0);
                path3.close();
                canvas.drawPath(path3, mPaintProgress);
                path2.moveTo(mWidth / 2, mHeight / 2);
                path2.lineTo(mWidth, 0);
                path2.lineTo(mWidth, ((progress - halfWidthCount) * perWidth));
                path2.close();
                canvas.drawPath(path2, mPaintProgress);
            }

            // Filled up to the bottom-right corner, then leftward along the bottom; progress 50
            // reaches x = 300 - 12 * 12 = 156.
            if (progress > secondLineCount && progress <= thirdLineCount) {
                path4.moveTo(mWidth / 2, mHeight / 2);
                path4.lineTo(mWidth / 2, 0);
                path4.lineTo(mWidth, 0);
                path4.lineTo(mWidth, mHeight);
                path4.close();
                canvas.drawPath(path4, mPaintProgress);
                path5.moveTo(mWidth / 2, mHeight / 2);
                path5.lineTo(mWidth, mHeight);
                path5.lineTo(mWidth - ((progress - secondLineCount) * perWidth), mHeight);
                path5.close();
                canvas.drawPath(path5, mPaintProgress);
            }

            // Filled up to the bottom-left corner, then upward along the left edge from the
            // bottom.
            if (progress > thirdLineCount && progress <= forthLineCount) {
                path6.moveTo(mWidth / 2, mHeight / 2);
                path6.lineTo(mWidth / 2, 0);
                path6.lineTo(mWidth, 0);
                path6.lineTo(mWidth, mHeight);
                path6.lineTo(0, mHeight);
                path6.close();
                canvas.drawPath(path6, mPaintProgress);
                path7.moveTo(mWidth / 2, mHeight / 2);
                path7.lineTo(0, mHeight);
                path7.lineTo(0, mHeight - ((progress - thirdLineCount) * perWidth));
                path7.close();
                canvas.drawPath(path7, mPaintProgress);
            }

            // Everything except the top-left stretch is filled, then that stretch runs rightward
            // from the origin; at 100 it reaches x = 12 * 12 = 144, close to the top center.
            if (progress > forthLineCount && progress <= 100) {
                path8.moveTo(mWidth / 2, mHeight / 2);
                path8.lineTo(mWidth / 2, 0);
                path8.lineTo(mWidth, 0);
                path8.lineTo(mWidth, mHeight);
                path8.lineTo(0, mHeight);
                path8.lineTo(0, 0);
                path8.close();
                canvas.drawPath(path8, mPaintProgress);
                path9.moveTo(mWidth / 2, mHeight / 2);
                path9.lineTo(0, 0);
                path9.lineTo((progress - forthLineCount) * perWidth, 0);
                path9.close();
                canvas.drawPath(path9, mPaintProgress);
                // Drawing 100 ends the sweep, so later frames take the finished branch below.
                if (progress == 100) {
                    isLoadingFinish = true;
                    isLoading = false;
                    progress = 0;
                }
            }
        }


        if (isLoadingFinish) {
            // If no result was given, or it was set before layout, nothing is drawn in the
            // finished state.
            if (finishBitmap != null) {
                canvas.drawBitmap(finishBitmap, backgroundMatrix, mPaint);
            }
        }

    }

    private void drawRunText(Canvas canvas) {

        String text = progress + "%";
        float txetWidth = mProgressPaint.measureText(text);//字符串的长度
        // Subtracting half of descent plus ascent centers the glyphs vertically on mArcCenterY,
        // then the text is raised 10 px.
        float txetY = mArcCenterY - (mProgressPaint.descent() + mProgressPaint.ascent()) / 2 - 10;
        canvas.drawText(text, mArcCenterX - txetWidth / 2, txetY, mProgressPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // After finishing, a new value is stored but not shown, since isLoading stays false.
        if (!isLoadingFinish) {
            isLoading = true;

            // onDraw only appends to the paths, so they are cleared when 100 arrives and the final
            // frame is drawn from fresh geometry.
            if (progress == 100) {
                path1.reset();
                path2.reset();
                path3.reset();
                path4.reset();
                path5.reset();
                path6.reset();
                path7.reset();
                path8.reset();
                path9.reset();
            }
        }

        // postInvalidate allows progress updates from a background thread.
        postInvalidate();
    }

    public void setLoadingResult(int resId) {
        isLoading = false;
        isLoadingFinish = true;

        finishBitmapTemp = BitmapFactory.decodeResource(getResources(), resId);
        // Scaling uses the laid-out size; if called before layout, finishBitmap stays null and the
        // finished view draws nothing.
        if (getWidth() > 0 && getHeight() > 0) {
            finishBitmap = zoomImg(finishBitmapTemp,getWidth(), getHeight());
        }
        postInvalidate();
    }

    public void setLoadingResult(Bitmap resId) {
        isLoading = false;
        isLoadingFinish = true;

        if (getWidth() > 0 && getHeight() > 0) {
            finishBitmap = zoomImg(resId, getWidth(), getHeight());
        }
        postInvalidate();
    }


    /**
     * 对图片进行缩放
     *
     * @param bm        Bitmap
     * @param newWidth  目标宽度
     * @param newHeight 目标高度
     * @return 缩放后的图片
     */
    private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // Width and height are scaled independently, so the aspect ratio is not kept; a 100x50
        // image into 300x300 uses factors 3 and 6.
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on to smooth the scaled pixels.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
}
