/*
 * Shows one family member's medical case for editing, with fixed patient details on top, two
 * editable text fields, and a grid of attached pictures that each carry a caption. The opening
 * Intent supplies the case data, the current texts, the member id and the captions keyed by
 * picture position. Pictures live in the shared static list Bimp.tempSelectBitmap, which the
 * GridAdapter and the camera/gallery result path both change. When the page is left, a snapshot of
 * that list is taken, so that captions can follow their pictures if some are removed meanwhile. On
 * submit, the pictures are encoded and posted with the texts as one JSON request.
 */
package com.zenlevio.patient.act.my.myson;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.adapter.GridAdapter;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.photo.util.FileUtils;
import com.zenlevio.patient.photo.util.ImageItem;
import com.zenlevio.patient.photo.util.PublicWay;
import com.zenlevio.patient.photo.util.Res;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ToolImage;
import com.zenlevio.patient.utils.ab.AbStrUtil;
import com.zenlevio.patient.utils.dialog.PortraitDialog;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 病例详情
 */
public class FamilyCaseDetailsEditAct extends BaseAct implements
        View.OnClickListener {
    private GridAdapter adapter; // 照片墙适配器
    @ViewInject(R.id.gv_caseenclosure)
    GridView gv_caseenclosure;// 病例附件GridView


    @ViewInject(R.id.et_casename)
    EditText et_casename;
    @ViewInject(R.id.et_physicianorder)
    EditText et_physicianorder;




    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_doctor)
    TextView tv_doctor;
    @ViewInject(R.id.tv_hospital)
    TextView tv_hospital;
    @ViewInject(R.id.tv_departments)
    TextView tv_departments;
    @ViewInject(R.id.tv_casedate)
    TextView tv_casedate;
    @ViewInject(R.id.tv_casetext)
    TextView tv_casetext;

    private JDataEntity jData;
    private String casename;
    private String physicianorder;
    private String membersId;

    /**
     * Captions keyed by picture position in the grid, passed in by the caller and shared with the
     * GridAdapter, which reads them back through getInput() at submit time.
     */
    private Map<Integer, String> inputList;
    private List<ImageItem> shownItems; // the pictures as they stood when this page was left

    /**
     * Holds the most recent 80x80 thumbnail decoded from a picked or captured picture.
     */
    private Bitmap headBitmapPhoto;

    private PopupWindow pop = null;
    private List<byte[]> listByte = new ArrayList<>();
    private List<JDataEntity.Images> projectAttachmentList = new ArrayList<>();
    private List<Bitmap> imageList = new ArrayList<>();
    private static Bitmap bimap;

    /**
     * Reads everything from the Intent before calling showInfo, because showInfo writes into the
     * injected views and the fields read here.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        Lg.d("FamilyCaseDetailsAct11","initView调用了");
        // Stored in a static field, so the decoded placeholder icon is shared by every instance of
        // this page.
        bimap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_addpic_unfocused);
        // Caps the grid at nine pictures; onActivityResult drops any further picture without
        // notice.
        PublicWay.num = 9;
        Res.init(this);
        setContentView(R.layout.act_my_myson_familycasedetails_editor);
        ViewUtils.inject(this);

        Intent intent = getIntent();
        jData = (JDataEntity) intent.getSerializableExtra("FamilyCaseJData");
        casename = intent.getStringExtra("casename");
        physicianorder = intent.getStringExtra("physicianorder");
        membersId = intent.getStringExtra("membersId");
        inputList = (Map<Integer, String>) intent.getSerializableExtra("inputList");
        showInfo(jData);
    }

    /**
     * Builds the grid adapter over the caption map, after first re-aligning captions when a
     * snapshot from onPause exists.
     */
    @Override
    public void initData() {
        title.setText("病例编辑");
        title_rtext.setText("提交");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.VISIBLE);
        title_rtext.setOnClickListener(this);
        title_liv.setOnClickListener(this);
        if (inputList != null && inputList.size() > 0) {
            Lg.d("FamilyCaseDetailsEditAct_inputList", "" + inputList);
        }
        if (shownItems != null) { // the preview may have removed pictures: each caption moves with its picture
            Map<Integer, String> captions = new HashMap<>();
            // Each current picture is looked up in the snapshot, and the caption at its old index
            // moves to its new index. For example, snapshot [A,B,C] with captions {0:a,1:b,2:c},
            // after B is removed the list is [A,C] and the captions become {0:a,1:c}. A picture
            // not in the snapshot gets index -1 and so has no caption.
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                String caption = inputList.get(shownItems.indexOf(Bimp.tempSelectBitmap.get(i)));
                if (caption != null) {
                    captions.put(i, caption);
                }
            }
            // The map is refilled in place rather than replaced, so any holder of the same map
            // object sees the re-aligned captions.
            inputList.clear();
            inputList.putAll(captions);
        }
        adapter = new GridAdapter(this, inputList);
        gv_caseenclosure.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Copies the list rather than keeping a reference, because Bimp.tempSelectBitmap is
        // changed in place elsewhere.
        shownItems = new ArrayList<>(Bimp.tempSelectBitmap);
    }



    @Override
    public void onClick(View v) {
        // Runs on every click, so the submitted texts are always the ones in the fields at that
        // moment.
        initInfo();
        switch (v.getId()) {
            case R.id.title_liv:
                // The picture list is static and outlives this page, so it is emptied on back to
                // keep the next edit from starting with these pictures.
                Bimp.tempSelectBitmap.clear();
                finish();
                break;
            case R.id.title_rtext:
                // The byte list is replaced by the result of FileUtils.imageUrlToBase64, and each
                // entry becomes one attachment in httpEditCase.
                listByte = FileUtils.imageUrlToBase64(listByte);
                httpEditCase(listByte);
                break;
        }
    }

    public void initInfo() {
        casename = et_casename.getText().toString().trim();
        physicianorder = et_physicianorder.getText().toString().trim();
    }

    private void showInfo(JDataEntity jData) {
        if (jData != null) {
            // An empty age, or the value "250", shows as a blank field.
            if (!TextUtil.isNull(jData.getAge()) && !jData.getAge().equals("250")) {
                tv_age.setText(jData.getAge());
            } else {
                tv_age.setText("");
            }
            // Only "0" shows female; any other value shows male.
            if (this.jData.getSex().equals("0")) {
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
        if (TextUtil.isNull("casename")) {
        } else {
            et_casename.setText(casename);
        }

        if (TextUtil.isNull("physicianorder")) {
        } else {
            et_physicianorder.setText(physicianorder);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {
            Log.e("tt", "ActivityResult resultCode error");
            switch (requestCode) {
                case PortraitDialog.PHOTO_PICKED_WITH_DATA: // 相册
                case PortraitDialog.CAMERA_WITH_DATA:
                    // Gallery results resolve a path from the returned URI, while camera results
                    // use the photo URI that the adapter's dialog kept when it launched the
                    // camera.
                    String path = requestCode == PortraitDialog.PHOTO_PICKED_WITH_DATA ? adapter.portraitDialog.getPath(data.getData()) : adapter.portraitDialog.getPhotoUri();
                    Lg.d("相机获取图片 path ", "" + path);
                    if (!AbStrUtil.isEmpty(path)) {
                        // With nine pictures already present, a new one is not added, though its
                        // path has been logged.
                        if (Bimp.tempSelectBitmap.size() < PublicWay.num) {
                            headBitmapPhoto = ToolImage.decodeThumbBitmapForFile(path, 80, 80); //压缩图片
                            // The thumbnail is passed to FileUtils.saveBitmap with the picture's
                            // own path, and the grid then lists that same path.
                            FileUtils.saveBitmap(headBitmapPhoto, path);

                            // 显示新图片
                            ImageItem imageItem = new ImageItem();
                            imageItem.setImagePath(path);
                            Bimp.tempSelectBitmap.add(imageItem);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 家族病例编辑
     */
    private void httpEditCase(List<byte[]> listByte) {
        String url = "https://203.0.113.10/DOnline/mobile/patient/family/history/edit";// 编辑
        JSONObject d_params = new JSONObject();
        try {
            if (jData != null) {
                d_params.put("id", jData.getId());
            }
            if (!TextUtil.isNull(membersId)) {
                d_params.put("membersId", membersId);
            } else {
                d_params.put("membersId", "");
            }

            if (!TextUtil.isNull(casename)) {
                d_params.put("complainedIllness", casename);
            } else {
                d_params.put("complainedIllness", "");
            }

            if (!TextUtil.isNull(physicianorder)) {
                d_params.put("pathogenesis", physicianorder);
            } else {
                d_params.put("pathogenesis", "");
            }


            JSONArray attachments = new JSONArray(); //附件集合
            if (listByte != null && listByte.size() > 0) {
                for (int i = 0; i < listByte.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    // Each attachment pairs its encoded bytes with the caption at the same index.
                    // Because org.json drops a key whose value is null, a picture without a
                    // caption is sent without a name.
                    jsonObject.put("img", new String(listByte.get(i)));
                    // Every attachment is labelled png whatever the source format.
                    jsonObject.put("suffix", "png");
                    jsonObject.put("name", adapter.getInput().get(i));
                    Lg.d(className + "httpEditCase_name++", "" + adapter.getInput().get(i));
                    attachments.put(jsonObject);
                }
            }
            d_params.put("attachments", attachments);

            // Submit.postSubmit wraps the user and the parameters into the final request body
            // string.
            String content = Submit.postSubmit(user, d_params);
            Lg.d(className + "httpEditCase_content++", "" + content);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    Lg.d(className + "httpEditCase_infoCode++", "" + infoCode);
                    Lg.d(className + "httpEditCase_jsonObject++", "" + jsonObject);
                    // Any other code leaves the page open with no message.
                    if (infoCode.equals("888")) {// 编辑成功
                        ToastUtils.showToast(mAct, "病例编辑成功");
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtils.showToast(mAct, "服务器连接异常");
                }
            });
            // Allows 20 seconds per attempt, with Volley's default retry count and backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
