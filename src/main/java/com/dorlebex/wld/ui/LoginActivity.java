/*
 * Signs a user in with a phone number and an SMS code. Both buttons share onClick, which first
 * rejects an empty or badly formed phone number. The code button then starts a one-second
 * countdown on a Timer and requests a code, while the login button requires a code and sends it
 * with the phone number. On success, the returned token and push alias are stored through
 * CommonUtils and the main screen replaces this one. The countdown state (time, timer, repeat)
 * goes back to its start values in setCanGetPin when the count reaches zero.
 */
package com.dorlebex.wld.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dorlebex.wld.R;
import com.dorlebex.wld.bean.LoginBean;
import com.dorlebex.wld.http.EntityObject;
import com.dorlebex.wld.http.OkUtils;
import com.dorlebex.wld.http.PhpParamsUtils;
import com.dorlebex.wld.http.ResultCallBackListener;
import com.dorlebex.wld.utils.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText editPhone, editCode;
    private TextView codeBtn;

    /**
     * Updated by the text watchers and read again in onClick, so they hold the current text when a
     * request is built.
     */
    private String phone, code;

    /**
     * Seconds left before a new code may be requested; it starts at 60 and setCanGetPin restores
     * that value.
     */
    private int time = 60;
    private Timer timer;
    private Repeat repeat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
    }

    private void initView() {
        editPhone = (EditText) findViewById(R.id.editPhone);
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phone = editPhone.getText().toString();
            }
        });
        editCode = (EditText) findViewById(R.id.editCode);
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                code = editCode.getText().toString();
            }
        });
        codeBtn = (TextView) findViewById(R.id.codeBtn);
        codeBtn.setOnClickListener(this);
        findViewById(R.id.loginBtn).setOnClickListener(this);
    }

    /**
     * Returns the code button to its clickable starting state and stops the countdown. It runs on
     * the UI thread from inside the last tick, and cancelling the task there prevents any further
     * ticks.
     */
    private void setCanGetPin() {
        codeBtn.setText("获取验证码");
        codeBtn.setClickable(true);// 设置可以点击
        if (repeat != null) {
            repeat.cancel();
            repeat = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        time = 60;
    }

    @Override
    public void onClick(View v) {
        // Both fields are read again here, so the checks below do not depend on the watchers
        // having fired.
        phone = editPhone.getText().toString();
        code = editCode.getText().toString();

        // The phone check runs for both buttons, so neither a code request nor a login is sent
        // with an invalid number.
        if (TextUtils.isEmpty(phone)) {
            hint("请输入手机号码!");
            return;
        } else if (!CommonUtils.isMobileNO(phone)) {
            hint("手机号码格式有误!");
            return;
        }

        switch (v.getId()) {
            case R.id.codeBtn:
                // Each countdown gets a new Timer and task, and the button is made unclickable
                // straight away so a second tap cannot start a second timer while one is running.
                timer = new Timer();
                repeat = new Repeat();
                // With a delay of 0 the first tick runs at once, so the label shows 59 immediately
                // and reaches 0 about 59 seconds later.
                timer.schedule(repeat, 0, 1000);
                codeBtn.setClickable(false);
                getSmsCode();
                break;
            case R.id.loginBtn:
                if (TextUtils.isEmpty(code)) {
                    hint("请输入验证码!");
                    return;
                }
                Login();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of leaving this screen; the key
            // event still goes on to the superclass afterwards.
            moveTaskToBack(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown stops with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void hint(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void getSmsCode() {
        OkUtils.getInstances().httpPhpGet(this, PhpParamsUtils.getInstances().getSnsParams(phone), new TypeToken<EntityObject<String>>() {
        }.getType(), new ResultCallBackListener<String>() {
            @Override
            public void onSuccess(EntityObject<String> response) {
                hint("获取验证码成功!");
            }

            @Override
            public void onFailure(int errorId, String msg) {
                // Error number 3000 gets its own message; every other failure is reported as a
                // wrong code, whatever msg the server returned.
                if (errorId == 3000) {
                    hint("用户失效!");
                } else {
                    hint("验证码错误!");
                }
            }
        });
    }

    private void Login() {
        OkUtils.getInstances().httpPhpGet(this, PhpParamsUtils.getInstances().getLoginParams(phone, code), new TypeToken<EntityObject<LoginBean>>() {
        }.getType(), new ResultCallBackListener<LoginBean>() {

            @Override
            public void onFailure(int errorId, String msg) {
                hint(msg);
            }

            @Override
            public void onSuccess(EntityObject<LoginBean> response) {
                LoginBean loginBean = response.getResponseBody();
                // The token and the alias are both stored before this screen finishes.
                CommonUtils.putToken(loginBean.getToken());
                CommonUtils.putJPushAlias(loginBean.getJpush_name());
                toMain();
            }
        });
    }

    private void toMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen, so Back from the main screen does not return here.
        finish();
    }

    /**
     * 获取验证码倒计时
     */
    class Repeat extends TimerTask {
        @Override
        public void run() {
            // Timer ticks run on the timer's own thread, so the counter change and the label
            // update are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    time--;
                    codeBtn.setText(time + "秒后重新发送");
                    // When the count reaches 0, the label goes back to its starting text and the
                    // countdown stops.
                    if (time == 0) {
                        setCanGetPin();
                    }
                }
            });
        }
    }
}
