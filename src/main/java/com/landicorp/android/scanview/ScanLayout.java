/*
 * Builds the scanner's overlay layout and, in one configuration only, covers it with a full-screen
 * prompt image instead of the camera preview. The constructor records the display size first. Then
 * initScanView reads the stored preview, GIF and camera preferences to decide whether to add that
 * image.
 */
package com.landicorp.android.scanview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landicorp.android.scan.scanDecoder.GlobalState;
import com.landicorp.android.scan.scanDecoder.PreferencesManager;

public class ScanLayout extends RelativeLayout
{
	private static final String TAG = "ScanDecoder_ScanLayout";
	private Paint paint;
	private ImageView mScanView;
	private RelativeLayout.LayoutParams mParam;
	private boolean bNoPreview = true;  //是否不需要显示视频预览
	private boolean bUseGifPicture = true; //是否需要显示扫码对准的效果(GIF)
	private Context mContext;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	
	public ScanLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		// ViewGroups skip their own drawing by default; clearing the flag lets this layout draw
		// itself.
		setWillNotDraw(false);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		WindowManager wm = (WindowManager) this.getContext()
			.getSystemService(Context.WINDOW_SERVICE);

		// Read before initScanView because the prompt image is sized to these two values.
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		
		initScanView(context, attrs);
	}

	private void initScanView(Context context, AttributeSet attrs){
		bNoPreview = PreferencesManager.getNoPreview();
		bUseGifPicture = PreferencesManager.getUseGifPicture();
		// Only the no-preview, no-GIF combination with the front camera adds a view; every other
		// combination leaves the layout empty.
		if(bNoPreview && !bUseGifPicture) {
			if(PreferencesManager.getFrontFaceCamera()) {  //如果使用前摄像头就不显示视频预览，就必须使用扫码的对准GIF界面
				Log.d(TAG, "front camera do not open preview");
				//加载指定的图片，不显示视频预览
				mScanView = new ImageView(context);
				mScanView.setBackgroundResource(GlobalState.getResId(context, "drawable", "please_scan"));
				mParam = new RelativeLayout.LayoutParams(mScreenWidth, mScreenHeight);
				mParam.leftMargin = 0;
				mParam.topMargin = 0;
				this.addView(mScanView, mParam);
			}else {
				Log.d(TAG, "back camera open preview default");
			}
		}
		//其它场景不需要显示GIF图片，直接显示视频预览
	}
	

}
