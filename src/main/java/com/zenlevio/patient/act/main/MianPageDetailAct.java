/*
 * Loads the web page whose address arrives in the "imagePath" extra into a WebView, under a title
 * bar whose back arrow closes the screen.
 */
package com.zenlevio.patient.act.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;

public class MianPageDetailAct extends BaseAct implements View.OnClickListener {

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.wb_pagedital)
    WebView wb_pagedital;

    /**
     * Despite its name, this is the address the WebView loads.
     */
    private String imagePath;

    @Override
    public void initView(Bundle savedInstanceState) {
        // The extra is read and loaded right after injection, since the WebView is null before
        // ViewUtils.inject.
        setContentView(R.layout.act_main_mainpagedetail);
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        imagePath = getIntent().getStringExtra("imagePath");
        // 加载html
        wb_pagedital.loadUrl(imagePath);
    }


    @Override
    public void initData() {
        title.setText("图片详情");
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
}
