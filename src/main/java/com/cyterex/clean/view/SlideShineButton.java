/*
 * Paints a sweeping translucent highlight over a Button. A ShineThread raises shinePosition every
 * 30ms and posts a message to the handler, whose invalidate makes onDraw rebuild a linear gradient
 * placed by the frame count and rotated by gradientMatrix. A thread keeps looping only while
 * animating is true and it is the thread stored in shineThread, so each attach starts a fresh
 * thread and detach ends it.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 一个通用的带光泽的Button
 *
 */
public class SlideShineButton extends Button {
	// 当前帧计数
	private int shinePosition = 0;
	// 周期
	private int shineCycle = 30;
	// 光圈大小
	private int shineWidth = 150;
	private boolean animating = true;
	private volatile ShineThread shineThread;
	private LinearGradient shineGradient;
	private Paint paint;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The Handler is bound to the looper of the thread that built the view, so the redraw
			// request leaves the worker thread here.
			invalidate();
		};
	};

	public SlideShineButton(Context context) {
		this(context, null);
	}

	public SlideShineButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShineButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gradientMatrix.setRotate(40f);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onAttachedToWindow() {
		// The flag is set before a new ShineThread starts, so that thread's loop keeps running
		// until detach clears it or a later attach replaces it.
		animating = true;
		shineThread = new ShineThread();
		shineThread.start();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The running thread sees the cleared flag and leaves its loop after its current sleep.
		animating = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Maps the frame count into 0..shineCycle-1; with a cycle of 30, position 1 gives 0 and
		// position 30 gives 29.
		int mark = (shinePosition - 1) % shineCycle;
		// This uses the shineWidth from the previous frame, since the next line resets it, and it
		// is integer division: a width of 400 with shineWidth 150 gives 700 / 30 = 23.
		float step = (getWidth() + 2 * shineWidth) / shineCycle;
		shineWidth = getWidth() / 4;
		
		// The gradient runs from the band's right edge back to mark * step, peaking at half alpha
		// in the middle.
		shineGradient = new LinearGradient(
				mark * step + shineWidth, 0, 
				mark * step, 0,
				new int[] { 0x00FAFAFA, 0x80FAFAFA, 0x00FAFAFA },
				new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);
		
		shineGradient.setLocalMatrix(gradientMatrix);
		paint.setShader(shineGradient);

		canvas.drawPaint(paint);
	}
	
	@Override
	protected void onFinishInflate() {
		new ShineThread().start();
		super.onFinishInflate();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	/**
	 * Field initializers run before the constructor body, so the setRotate call in the constructor
	 * finds this matrix already created.
	 */
	private Matrix gradientMatrix = new Matrix();

	private class ShineThread extends Thread {
		public void run() {
			while (animating && shineThread == this) {
				try {
					shinePosition++;
					sleep(30);
					// After each full cycle the thread pauses one second and resets to shineCycle;
					// the next increment gives 31, and (31 - 1) % 30 = 0 restarts the sweep.
					if (shinePosition > 0 && shinePosition % shineCycle == 0) {
						sleep(1000);
						shinePosition = shineCycle;
					}
					handler.obtainMessage().sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
