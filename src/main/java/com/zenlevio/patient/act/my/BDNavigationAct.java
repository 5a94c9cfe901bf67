/*
 * Shows a screen with a title bar and one row. Tapping the row sends the Baidu web address to
 * whatever app handles ACTION_VIEW for it. The back icon closes the screen.
 */
package com.zenlevio.patient.act.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;

/**
 * 百度导航 
 */

public class BDNavigationAct extends BaseAct implements View.OnClickListener{

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	
	@ViewInject(R.id.rl_openbaidu)
	RelativeLayout rl_openbaidu;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_bdnavigationact);
		// Injection has to come after setContentView, so that each @ViewInject field finds its
		// view in the inflated layout. Before this call the fields are null.
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	@Override
	public void initData() {
		title.setText("百度导航");
		title_liv.setVisibility(View.VISIBLE);
		title_liv.setOnClickListener(this);
		rl_openbaidu.setOnClickListener(this);
		
		title_rtext.setVisibility(View.GONE);
		
	}
	
	@Override
	public void onClick(View v) {
		// The back icon and the rl_openbaidu row both register this activity as their listener, so
		// the view id picks the action.
		switch (v.getId()) {
		case R.id.title_liv:
			finish();
			break;
		case R.id.rl_openbaidu:
			// This is an implicit intent with no target class. If no installed app can handle the
			// http URI, startActivity throws ActivityNotFoundException, and nothing here catches
			// it.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://www.baidu.com");
			intent.setData(content_url);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
	
	

}
