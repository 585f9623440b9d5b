/*
 * Draws the loaded Movie centred and requests a redraw on every frame, choosing the frame from the
 * time elapsed since the first draw.
 */
package com.landicorp.android.scanview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 循环播放一张GIF动画(扫码对准效果), 居中显示; 未设置资源时什么也不画
 */
public class GifView extends View {
	private Movie mMovie;
	/**
	 * Zero means playback has not started; the next onDraw sets it to the current uptime.
	 */
	private long mMovieStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);	//Movie只能画在软件画布上
	}

	public void setMovieResource(int rawId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(rawId));
		mMovieStart = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		// The modulo makes playback loop: with a duration of 1000 and 2500 ms elapsed, the frame
		// at 500 ms is shown, and a zero duration stays on frame 0.
		mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
		mMovie.draw(canvas, (getWidth() - mMovie.width()) / 2f, (getHeight() - mMovie.height()) / 2f);
		invalidate();
	}
}
