/*
 * Shows a static customer-service screen titled 一键客服 ("one-tap customer service"). The only click
 * target it registers is the back icon, which closes the screen.
 */
package com.zenlevio.patient.act.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;

public class CustomerAct extends BaseAct implements View.OnClickListener{

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_customeract);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	@Override
	public void initData() {
		title.setText("一键客服");
		title_liv.setVisibility(View.VISIBLE);
		title_liv.setOnClickListener(this);
		
		title_rtext.setVisibility(View.GONE);
		
	}
	
	@Override
	public void onClick(View v) {
		// Only title_liv registers this listener, so every click finishes the activity without
		// checking the view id.
		finish();
	}
}
