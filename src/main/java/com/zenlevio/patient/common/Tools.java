package com.zenlevio.patient.common;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 工具类
 */
public class Tools {
	
	/**
	 * Activity作为View添加到容器中
	 *
	 * @param parent
	 *            父类Activity
	 * @param id
	 *            ActivityId
	 * @param intent
	 *            将要跳转的Intent
	 * @param savedInstanceState
	 *            当要被回收的时候保存状态用的Bundle
	 * @return 返回装载Activity View的容器
	 */
	@SuppressWarnings("deprecation")
	public static View getActivityView(Activity parent, String id,
			Intent intent, Bundle savedInstanceState) {
		// Single mode means only one embedded activity is resumed at a time; a new manager is
		// created on every call.
		LocalActivityManager lactManager = new LocalActivityManager(parent, true);
		// dispatchCreate must come before startActivity so the embedded activity can be created.
		lactManager.dispatchCreate(savedInstanceState);
		Window window = lactManager.startActivity(id, intent);
		return window.getDecorView();
	}

}
