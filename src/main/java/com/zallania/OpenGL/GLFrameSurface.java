/*
 * Hosts a GLES 2.0 surface whose GLFrameRenderer redraws only when asked, since the render mode is
 * on demand. The sized constructor builds the renderer with no-op callbacks, a 320x240 video size
 * and a white first frame. Later calls push screen sizes, video sizes and Y, U and V planes to the
 * renderer. The view keeps its own videoW and videoH, so a size is forwarded only when it differs.
 */
package com.zallania.OpenGL;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLFrameSurface extends GLSurfaceView {

	int screenW=0,screenH=0;
	int videoW=0,videoH=0;
	GLFrameRenderer renderer;
	public GLFrameSurface(Context context,int w,int h) {
		super(context);
		// Must come before setRenderer so the EGL context is created for OpenGL ES 2.0.
		this.setEGLContextClientVersion(2);
		screenW = w;
		screenH = h;
		videoW = 320;
		videoH = 240;
		renderer = new GLFrameRenderer(new ISimplePlayer(){

			@Override
			public void onPlayStart() {

			}

			@Override
			public void onReceiveState(int state) {

			}}, this,w,h);
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		renderer.update(videoW, videoH);
		// Fill the initial frame with a white YUV image
		byte[] y_disp = new byte[320*240];
		// Each chroma plane is a quarter of the luma plane, matching 4:2:0 sampling: 320*240/4 =
		// 19200 bytes.
		byte[] u_disp = new byte[320*240/4];
		byte[] v_disp = new byte[320*240/4];
		// -1 is 0xFF as an unsigned byte, full brightness; 127 in both chroma planes sits near the
		// neutral midpoint, so the frame shows white.
		for(int i = 0; i< y_disp.length;i++ )
			y_disp[i] = -1;
		for(int i = 0; i< u_disp.length;i++ )
			u_disp[i] = 127;
		for(int i = 0; i< v_disp.length;i++ )
			v_disp[i] = 127;
		renderer.update(y_disp, u_disp, v_disp);
	}

	/**
	 * Used for XML inflation; it creates no renderer, so the null checks below make every update a
	 * no-op.
	 */
	public GLFrameSurface(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	public void updateScreen(int sw, int sh)
	{
		if(renderer!=null)
			if (renderer.getScreenH() != sh || renderer.getScreenW() != sw) {
				renderer.updateScreen(sw, sh);

				// After a screen change, the unchanged video size is sent again as well.
				renderer.update(videoW,videoH);
			}
	}
	public void update(int w, int h) {
			if(renderer!=null)
				if ( videoW != w || videoH != h) {
					videoW = w;
					videoH = h;
					renderer.update(w, h);
				}
	}


	public void update(byte[] y_disp,byte[] u_disp,byte[] v_disp) {
		if(renderer!=null)
		{
			renderer.update(y_disp,u_disp,v_disp);
		}
	}
}
