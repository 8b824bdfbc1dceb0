package com.zallania.OpenGL;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws YUV 4:2:0 video frames (separate Y, U and V planes) on a GLES 2 surface, scaled to fit
 * the screen size with the video's aspect ratio kept. GLFrameSurface creates it, sets the video
 * size and pushes frames; each frame asks the surface for one redraw.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {

	private static final String VERTEX_SHADER =
			"attribute vec4 vPosition;\n"
			+ "attribute vec2 a_texCoord;\n"
			+ "varying vec2 tc;\n"
			+ "void main() {\n"
			+ "  gl_Position = vPosition;\n"
			+ "  tc = a_texCoord;\n"
			+ "}\n";

	/**
	 * BT.601 YUV to RGB.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "uniform sampler2D tex_y;\n"
			+ "uniform sampler2D tex_u;\n"
			+ "uniform sampler2D tex_v;\n"
			+ "varying vec2 tc;\n"
			+ "void main() {\n"
			+ "  float y = texture2D(tex_y, tc).r;\n"
			+ "  float u = texture2D(tex_u, tc).r - 0.5;\n"
			+ "  float v = texture2D(tex_v, tc).r - 0.5;\n"
			+ "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
			+ "}\n";

	private static final float[] TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

	private ISimplePlayer mParentAct;
	private GLSurfaceView mTargetSurface;
	private int mScreenWidth, mScreenHeight;
	private int mVideoWidth, mVideoHeight;
	private ByteBuffer y, u, v;
	private boolean isSizeChanged = false;

	private int program = 0;
	private int positionHandle, coordHandle;
	private int[] textures;
	private FloatBuffer vertexBuffer, coordBuffer;

	public GLFrameRenderer(ISimplePlayer callback, GLSurfaceView surface, int screenWidth, int screenHeight) {
		mParentAct = callback;
		mTargetSurface = surface;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		coordBuffer = createBuffer(TEXTURE_COORDS);
		vertexBuffer = createBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
	}

	public int getScreenW() {
		return mScreenWidth;
	}

	public int getScreenH() {
		return mScreenHeight;
	}

	public void updateScreen(int screenWidth, int screenHeight) {
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
		coordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
		textures = new int[3];
		GLES20.glGenTextures(3, textures, 0);
		for (int i = 0; i < 3; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		if (mParentAct != null) {
			mParentAct.onPlayStart();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		synchronized (this) {
			if (y == null || program == 0) {
				return;
			}
			if (isSizeChanged) {
				vertexBuffer = createBuffer(fitVertices());
				isSizeChanged = false;
			}
			GLES20.glUseProgram(program);
			y.position(0);
			u.position(0);
			v.position(0);
			bindPlane(0, "tex_y", y, mVideoWidth, mVideoHeight);
			bindPlane(1, "tex_u", u, mVideoWidth / 2, mVideoHeight / 2);
			bindPlane(2, "tex_v", v, mVideoWidth / 2, mVideoHeight / 2);
		}
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 8, coordBuffer);
		GLES20.glEnableVertexAttribArray(coordHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glFinish();
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(coordHandle);
	}

	/**
	 * Sets the video size. The plane buffers are reallocated and the picture is fitted again.
	 */
	public void update(int w, int h) {
		if (w > 0 && h > 0) {
			synchronized (this) {
				if (w != mVideoWidth || h != mVideoHeight || y == null) {
					mVideoWidth = w;
					mVideoHeight = h;
					y = ByteBuffer.allocate(w * h);
					u = ByteBuffer.allocate(w * h / 4);
					v = ByteBuffer.allocate(w * h / 4);
				}
				isSizeChanged = true;
			}
		}
	}

	/**
	 * Copies one frame's planes and requests a redraw. Planes larger than the set video size are
	 * cut to it.
	 */
	public void update(byte[] ydata, byte[] udata, byte[] vdata) {
		synchronized (this) {
			if (y == null) {
				return;
			}
			y.clear();
			u.clear();
			v.clear();
			y.put(ydata, 0, Math.min(ydata.length, y.capacity()));
			u.put(udata, 0, Math.min(udata.length, u.capacity()));
			v.put(vdata, 0, Math.min(vdata.length, v.capacity()));
		}
		if (mTargetSurface != null) {
			mTargetSurface.requestRender();
		}
	}

	/**
	 * Quad in normalized coordinates that fills the screen on one axis and keeps the video's
	 * aspect ratio on the other.
	 */
	private float[] fitVertices() {
		float x = 1f, yv = 1f;
		if (mScreenWidth > 0 && mScreenHeight > 0 && mVideoWidth > 0 && mVideoHeight > 0) {
			float screenRatio = (float) mScreenWidth / mScreenHeight;
			float videoRatio = (float) mVideoWidth / mVideoHeight;
			if (videoRatio > screenRatio) {
				yv = screenRatio / videoRatio;
			} else {
				x = videoRatio / screenRatio;
			}
		}
		return new float[]{-x, -yv, x, -yv, -x, yv, x, yv};
	}

	private void bindPlane(int index, String name, ByteBuffer buffer, int width, int height) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), index);
	}

	private static FloatBuffer createBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.i("GLFrameRenderer", "shader error=" + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	private static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		if (linked[0] != GLES20.GL_TRUE) {
			Log.i("GLFrameRenderer", "link error=" + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}
}
