/*
 * Implements a shared whiteboard view: local touches and incoming binary commands are both drawn
 * onto an offscreen bitmap through a private canvas, and onDraw only copies that bitmap to the
 * screen. Touch handling picks a tool from the static drawType, draws the shape (continuously for
 * freehand, on release otherwise) and packs it into a 52-byte record with coordinates at offsets 4
 * to 19, pen style at 20 and color at 28. Remote commands arrive through the static handler as a
 * 32-byte header whose last byte selects line, rectangle, oval, curve or clear. Clearing and page
 * switching only set flags; the next onDraw swaps in the new bitmap and rebinds the canvas, so
 * drawing done before that pass still lands on the old surface.
 */
package com.zallania.android.mobile_emergency.app.activity.videoMeeting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.ByteUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * paint, drawType, bitmapLists, handler and isClear are static, so every instance shares one pen,
 * one tool, one page list and one clear flag, and the most recently constructed view replaces the
 * shared paint and handler.
 */
public class MyView extends View {
	/**
	 * Offscreen canvas bound to bitmap; every shape, local or remote, is drawn here and reaches
	 * the screen only when onDraw copies bitmap.
	 */
	private Canvas canvas;
	private Bitmap bitmap;
	private int blcolor;
	
	private float x1;// 矩形的左
	private float y1;// 矩形的上
	private float x2;// 矩形的右
	private float y2;// 矩形的下
	
	private int mov_x;// 声明起点坐标
	private int mov_y;// 声明起点坐标
	public static Paint paint;// 声明画笔
	public static int drawType = 1;// 选择对应的功能，例如画线，画矩形还是其他
	/**
	 * Created only by the layout constructor and only while still null, so pages outlive a single
	 * instance; entries are the same bitmap objects the canvas draws on, so later strokes on a
	 * saved page change the stored entry.
	 */
	public static List<Bitmap> bitmapLists;// 定义白板list，用来保存和纪录重画
	FileInputStream inputStream;
	/**
	 * Entry point for remote commands; set by the layout constructor and cleared or restored with
	 * window attachment, so it can be null, for example after the owning view is detached.
	 */
	public static Handler handler;
	boolean isReShow;
	public static boolean isClear;
	/**
	 * Freehand coordinates of the current stroke as alternating x, y floats; replaced on each
	 * ACTION_DOWN.
	 */
	List<Float> pointList;
	int penColor;// 画笔颜色
	int penStyle;// 画笔样式
	float penWidth;// 画笔宽度
	/**
	 * Blank white page used when clearing; stays null with the size constructor.
	 */
	Bitmap originalBitmap;
	/**
	 * Counts finished local shapes and clears.
	 */
	int seqId;
	byte[] pointByte; // 要画多个点或者曲线的话，需要把这多个点坐标值保存起来
	int BrushColor;

	static String reShowPathString;

	private Handler ownHandler;

	/**
	 * Builds a page of the given size without a background image; it creates neither bitmapLists
	 * nor the handler.
	 */
	public MyView(Context context, int width, int height) {
		super(context);
		// Replaces the shared static paint, so any other MyView now draws with this one's
		// defaults.
		paint = new Paint(Paint.DITHER_FLAG);
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas();
		canvas.setBitmap(bitmap);

		paint.setStyle(Paint.Style.STROKE);// 设置非填充
		paint.setStrokeWidth(5);// 笔宽5像素
		paint.setColor(Color.RED);// 设置为红笔
		paint.setAntiAlias(true);// 锯齿不显示
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.DITHER_FLAG);

		// copy(..., true) yields a mutable bitmap, which a Canvas needs as its target.
		originalBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.white).copy(Bitmap.Config.ARGB_8888, true);
		bitmap = Bitmap.createBitmap(originalBitmap);
		if (bitmapLists == null) {
			bitmapLists = new ArrayList<Bitmap>();
		}
		canvas = new Canvas();
		canvas.setBitmap(bitmap);

		paint.setStyle(Paint.Style.STROKE);// 设置非填充
		paint.setStrokeWidth(5);// 笔宽5像素
		paint.setColor(Color.RED);// 设置为红笔
		paint.setAntiAlias(true);// 锯齿不显示

		// Handler() without a Looper argument binds to the Looper of the thread running this
		// constructor, so handleMessage and its drawing run on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				byte[] returnBytes = data.getByteArray("data");
				// Packets shorter than the 32-byte header carry no command byte and are dropped.
				if (returnBytes == null || returnBytes.length < 32) {
					super.handleMessage(msg);
					return;
				}

				byte[] It1 = new byte[1];  //画图类型和其他指令类型
				byte[] It = new byte[returnBytes.length-32]; //画图的各种参数内容
				// The command sits in the last header byte, index 31; the body starts at 32 and
				// every offset below is relative to that start.
				System.arraycopy(returnBytes, 31 , It1, 0, 1); //取出类型，画单条直线的类型就是7，画矩形的是8
				System.arraycopy(returnBytes, 32, It, 0,
						returnBytes.length - 32); //把除了头部以外的数据提取出来，然后再按照类型分别解析

				// Body length each command needs before reading: shapes read ints up to body
				// offset 31, curves have a 52-byte prefix before the points; other commands, such
				// as 11, need no body.
				int minBodyLength = 0;
				if (It1[0] == 6) {
					minBodyLength = 52;
				} else if (It1[0] == 7 || It1[0] == 8 || It1[0] == 9) {
					minBodyLength = 32;
				}
				if (It.length < minBodyLength) {
					super.handleMessage(msg);
					return;
				}


				//画线
				if (It1[0] == 7) {
					byte[] spX = new byte[4];
					byte[] spY = new byte[4];
					byte[] epX = new byte[4];
					byte[] epY = new byte[4];
					byte[] color = new byte[4];
					// Body layout: start x and y at 4 and 8, end x and y at 12 and 16, color at
					// 28.
					System.arraycopy(It, 4, spX, 0, 4);
					System.arraycopy(It, 8, spY, 0, 4);
					System.arraycopy(It, 12, epX, 0, 4);
					System.arraycopy(It, 16, epY, 0, 4);
					System.arraycopy(It, 28, color, 0, 4);
					
					int mov_x = ByteUtil.bytesToInt(spX, 0);
					int mov_y = ByteUtil.bytesToInt(spY, 0);
					int stop_x = ByteUtil.bytesToInt(epX, 0);
					int stop_y = ByteUtil.bytesToInt(epY, 0);
					int color1 = ByteUtil.bytesToInt(color, 0);
					
					// Sets the shared paint's color, so later local strokes also use the remote
					// color until it is changed.
					paint.setColor(color1);
					MyView.this.canvas.drawLine(mov_x, mov_y, stop_x, stop_y,
							paint);
					MyView.this.invalidate();

				} else if (It1[0] == 11) { 
				//清空
					clear();
				} else if (It1[0] == 8) { 
				//画矩形
					byte[] spX = new byte[4];
					byte[] spY = new byte[4];
					byte[] epX = new byte[4];
					byte[] epY = new byte[4];
					byte[] color = new byte[4];
					System.arraycopy(It, 4, spX, 0, 4);
					System.arraycopy(It, 8, spY, 0, 4);
					System.arraycopy(It, 12, epX, 0, 4);
					System.arraycopy(It, 16, epY, 0, 4);
					System.arraycopy(It, 28, color, 0, 4);
					
					int spx1 = ByteUtil.bytesToInt(spX, 0);
					int spy1 = ByteUtil.bytesToInt(spY, 0);
					int epx1= ByteUtil.bytesToInt(epX, 0);
					int epy1 = ByteUtil.bytesToInt(epY, 0);
					int color1 = ByteUtil.bytesToInt(color, 0);
					
					paint.setColor(color1);
					RectF rec = new RectF(spx1, spy1, epx1, epy1);
					MyView.this.canvas.drawRect(rec, paint);
					MyView.this.invalidate();
				} else if (It1[0] == 6) { 
				//画曲线
					
					byte[] color = new byte[4];
					System.arraycopy(It, 28, color, 0, 4);
					int color1 = ByteUtil.bytesToInt(color, 0);
					
					paint.setColor(color1);					
					
					// returnBytes.length - 84 equals the body length minus 52, i.e. the point list
					// after the 32-byte header and the 52-byte curve prefix.
					byte[] pointBytes = new byte[returnBytes.length-84];
					System.arraycopy(It, 52, pointBytes, 0, pointBytes.length);
					
					int lastX=0;
					int lastY=0;
					// Each point is two 4-byte ints, so length/8 points are drawn and trailing
					// bytes are ignored; for example a 72-byte body leaves 20 point bytes, giving
					// 2 points with 4 bytes unused. The first point is drawn as a dot and each
					// later one as a segment from the previous point.
					for(int i=0;i<pointBytes.length/8;i++)
					{
						
						if(i==0)
						{
							//设置起点坐标
							if(lastX ==0 && lastY==0)
							{
								byte[] spX = new byte[4];
								byte[] spY = new byte[4];
								System.arraycopy(pointBytes, 0, spX, 0, 4);
								System.arraycopy(pointBytes, 4, spY, 0, 4);
								
								lastX = ByteUtil.bytesToInt(spX, 0);
								lastY = ByteUtil.bytesToInt(spY, 0);
							}
							MyView.this.canvas.drawPoint(lastX, lastY, paint);
							MyView.this.invalidate();
						}
						else
						{
							byte[] spX = new byte[4];
							byte[] spY = new byte[4];
							System.arraycopy(pointBytes, i*8, spX, 0, 4);
							System.arraycopy(pointBytes, i*8+4, spY, 0, 4);
							
							int x = ByteUtil.bytesToInt(spX, 0);
							int y = ByteUtil.bytesToInt(spY, 0);
							MyView.this.canvas.drawLine(lastX, lastY, x, y, paint);
							MyView.this.invalidate();
							//把当前点坐标作为下次绘制点的起点坐标
							lastX = x;
							lastY = y;
						}
					}


				} else if (It1[0] == 9) { 
					//画椭圆
					
					byte[] spX = new byte[4];
					byte[] spY = new byte[4];
					byte[] epX = new byte[4];
					byte[] epY = new byte[4];
					byte[] color = new byte[4];
					System.arraycopy(It, 4, spX, 0, 4);
					System.arraycopy(It, 8, spY, 0, 4);
					System.arraycopy(It, 12, epX, 0, 4);
					System.arraycopy(It, 16, epY, 0, 4);
					System.arraycopy(It, 28, color, 0, 4);
					
					int spx1 = ByteUtil.bytesToInt(spX, 0);
					int spy1 = ByteUtil.bytesToInt(spY, 0);
					int epx1= ByteUtil.bytesToInt(epX, 0);
					int epy1 = ByteUtil.bytesToInt(epY, 0);
					int color1 = ByteUtil.bytesToInt(color, 0);
					
					paint.setColor(color1);
					
					// The oval is inscribed in the rectangle spanned by the two points.
					RectF rec = new RectF(spx1, spy1, epx1, epy1);
					MyView.this.canvas.drawOval(rec, paint);
					MyView.this.invalidate();
				}

				// Handled and unknown commands alike end in the base handleMessage.
				super.handleMessage(msg);
			}
		};
		// Remembers which handler this view created, so attach and detach change the static field
		// only on its behalf.
		ownHandler = handler;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restores the handler after a reattach, but only when no other view has installed one in
		// the meantime.
		if (handler == null && ownHandler != null) {
			handler = ownHandler;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears the static handler only if it is still this view's, leaving a newer view's
		// handler intact.
		if (ownHandler != null && handler == ownHandler) {
			handler = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Copied first so the screen shows the current page even when a flag triggers a swap
		// below.
		canvas.drawBitmap(bitmap, 0, 0, null); // 把画笔之前画的casheBitmap画上去
		if (isClear) {
			// Replaces the page with a fresh copy of the white background, or a bitmap of the same
			// size for the size constructor, and rebinds the canvas; a reference to the old bitmap
			// saved in bitmapLists still holds its strokes. The invalidate below schedules one
			// more pass that just copies the new page.
			seqId++;
			bitmap = originalBitmap != null ? Bitmap.createBitmap(originalBitmap)
					: Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			this.canvas = new Canvas();
			
			
			this.canvas.setBitmap(bitmap);
			canvas.drawBitmap(bitmap, 0, 0, null); // 把画笔之前画的casheBitmap画上去
			isClear = false;
			invalidate();
		} else if (isReShow) {
			// Rebinds the drawing canvas to the page bitmap picked by reShow, so later strokes go
			// onto that saved page.
			this.canvas = new Canvas();
			this.canvas.setBitmap(bitmap);
			canvas.drawBitmap(bitmap, 0, 0, null); // 把画笔之前画的casheBitmap画上去
			isReShow = false;
			invalidate();
		}
	}

	// 记录画笔时手指移动轨迹
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// drawType picks the tool: 1 freehand, 3 straight line, 2 oval, 5 rectangle; 6 and other
		// values draw nothing.
		switch (drawType) {
		case 1:
			// MOVE is handled before the position update below, so each segment runs from the
			// previous event's position to this one.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float x = event.getX();
				float y = event.getY();
				pointList.add(x);
				pointList.add(y);
				canvas.drawLine(mov_x, mov_y, x, y, paint);
				invalidate();
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pointList = new ArrayList<Float>();
				mov_x = (int) event.getX();
				mov_y = (int) event.getY();
				pointList.add(event.getX());
				pointList.add(event.getY());
				canvas.drawPoint(mov_x, mov_y, paint);
				invalidate();
			}
			
			// Updated after every event so the next MOVE connects from here.
			mov_x = (int) event.getX();
			mov_y = (int) event.getY();
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				
				// Each coordinate is truncated to int and stored in 4 bytes; for example a DOWN
				// plus two MOVEs give 6 values, 24 point bytes and a 76-byte record. The UP
				// position itself is not added.
				pointByte = new byte[pointList.size()*4];
				for(int i=0;i<pointList.size();i++)
				{
					System.arraycopy(ByteUtil.int2byte(pointList.get(i).intValue()), 0, pointByte, i*4, 4);
				}

				
				// Curve record: 52-byte prefix with style at 20, width at 24 and color at 28, then
				// the points from 52, the same layout the handler parses for command 6.
				byte[] drawCurveByte = new byte[52+pointByte.length];
				
				penColor= paint.getColor();
				penWidth = paint.getStrokeWidth();
				
				
				byte[] penStylebyte=ByteUtil.int2byte(penStyle);
				byte [] colorByte = ByteUtil.int2byte(penColor);
				// Width is stored as the float's raw bits, so a reader must use
				// Float.intBitsToFloat to get the width back.
				byte [] penWidthByte = ByteUtil.int2byte(Float
						.floatToIntBits(penWidth));
				
				System.arraycopy(penStylebyte, 0, drawCurveByte, 20, 4);

				System.arraycopy(penWidthByte, 0, drawCurveByte, 24, 4);
				System.arraycopy(colorByte, 0, drawCurveByte, 28, colorByte.length);

				System.arraycopy(pointByte, 0, drawCurveByte, 52, pointByte.length);
				
				seqId++;
			}
			break;
		case 3:
			// Only DOWN and UP are used: nothing is drawn while dragging, and the line appears on
			// release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = (int) event.getX();
				y1 = (int) event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				x2 = (int) event.getX();
				y2 = (int) event.getY();
				canvas.drawLine(x1, y1, x2, y2, paint);
				invalidate();

				// Line record: type at 0, start at 4 and 8, end at 12 and 16, style at 20, color
				// at 28; offsets 24 to 27 and 32 to 51 stay zero.
				byte[] drawLineByte = new byte[52];
				byte[] x1Array = ByteUtil.int2byte((int) x1);
				byte[] y1Array = ByteUtil.int2byte((int) y1);
				byte[] x2Array = ByteUtil.int2byte((int) x2);
				byte[] y2Array = ByteUtil.int2byte((int) y2);
				// Offset 0 gets 2; the oval and rectangle tools write the same value.
				byte[] drawLineArray = ByteUtil.int2byte(2);
				
				byte[] penStylebyte=ByteUtil.int2byte(penStyle);
				
				penColor = paint.getColor();
				penWidth = paint.getStrokeWidth();
				
				byte[] colorByte = ByteUtil.int2byte(penColor);
				System.arraycopy(drawLineArray, 0, drawLineByte, 0, 4);
				System.arraycopy(x1Array, 0, drawLineByte, 4, 4);
				System.arraycopy(y1Array, 0, drawLineByte, 8, 4);
				System.arraycopy(x2Array, 0, drawLineByte, 12, 4);
				System.arraycopy(y2Array, 0, drawLineByte, 16, 4);
				System.arraycopy(penStylebyte, 0, drawLineByte, 20, 4);
				System.arraycopy(colorByte, 0, drawLineByte, 28, colorByte.length);

				seqId++;
			}
			break;
		case 2:
			RectF rec;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = (int) event.getX();
				y1 = (int) event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {

				x2 = (int) event.getX();
				y2 = (int) event.getY();
				rec = new RectF(x1, y1, x2, y2);
				
				byte[] drawRectangleByte = new byte[52];
				byte[] x1Array = ByteUtil.int2byte((int) x1);
				byte[] y1Array = ByteUtil.int2byte((int) y1);
				byte[] x2Array = ByteUtil.int2byte((int) x2);
				byte[] y2Array = ByteUtil.int2byte((int) y2);
				byte[] drawRectangleArray = ByteUtil.int2byte(2);
				
				byte[] penStylebyte=ByteUtil.int2byte(penStyle);
				
				penColor = paint.getColor();
				penWidth = paint.getStrokeWidth();
				
				byte[] colorByte = ByteUtil.int2byte(penColor);
				System.arraycopy(drawRectangleArray, 0, drawRectangleByte, 0, 4);
				System.arraycopy(x1Array, 0, drawRectangleByte, 4, 4);
				System.arraycopy(y1Array, 0, drawRectangleByte, 8, 4);
				System.arraycopy(x2Array, 0, drawRectangleByte, 12, 4);
				System.arraycopy(y2Array, 0, drawRectangleByte, 16, 4);

				System.arraycopy(penStylebyte, 0, drawRectangleByte, 20, 4);

				System.arraycopy(colorByte, 0, drawRectangleByte, 28, colorByte.length);

				seqId++;

				// drawType 2 draws an oval inscribed in the rectangle from press to release point.
				canvas.drawOval(rec, paint);
				invalidate();
			}
			break;
		case 5:
			RectF rec1;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = (int) event.getX();
				y1 = (int) event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				x2 = (int) event.getX();
				y2 = (int) event.getY();
				rec1 = new RectF(x1, y1, x2, y2);

				byte[] drawCircleByte = new byte[52];
				
				byte[] x1Array = ByteUtil.int2byte((int) x1);
				byte[] y1Array = ByteUtil.int2byte((int) y1);
				byte[] x2Array = ByteUtil.int2byte((int) x2);
				byte[] y2Array = ByteUtil.int2byte((int) y2);
				byte[] drawRoundArray = ByteUtil.int2byte(2);
				
				byte[] penStylebyte=ByteUtil.int2byte(penStyle);
				penColor = paint.getColor();
				penWidth = paint.getStrokeWidth();
				
				byte[] colorByte = ByteUtil.int2byte(penColor);

					System.arraycopy(drawRoundArray, 0, drawCircleByte, 0, 4);
					System.arraycopy(x1Array, 0, drawCircleByte, 4, 4);
					System.arraycopy(y1Array, 0, drawCircleByte, 8, 4);
					System.arraycopy(x2Array, 0, drawCircleByte, 12, 4);
					System.arraycopy(y2Array, 0, drawCircleByte, 16, 4);
					System.arraycopy(penStylebyte, 0, drawCircleByte, 20, 4);
					System.arraycopy(colorByte, 0, drawCircleByte, 28, colorByte.length);
					
					seqId++;
					
					// drawType 5 draws the rectangle from press to release point itself.
					canvas.drawRect(rec1, paint);
					invalidate();
			}
			break;
		case 6:
			RectF rec2 = new RectF(150, 20, 180, 40);
			break;
		default:
			break;
		}
		// Returning true for every event, including ACTION_DOWN, keeps the gesture's MOVE and UP
		// events coming to this view.
		return true;
	}

	/**
	 * Only flags the request; the bitmap swap happens in the next onDraw, and because isClear is
	 * static, any MyView drawn next performs it.
	 */
	public void clear() {
		isClear = true;
		invalidate(); // 清屏后再重画
	}

	/**
	 * Stores the live page bitmap at an existing index; List.set throws IndexOutOfBoundsException
	 * for an index not yet added.
	 */
	public void SaveWhiteBoard(int curPage) {
		bitmapLists.set(curPage, bitmap);
	}

	/**
	 * Appends the current page bitmap as a new page; since the same object stays bound to the
	 * canvas, later strokes also change the saved entry until clear or reShow replaces it.
	 */
	public void SaveWhiteBoard() {
		bitmapLists.add(bitmap);
	}

	
	/**
	 * Switches to a stored page; the canvas is rebound to it in onDraw, so strokes before that
	 * pass still go to the previous page.
	 */
	public void reShow(int curPage) {
		isReShow = true;
		bitmap = bitmapLists.get(curPage);
		
		invalidate();
	}


}
