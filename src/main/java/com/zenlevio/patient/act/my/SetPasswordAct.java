/*
 * Final step of setting a new password: the user types it twice and the two entries are checked
 * before submitting. A valid submit passes the new password, the phone and verify extras from the
 * launching intent to initMyCommit, then closes the screen. Both fields share a TextWatcher that
 * keeps the trimmed strings current, and mhandler shows a success message and opens LoginAct when
 * it receives message 0.
 */
package com.zenlevio.patient.act.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.sys.ToastUtils;

public class SetPasswordAct extends BaseAct implements
    View.OnClickListener {
  @ViewInject(R.id.title)
  TextView title;
  @ViewInject(R.id.title_liv)
  ImageView title_liv;
  @ViewInject(R.id.title_rtext)
  TextView title_rtext;
  @ViewInject(R.id.bt_submit)
  Button bt_submit;
  @ViewInject(R.id.et_password)
  EditText et_password;                     //用于输入新密码
  @ViewInject(R.id.et_repassword)
  EditText et_repassword;            //用于确认新密码
  //再次输入的密码
  private String repassword;
  //输入密码
  private String password;

  @Override
  public void initView(Bundle savedInstanceState) {
    setContentView(R.layout.act_my_forgetpass_set);
    ViewUtils.inject(this);
    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

  }

  @Override
  public void initData() {
    title_liv.setOnClickListener(this);
    title.setText("设置密码");
    bt_submit.setOnClickListener(this);
    et_password.addTextChangedListener(new EditChangedListener());
    et_repassword.addTextChangedListener(new EditChangedListener());

  }

  @Override
  public void onClick(View v) {
    // Refreshes the trimmed strings before the switch, so the checks below see current text and
    // never a null password.
    initInfo();
    switch (v.getId()) {
      //监听确定修改按钮
      case R.id.bt_submit:
        //判断password密码位数小于6
        if (password.length() < 6) {
          ToastUtils.showToast(mAct, "密码位数不能小于6");
        } else if (et_repassword.length() < 6) {
          ToastUtils.showToast(mAct, "密码位数不能小于6");
        } else if (!repassword.equals(password)) {
          ToastUtils.showToast(mAct, "两次密码输入不一致，请重新输入");
          et_password.getText().clear();
          et_repassword.getText().clear();
        } else {
          //修改密码
          Intent intent = getIntent();
          String phone = intent.getStringExtra("phone");
          String verify = intent.getStringExtra("verify");
          Lg.d(className + "提交修改密码", verify + "");
          initMyCommit(verify, phone, password, repassword, mAct);
          finish();//修改完成后关闭界面
        }
        break;
      case R.id.title_liv:
        finish();
        break;

      default:
        break;
    }

  }

  private void initMyCommit(String verify, String phone, String newPwd, String confirmNewPwd, Context context) {
  }

  /**
   * 防止空指针
   */
  private void initInfo() {
    // Leading and trailing spaces are dropped, so "  abc123 " is stored as "abc123" and counts as
    // 6 characters.
    password = et_password.getText().toString().trim();
    repassword = et_repassword.getText().toString().trim();
  }

  /**
   * 监听EditText变化
   */
  class EditChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
      // Refreshes both cached strings on every keystroke in either field.
      initInfo();
      if ((!ToolValidation.isBlankString(password))
          && (ToolValidation.isBlankString(repassword))) {
      }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  }

  /**
   * Created with the default constructor, so it runs on the main thread's looper. For what == 0 it
   * shows the success toast, opens LoginAct and closes this screen; other messages are ignored.
   */
  Handler mhandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          ToastUtils.showToast(mAct, "密码找回成功");
          Intent intent = new Intent(SetPasswordAct.this, LoginAct.class);
          startActivity(intent);
          finish();
          break;

        default:
          break;
      }
    }
  };

}
