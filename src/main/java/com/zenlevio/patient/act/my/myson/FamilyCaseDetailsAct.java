/*
 * Shows one family case. The case passed in the "FamilyCaseJData" extra supplies only its id; the
 * full record is fetched in httpGetDetails and rendered by showInfo and the attachment grid
 * adapter. The latest record, the attachment names (inputList) and the image URLs
 * (projectAttachmentList) are kept in fields. The edit button forwards them to
 * FamilyCaseDetailsEditAct, and tapping a grid cell opens ShowGalleryAct on the URL list at that
 * index. The static Bimp.tempSelectBitmap list is emptied on every server reply and again in
 * onDestroy.
 */
package com.zenlevio.patient.act.my.myson;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.adapter.FamilyCaseAccessoryAdapter;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.entity.data.Attachments;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.photo.util.FileUtils;
import com.zenlevio.patient.photo.util.ImageItem;
import com.zenlevio.patient.photo.util.PublicWay;
import com.zenlevio.patient.photo.util.Res;
import com.zenlevio.patient.ui.Picture.ShowGalleryAct;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ab.AbLogUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 病例详情
 */
public class FamilyCaseDetailsAct extends BaseAct implements View.OnClickListener {

    /**
     * Public static, so it outlives this activity; it is reassigned from the placeholder resource
     * each time initView runs.
     */
    public static Bitmap bimap;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_casedate)
    TextView tv_casedate;
    @ViewInject(R.id.tv_hospital)
    TextView tv_hospital;//医院名称
    @ViewInject(R.id.tv_departments)
    TextView tv_departments;//科室
    @ViewInject(R.id.tv_doctor)
    TextView tv_doctor;//医生
    @ViewInject(R.id.tv_casename)
    TextView tv_casename;//病例名称
    @ViewInject(R.id.tv_physicianorder)
    TextView tv_physicianorder;//医嘱
    @ViewInject(R.id.gv_caseenclosure)
    GridView gv_caseenclosure;
    @ViewInject(R.id.tv_casetext)
    TextView tv_casetext;
    private JDataEntity jData;
    private FamilyCaseAccessoryAdapter familyCaseAccessoryAdapter;
    private String casename;
    private String physicianorder;
    private String caseId;
    private String membersId;
    /**
     * Maps each attachment's index to its name; the same map instance is given to the adapter and
     * to the edit screen, and it is cleared and refilled on each reply.
     */
    private Map<Integer, String> inputList = new HashMap<>();

    private List<Attachments> attachments;
    private ImageItem imageItem;
    private int imagePosition;
    /**
     * onActivityResult refetches the details only when request 0 comes back with result 1 and
     * non-null data.
     */
    private static final int FAMILYCASEEDITORREQUEST = 0;
    public static final int FAMILYCASEEDITORRESULT = 1;
    /**
     * Image URLs in the same order as attachments, so a grid position indexes both lists.
     */
    private List<JDataEntity.Images> projectAttachmentList;
    /**
     * First record of the latest "888" reply; null until one arrives, and in that state the edit
     * screen receives a null extra.
     */
    private JDataEntity jDataEntity;
    @Override
    public void initView(Bundle savedInstanceState) {

        Lg.d("FamilyCaseDetailsAct11", "initView调用了");
        Res.init(this);
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.mipmap.icon_addpic_unfocused);
        PublicWay.num = 9;
        setContentView(R.layout.act_my_myson_familycasedetails);
        ViewUtils.inject(this);

        Intent intent = getIntent();

        // Only the id of the passed case is used; if the extra is missing, caseId stays null and
        // the request goes out without familyHistoryId.
        jData = (JDataEntity) intent.getSerializableExtra("FamilyCaseJData");

        if(jData != null){
            caseId = jData.getId();
            Lg.d("FamilyCaseDetailsAct","jData" + jData.toString());
        }

        membersId = intent.getStringExtra("membersId");
    }

    @Override
    public void initData() {
        // The fetch is asynchronous, so the title setup below runs before any reply is shown.
        httpGetDetails();
        Lg.d("FamilyCaseDetailsAct11", "initData调用了");
        title.setText("病例详情");
        title_rtext.setText("编辑");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.VISIBLE);

        title_rtext.setOnClickListener(this);
        title_liv.setOnClickListener(this);
        gv_caseenclosure.setOnItemClickListener(new AccessoryItemClickListener());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearBitmapList();
    }
    //清理已经点击的，保存好的图片资料
    private void clearBitmapList() {
        if(Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.size() > 0) {
            //得到所有的图片,清除掉
            for(int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                Lg.d("FamilyCaseDetailsAct_onDestroy", Bimp.tempSelectBitmap.get(i).getImagePath()+"ImagePath()");
                imageItem = Bimp.tempSelectBitmap.get(i);
                //清理内存
                if (imageItem != null) {
                    imageItem = null;
                }
            }
            Bimp.tempSelectBitmap.clear();
        }

        System.gc();

    }
    /**
     * Reads the displayed text; when a field shows only the "未填写" hint its text is empty, so an
     * empty string is read.
     */
    public void initInfo() {
        casename = tv_casename.getText().toString().trim();
        physicianorder = tv_physicianorder.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {

        // Refreshing the text before the switch gives the edit screen the values currently shown.
        initInfo();

        switch (v.getId()){
            case R.id.title_liv:
                finish();
                break;
            case R.id.title_rtext:
                Intent intent = new Intent(mAct, FamilyCaseDetailsEditAct.class);
                intent.putExtra("FamilyCaseJData",jDataEntity);
                intent.putExtra("casename",casename);
                intent.putExtra("membersId", membersId);
                intent.putExtra("physicianorder", physicianorder);
                // HashMap implements Serializable, so the cast holds and the map travels as an
                // intent extra.
                intent.putExtra("inputList", (Serializable) inputList);

                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FAMILYCASEEDITORREQUEST:
                switch (resultCode) {
                    case FAMILYCASEEDITORRESULT:
                        if(data != null) {
                            httpGetDetails();
                        }

                        break;
                }
                break;
        }

    }

    private void httpGetDetails() {
        String url = "https://203.0.113.10/DOnline/mobile/patient/family/history/view";
        JSONObject d_params = new JSONObject();

        try {
            // The id is added only when it is non-empty; otherwise the body carries no
            // familyHistoryId.
            if (caseId != null && !TextUtil.isNull(caseId)) {
                d_params.put("familyHistoryId", caseId);
            }

            String content = Submit.postSubmit(user, d_params);

            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Lg.d("FamilyCaseDetailsAct jsonObject", "" + jsonObject);
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    Lg.d("FamilyCaseDetailsAct", "infoCode:" + infoCode);
                    // This clearing runs for every reply, including replies whose code is not
                    // "888".
                    if(Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.size() > 0) {
                        //得到所有的图片,清除掉
                        for(int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                            Lg.d("FamilyCaseDetailsAct_onDestroy", Bimp.tempSelectBitmap.get(i).getImagePath()+"ImagePath()");
                            imageItem = Bimp.tempSelectBitmap.get(i);
                            //清理内存
                            if (imageItem != null) {
                                imageItem = null;
                            }
                        }
                        Bimp.tempSelectBitmap.clear();
                    }
                    // The previous attachment list and name map are emptied before the new reply
                    // is read.
                    if(attachments != null && attachments.size() > 0){
                        attachments.clear();
                    }

                    if(inputList != null && inputList.size()>0){
                        inputList.clear();
                    }


                    Lg.d(className + "httpGetDitails_content++", "" + infoCode);
                    Lg.d(className + "httpGetDitails_jsonObject++", "" + jsonObject);

                    // Only "888" updates the views; any other code leaves the displayed fields as
                    // they were.
                    switch (infoCode) {
                        case "888":
                            List<JDataEntity> jData = jEntity.getJData();
                            if(jData != null && jData.size()>0) {
                                tv_casetext.setVisibility(View.GONE);

                                // Only the first record of the reply is shown, even when more are
                                // returned.
                                jDataEntity = jData.get(0);
                                showInfo(jDataEntity);
                                Lg.d("FamilyCaseDetailsAct", "httpGetDitails_jDataEntity:" + jDataEntity.toString());

                                // An empty value sets a hint rather than text, so initInfo later
                                // reads an empty string for it.
                                if (!TextUtil.isNull(jDataEntity.getComplainedIllness())) {
                                    Lg.d("FamilyCaseDetailsAct httpGetDitails_病例名称: ", ""+jDataEntity.getComplainedIllness());
                                    tv_casename.setText(jDataEntity.getComplainedIllness());
                                }else{
                                    tv_casename.setHint("未填写");
                                }

                                if (!TextUtil.isNull(jDataEntity.getPathogenesis())) {

                                    tv_physicianorder.setText(jDataEntity.getPathogenesis());
                                }else{
                                    tv_physicianorder.setHint("未填写");
                                }

                                attachments = jDataEntity.getAttachments();

                                // A fresh list is built per reply, so URLs from an earlier reply
                                // never remain.
                                projectAttachmentList = new ArrayList<>();

                                if(attachments != null && attachments.size()>0) {

                                    for(int i = 0; i< attachments.size(); i++) {

                                        Attachments attachment = attachments.get(i);

                                        String imgUrl = attachment.getImg();
                                        // Images is an inner class and needs an enclosing
                                        // JDataEntity instance, so a throwaway one is created;
                                        // this local hides the jDataEntity field.
                                        JDataEntity jDataEntity = new JDataEntity();
                                        JDataEntity.Images images = jDataEntity.new Images();
                                        images.setImgUrl(imgUrl);
                                        projectAttachmentList.add( images);
                                        Lg.d("FamilyCaseDetailsAct", "httpGetDitails_projectAttachmentList:"+projectAttachmentList.get(i).getImgUrl());
                                        // The key i equals the grid position, which ties each name
                                        // to its image.
                                        inputList.put(i,attachment.getName());
                                        // A failure for one image is caught here, so the loop
                                        // still processes the remaining attachments.
                                        try {
                                            FileUtils.getImageURI(mAct,imgUrl);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Lg.d("FamilyCaseDetailsAct", "httpGetDitails_附件名称:第" + i + "个"+attachment.getName());
                                        Lg.d("FamilyCaseDetailsAct", "httpGetDitails_图片:第" + i + "个" +attachment.getImg());
                                    }

                                    // After the first reply the existing adapter is refilled
                                    // through replaceAll instead of being created again.
                                    if(familyCaseAccessoryAdapter != null ) {
                                        familyCaseAccessoryAdapter.replaceAll(attachments, inputList);
                                    } else{
                                        familyCaseAccessoryAdapter = new FamilyCaseAccessoryAdapter(mAct, attachments, inputList,FamilyCaseDetailsAct.this);

                                        gv_caseenclosure.setAdapter(familyCaseAccessoryAdapter);
                                    }

                                } else {
                                    // With no attachments the placeholder text is shown, and the
                                    // grid adapter is not touched in this branch.
                                    tv_casetext.setVisibility(View.VISIBLE);
                                }
                            }

                            break;

                    }

                }
            }, new Response.ErrorListener() {
                // Network errors are ignored; the screen keeps whatever it already shows.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
            RequestManager.getRequestQueue().add(jsonObjectPostRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Age is shown only when present and not equal to "250", otherwise it is blanked. Sex "0"
     * shows 女 and any other value shows 男. If getSex() returns null the call throws, the catch
     * logs it, and the name, date, department, doctor and hospital fields stay as they were.
     */
    private void showInfo(JDataEntity jData) {

        try {
            if (jData != null) {
                if (!TextUtil.isNull(jData.getAge()) && !jData.getAge().equals("250")) {

                    tv_age.setText(jData.getAge());
                } else {

                    tv_age.setText("");
                }

                if (jData.getSex().equals("0")) {

                    tv_sex.setText("女");
                } else {

                    tv_sex.setText("男");
                }
                tv_name.setText(jData.getPatientName());
                tv_casedate.setText(jData.getVisitingTime());

                tv_departments.setText(jData.getDepar());
                tv_doctor.setText(jData.getDoctor());
                tv_hospital.setText(jData.getHospital());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 附件查看原图
     */
    private class AccessoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Lg.d("FamilyCaseDetailsAct_AccessoryItemClickListener", "111111111111111111");
            click(position);
        }
    }

    /**
     * Does nothing until a reply has filled projectAttachmentList with at least one URL.
     */
    public void click(int position){


        if(projectAttachmentList != null && projectAttachmentList.size()>0){

            JDataEntity.Images images = projectAttachmentList.get(position);
            showImageView(images.getImgUrl(), position);

        }
    }
    /**
     * 打开大图查看，页码从1开始
     * @param imageUrl
     * @param position
     */

    private void showImageView(String imageUrl, int position ){
        AbLogUtil.i("imagesPath+++", imageUrl);

        Intent intent = new Intent(mAct, ShowGalleryAct.class);
        intent.putExtra("uri", imageUrl);
        intent.putExtra("position", position+1);
        intent.putExtra("data", (Serializable) projectAttachmentList);
        startActivity(intent);

    }


}
