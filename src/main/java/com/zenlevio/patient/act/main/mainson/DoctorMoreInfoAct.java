/*
 * Shows a doctor's extended profile: professional field, years in practice, education, work
 * experience, introduction, head image, level, name, hospital, department, licence image and a
 * read-only star rating. initView inflates the layout, injects the annotated views with xUtils,
 * reads up to three JDataEntity extras from the launching Intent and calls setDoctorMoreInfo to
 * fill the views. Only the first non-null extra is displayed, checked in the order online experts,
 * face-to-face, phone. A present certificate URL also becomes a one-item image list that
 * showImageView hands to ShowGalleryAct. The back icon in the title bar closes the screen.
 */
package com.zenlevio.patient.act.main.mainson;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.ui.Picture.ShowGalleryAct;
import com.zenlevio.patient.utils.ConvertUtils;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.ab.AbLogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//医生团队详情
public class DoctorMoreInfoAct extends BaseAct implements View.OnClickListener {
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.tv_professionalField)
    TextView tv_professionalField;//专业领域
    @ViewInject(R.id.tv_workTime)
    TextView tv_workTime;//从业时间
    @ViewInject(R.id.tv_educationBackground)
    TextView tv_educationBackground;//教育背景
    @ViewInject(R.id.tv_workExperience)
    TextView tv_workExperience;//工作经验
    @ViewInject(R.id.tv_introductionMemo)
    TextView tv_introductionMemo;//个人简介

    @ViewInject(R.id.ll_head)
    LinearLayout ll_head;//加载头像
    @ViewInject(R.id.iv_head)
    SimpleDraweeView iv_head;//头像
    @ViewInject(R.id.tv_doctorLevel)
    TextView tv_doctorLevel;//医生级别
    @ViewInject(R.id.tv_doctorname)
    TextView tv_doctorname;//医生姓名
    @ViewInject(R.id.tv_hospital)
    TextView tv_hospital;//医院
    @ViewInject(R.id.tv_departments)
    TextView tv_departments;//科室
    /**
     * Loads the certificate URL when one is present; otherwise it gets a default licence drawable
     * as its background.
     */
    @ViewInject(R.id.iv_license)
    SimpleDraweeView iv_license;//执照
    @ViewInject(R.id.tv_licence)
    TextView tv_licence;
    @ViewInject(R.id.ll_login)
            RelativeLayout ll_login;
    /**
     * Always given a maximum of 5 and made indicator-only, so the user can see the score but not
     * change it.
     */
    @ViewInject(R.id.rb_doctorevaluation)
    RatingBar rb_doctorevaluation;//评价
    @ViewInject(R.id.tv_identification)
    TextView tv_identification;//认证
    @ViewInject(R.id.ll_doctorinfo)
    LinearLayout ll_doctorinfo;//团队信息

    private Bitmap bitmap;
    /**
     * Each of the three JDataEntity fields holds one Intent extra and may be null;
     * setDoctorMoreInfo displays at most one of them.
     */
    private JDataEntity expertsOnlineJdata;
    private byte[] bytesFront;
    /**
     * Built in setDoctorMoreInfo only when a certificate URL is present, and then holds exactly
     * that one image; otherwise it stays null, and showImageView passes it on as is.
     */
    private List<JDataEntity.Images> projectAttachmentList;//照片集合
    private JDataEntity phoneOnlineJdata;//电话在线咨询的
    private JDataEntity expertsFacetofaceJdata;//医生面对面咨询

    @Override
    public void initView(Bundle savedInstanceState) {
        // The layout must be set before ViewUtils.inject, because injection looks the ids up in
        // the inflated view tree.
        setContentView(R.layout.act_mian_mainson_doctormoreinfo);
        ViewUtils.inject(this);
        // Sets the slide-up animation pair for the transition into this screen.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        // A key that the caller did not put yields null, which setDoctorMoreInfo treats as "this
        // source is absent".
        expertsOnlineJdata = (JDataEntity) getIntent().getSerializableExtra(
                "expertsOnlineJdata");
        expertsFacetofaceJdata = (JDataEntity) getIntent().getSerializableExtra(
                "expertsFacetofaceJdata");//面对面
        phoneOnlineJdata = (JDataEntity) getIntent().getSerializableExtra(
                "phoneOnlineJdata");//电话
        // Runs only after injection and after all three extras are read, since it dereferences
        // both.
        setDoctorMoreInfo();
    }

    @Override
    public void initData() {
        // Title bar setup: the fixed heading text, a visible back icon, the right-hand text
        // hidden, and the back icon routed to onClick.
        title.setText("更多介绍");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.GONE);
        title_liv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so any other id falls through to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.title_liv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 显示团队信息
     */
    private void setDoctorMoreInfo() {
        // An if/else-if chain, so the first non-null source wins; for example, with both the
        // online and phone extras present only the online data is shown. With none present, the
        // views keep their layout defaults.
        if (expertsOnlineJdata != null) {

            tv_professionalField.setText(expertsOnlineJdata.getProfessionalField());//专业领域
            tv_workTime.setText(expertsOnlineJdata.getWorkTime());//从业时间
            tv_educationBackground.setText(expertsOnlineJdata.getEducationBackground());//教育背景
            tv_workExperience.setText(expertsOnlineJdata.getWorkExperience());//工作经验
            tv_introductionMemo.setText(expertsOnlineJdata.getIntroductionMemo());

            // A head URL that either check reports as blank or null gets the local icon_land
            // placeholder; any other value is parsed into a Uri for the SimpleDraweeView to load.
            String headImgUrl = expertsOnlineJdata.getHeadImgUrl();
            if (ToolValidation.isBlankString(headImgUrl) || headImgUrl == null) {
                iv_head.setImageResource(R.mipmap.icon_land);
            } else {
                iv_head.setImageURI(Uri.parse(headImgUrl));
            }

            tv_doctorLevel.setText(expertsOnlineJdata.getDoctorLevel());//医生级别
            tv_doctorname.setText(expertsOnlineJdata.getDoctorName());//医生姓名
            tv_hospital.setText(expertsOnlineJdata.getHospitalName());//所在医院
            tv_departments.setText(expertsOnlineJdata.getDeparName());//所在科室
            //显示行医执照

            if (!TextUtil.isNull(expertsOnlineJdata.getCertificateUrl()) && expertsOnlineJdata.getCertificateUrl() != null) {
                // Reached only when the certificate URL passes both the TextUtil.isNull and !=
                // null checks; the URL is logged under the class name, then shown in iv_license.
                Lg.d(className + "getCertificateUrl 3333++++", expertsOnlineJdata.getCertificateUrl() + "");
                iv_license.setImageURI(Uri.parse(expertsOnlineJdata.getCertificateUrl()));
                // Images is an inner class that needs an enclosing JDataEntity instance, so a
                // throwaway entity exists only to construct it through entity.new Images().
                final JDataEntity entity = new JDataEntity();
                JDataEntity.Images certificate = entity.new Images();
                certificate.setImgUrl(expertsOnlineJdata.getCertificateUrl());
                // The list is replaced, not appended to, so it never holds more than the single
                // certificate image.
                projectAttachmentList = new ArrayList<JDataEntity.Images>();
                projectAttachmentList.add(certificate);
            } else {
                // This uses setBackgroundResource rather than setImageResource, so the default
                // licence picture is drawn behind the image content, and projectAttachmentList is
                // left untouched.
                iv_license.setBackgroundResource(R.mipmap.introduce_licensedefault);
            }

            // An empty evaluation shows 0 stars. A value of "4.5" is parsed to 4.5f and passed to
            // setRating, showing four and a half stars.
            String evaluation = expertsOnlineJdata.getEvaluation();
            if (TextUtil.isNull(evaluation) || evaluation == null) {
                rb_doctorevaluation.setMax(5);
                rb_doctorevaluation.setRating(0);
                rb_doctorevaluation.setIsIndicator(true);
            } else {
                rb_doctorevaluation.setMax(5);
                // The evaluation is a number string such as "4" or a mean such as "4.5";
                // Float.parseFloat still throws NumberFormatException on text.
                rb_doctorevaluation.setRating(Float.parseFloat(evaluation));
                rb_doctorevaluation.setIsIndicator(true);
            }

        } else if (expertsFacetofaceJdata != null) {

            // The face-to-face branch repeats the online branch step for step, only reading
            // expertsFacetofaceJdata; a change to one branch has to be made in all three to keep
            // them consistent.
            tv_professionalField.setText(expertsFacetofaceJdata.getProfessionalField());
            tv_workTime.setText(expertsFacetofaceJdata.getWorkTime());
            tv_educationBackground.setText(expertsFacetofaceJdata.getEducationBackground());
            tv_workExperience.setText(expertsFacetofaceJdata.getWorkExperience());
            tv_introductionMemo.setText(expertsFacetofaceJdata.getIntroductionMemo());

            if (!ToolValidation.isBlankString(expertsFacetofaceJdata.getHeadImgUrl()) && expertsFacetofaceJdata.getHeadImgUrl() != null) {
                iv_head.setImageURI(Uri.parse(expertsFacetofaceJdata.getHeadImgUrl()));
            } else {
                iv_head.setImageResource(R.mipmap.icon_land);
            }

            tv_doctorLevel.setText(expertsFacetofaceJdata.getDoctorLevel());
            tv_doctorname.setText(expertsFacetofaceJdata.getDoctorName());
            tv_hospital.setText(expertsFacetofaceJdata.getHospitalName());
            tv_departments.setText(expertsFacetofaceJdata.getDeparName());

            if (!TextUtil.isNull(expertsFacetofaceJdata.getCertificateUrl()) && expertsFacetofaceJdata.getCertificateUrl() != null) {
                Lg.d(className + "getCertificateUrl 3333++++", expertsFacetofaceJdata.getCertificateUrl() + "");
                iv_license.setImageURI(Uri.parse(expertsFacetofaceJdata.getCertificateUrl()));
                final JDataEntity entity = new JDataEntity();
                JDataEntity.Images certificate = entity.new Images();
                certificate.setImgUrl(expertsFacetofaceJdata.getCertificateUrl());
                projectAttachmentList = new ArrayList<JDataEntity.Images>();
                projectAttachmentList.add(certificate);
            } else {
                iv_license.setBackgroundResource(R.mipmap.introduce_licensedefault);
            }

            String evaluation = expertsFacetofaceJdata.getEvaluation();
            if (TextUtil.isNull(evaluation) || evaluation == null) {
                rb_doctorevaluation.setMax(5);
                rb_doctorevaluation.setRating(0);
                rb_doctorevaluation.setIsIndicator(true);
            } else {
                rb_doctorevaluation.setMax(5);
                rb_doctorevaluation.setRating(Float.parseFloat(evaluation));
                rb_doctorevaluation.setIsIndicator(true);
            }
        } else if (phoneOnlineJdata != null) {

            // The phone-consultation branch follows the same field order, placeholder rules,
            // certificate list and rating handling as the two branches above.
            tv_professionalField.setText(phoneOnlineJdata.getProfessionalField());
            tv_workTime.setText(phoneOnlineJdata.getWorkTime());
            tv_educationBackground.setText(phoneOnlineJdata.getEducationBackground());
            tv_workExperience.setText(phoneOnlineJdata.getWorkExperience());
            tv_introductionMemo.setText(phoneOnlineJdata.getIntroductionMemo());

            if (!ToolValidation.isBlankString(phoneOnlineJdata.getHeadImgUrl()) && phoneOnlineJdata.getHeadImgUrl() != null) {
                iv_head.setImageURI(Uri.parse(phoneOnlineJdata.getHeadImgUrl()));
            } else {
                iv_head.setImageResource(R.mipmap.icon_land);
            }

            tv_doctorLevel.setText(phoneOnlineJdata.getDoctorLevel());
            tv_doctorname.setText(phoneOnlineJdata.getDoctorName());
            tv_hospital.setText(phoneOnlineJdata.getHospitalName());
            tv_departments.setText(phoneOnlineJdata.getDeparName());

            if (!TextUtil.isNull(phoneOnlineJdata.getCertificateUrl()) && phoneOnlineJdata.getCertificateUrl() != null) {
                Lg.d(className + "getCertificateUrl 3333++++", phoneOnlineJdata.getCertificateUrl() + "");
                iv_license.setImageURI(Uri.parse(phoneOnlineJdata.getCertificateUrl()));
                final JDataEntity entity = new JDataEntity();
                JDataEntity.Images certificate = entity.new Images();
                certificate.setImgUrl(phoneOnlineJdata.getCertificateUrl());
                projectAttachmentList = new ArrayList<JDataEntity.Images>();
                projectAttachmentList.add(certificate);
            } else {
                iv_license.setBackgroundResource(R.mipmap.introduce_licensedefault);
            }

            String evaluation = phoneOnlineJdata.getEvaluation();
            if (TextUtil.isNull(evaluation) || evaluation == null) {
                rb_doctorevaluation.setMax(5);
                rb_doctorevaluation.setRating(0);
                rb_doctorevaluation.setIsIndicator(true);
            } else {
                rb_doctorevaluation.setMax(5);
                rb_doctorevaluation.setRating(Float.parseFloat(evaluation));
                rb_doctorevaluation.setIsIndicator(true);
            }
        }
    }

    /**
     * 显示图片查看器
     */
    private void showImageView(String imagesPath, int currentPosition) {
        // Logs the path, then starts ShowGalleryAct with the uri, a position and the attachment
        // list. The position is shifted by one, so currentPosition 0 arrives as 1. The list goes
        // in as a Serializable extra and is null when no certificate URL was present.
        AbLogUtil.i("imagesPath+++", imagesPath);
        Intent intent = new Intent(mAct, ShowGalleryAct.class);
        intent.putExtra("uri", imagesPath);
        intent.putExtra("position", currentPosition + 1);
        intent.putExtra("data", (Serializable) projectAttachmentList);
        startActivity(intent);
    }

    /**
     * 字符转bitmap
     */
    private Bitmap StringToBitmap(String image) {
        // Base64-decodes the string with the DEFAULT flags and hands the bytes to
        // ConvertUtils.Bytes2Bitmap. Base64.decode throws IllegalArgumentException on malformed
        // input, and that exception is not caught here.
        Bitmap b = null;
        byte[] key = Base64.decode(image, Base64.DEFAULT);
        b = ConvertUtils.Bytes2Bitmap(key);
        return b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate runs first, then ButterKnife.inject binds this activity; this
        // binding is separate from the xUtils injection done in initView.
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
    }

}
