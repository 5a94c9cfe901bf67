/*
 * Runs a two-step province-then-city picker in one ListView, with the province field as the mode:
 * null shows provinces, and non-null shows that province's cities. The province array is parsed
 * once. The city array is rescanned on each province pick, keeping rows whose first field equals
 * the province code. Back from the city list returns to provinces instead of closing.
 */
package com.zenlevio.patient.act.my.myson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择: 先选省, 再选市. 选定后 setResult(400) 带回 proviceName, proviceCode, cityName, cityCode.
 * 省市数据: res/values/ui_a.xml 的 ui_a_provinces ("省代码,省名") 与 ui_a_cities ("省代码,市代码,市名").
 */
public class AddAdressSelectAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	@ViewInject(R.id.lv_adressselect)
	ListView lv_adressselect;

	public static final int ADRESSRESULT = 400;
	private final List<String[]> provinces = new ArrayList<>();// {代码, 名称}
	private final List<String[]> cities = new ArrayList<>();// 当前省的 {代码, 名称}
	private String[] province;// 已选的省, null 表示在选省

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_myson_addadressselect);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		for (String item : getResources().getStringArray(R.array.ui_a_provinces)) {
			// Each entry splits into {code, name}, used as indices 0 and 1 everywhere below.
			provinces.add(item.split(","));
		}
		lv_adressselect.setOnItemClickListener(this);
		showProvinces();
	}

	@Override
	public void initData() {
		title_liv.setVisibility(View.VISIBLE);
		title_rtext.setVisibility(View.GONE);
		title_liv.setOnClickListener(this);
	}

	private void showProvinces() {
		province = null;
		title.setText("选择省份");
		lv_adressselect.setAdapter(names(provinces));
	}

	private void showCities(String[] selected) {
		province = selected;
		cities.clear();
		for (String item : getResources().getStringArray(R.array.ui_a_cities)) {
			String[] c = item.split(",");
			// For example, with province {"p1", "A"} selected, an entry "p1,c1,B" is kept as
			// {"c1", "B"}, while "p2,c2,C" is skipped.
			if (c[0].equals(selected[0])) {
				cities.add(new String[]{c[1], c[2]});
			}
		}
		title.setText(selected[1]);
		lv_adressselect.setAdapter(names(cities));
	}

	/**
	 * Rows keep list order, so the clicked position in onItemClick indexes the same entry in
	 * provinces or cities.
	 */
	private ArrayAdapter<String> names(List<String[]> list) {
		List<String> names = new ArrayList<>();
		for (String[] item : list) {
			names.add(item[1]);
		}
		return new ArrayAdapter<>(mAct, android.R.layout.simple_list_item_1, names);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The first tap only picks a province; no result is returned yet.
		if (province == null) {
			showCities(provinces.get(position));
			return;
		}
		String[] city = cities.get(position);
		Intent intent = new Intent();
		intent.putExtra("proviceName", province[1]);
		intent.putExtra("proviceCode", province[0]);
		intent.putExtra("cityName", city[1]);
		intent.putExtra("cityCode", city[0]);
		// Result code 400 carries both names and codes; the province pair comes from the stored
		// selection.
		setResult(ADRESSRESULT, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_liv) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// 选市时返回到选省
		if (province != null) {
			showProvinces();
		} else {
			super.onBackPressed();
		}
	}
}
