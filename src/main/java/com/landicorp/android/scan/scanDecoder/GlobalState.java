package com.landicorp.android.scan.scanDecoder;

import android.content.Context;

/**
 * 库中的资源(布局, 控件, 菜单, xml, raw, drawable)在编译时不知道R中的id, 运行时按名字查找
 */
public class GlobalState {
	public static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
