/*
 * Shows a VIP service's details by loading the case-supplied page URL into a WebView. The "Act"
 * extra names the screen that opened this one, so that the back key can return to a fresh copy of
 * that screen. The back arrow in the title bar only closes the page.
 */
package com.zenlevio.patient.act.my.myson;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.MyComboAct;
import com.zenlevio.patient.act.order.ComboOrderListAct;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.TextUtil;

/**
 * 我的服务--我的VIP
 */
public class MyComboDetailsAct extends BaseAct implements View.OnClickListener {

	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;

	@ViewInject(R.id.wb_combodetails)
	WebView wb_combodetails;// 我的vip详情

	private JDataEntity jdata;// 数据实体
	private String act;// act传递参数
	private String htmUrl;// web-url



	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_myson_mycombodetails);
		ViewUtils.inject(this);
		act = getIntent().getStringExtra("Act");
		getItemInfo();
	}

	/**
	 * Loads only when the passed entity has a non-empty URL, otherwise the WebView stays blank.
	 */
	private void getItemInfo() {
		jdata = (JDataEntity) getIntent().getSerializableExtra("comboJdata");
		if (jdata != null) {
			if (!TextUtil.isNull(jdata.getHtmUrl())) {
				htmUrl = jdata.getHtmUrl();

				// The cache is bypassed so the page is fetched from the network on every open.
				wb_combodetails.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				wb_combodetails.loadUrl(htmUrl);
			}
		}
	}

	@Override
	public void initData() {
		title.setText("我的VIP服务详情");
		title_liv.setVisibility(View.VISIBLE);
		title_liv.setOnClickListener(this);
		title_rtext.setVisibility(View.GONE);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_liv:
				finish();
				break;
		}
	}



	/**
	 * For back presses coming from MyComboAct or ComboOrderListAct, a new instance of that list
	 * screen is started and this page closes. Any other or missing "Act" value, and every other
	 * key, goes to the default key handling only.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (!TextUtil.isNull(act)) {
					if (act.equals("MyComboAct")) {// 从MyComboAct过来的
						Intent intent = new Intent(mAct, MyComboAct.class);
						startActivity(intent);
						finish();
					} else if (act.equals("ComboOrderListAct")) {
						Intent intent = new Intent(mAct, ComboOrderListAct.class);
						startActivity(intent);
						finish();
					}
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
