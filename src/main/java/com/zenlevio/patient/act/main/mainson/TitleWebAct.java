/*
 * Opens the web page whose address arrives in the "htmUrl" extra in a WebView under a fixed title,
 * with a back icon that closes the screen. initView reads the extra, and initData loads it only
 * when TextUtil.isNull reports it non-empty, so a missing extra leaves the WebView blank.
 */
package com.zenlevio.patient.act.main.mainson;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.utils.TextUtil;

/**
 * 标题详情网页界面
 */
public class TitleWebAct extends BaseAct implements View.OnClickListener{
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.wb_details)
    WebView wb_details;

    private String htmUrl;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_main_mainson_titledetails);
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

         // Read during initView so that initData can load it; the field stays null when the extra
         // is absent.
         htmUrl=getIntent().getStringExtra("htmUrl");
    }

    @Override
    public void initData() {
        if(!TextUtil.isNull(htmUrl)){
            wb_details.loadUrl(htmUrl);
        }
        title.setText("标题详情");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.GONE);
        title_liv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_liv:
                finish();
                break;
        }

    }
}
