/*
 * Drives the sign-in screen: it enables the login button only while both fields hold text, then
 * signs in either with account and password or through QQ, WeChat or Weibo. Each path shows a
 * waiting dialog and does its network call on a new thread in sendData or loginWithOther, which
 * hand a Callback result back on the UI thread; there the dialog shows the outcome, and a
 * successful login finishes the activity after 500 ms. A reply carrying user data is turned into a
 * User, stored with User.updateUser and broadcast with BROADCAST_ACTION_LOGINED. The password, QQ
 * and Weibo handlers share the isSending flag with the callbacks, so a tap during a running
 * request only redisplays the waiting message. WeChat resumes later, when its authorization code
 * arrives as a broadcast caught by wechatLoginReceiver, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.JsonUtils;
import com.belvilio.mmutils.share.QQUtils;
import com.belvilio.mmutils.share.SinaUtils;
import com.belvilio.mmutils.share.WeixinUtils;
import com.quaberio.quaberio.R;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONObject;

import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.dialog.WaitingDialog;
import phone.com.belvilio.rsa.Base64Utils;
import phone.com.belvilio.rsa.RSAUtils;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyEditText;
import phone.com.belvilio.view.MyTextView;

/**
 * The activity is its own click listener: every clickable view is routed to onClick, which tells
 * them apart by comparing the view with the stored fields.
 */
public class LoginAct extends CommonAct implements View.OnClickListener {


    /**
     * sendData and loginWithOther send this action once a reply carries user data, with the User
     * attached as a Serializable extra.
     */
    public static String BROADCAST_ACTION_LOGINED = "BROADCAST_ACTION_LOGINED";
    public static String BROADCAST_ACTION_LOGOUT = "BROADCAST_ACTION_LOGOUT";
    /**
     * Passed as the request code when opening registration; onActivityResult treats a returned
     * result code equal to this value as a finished registration.
     */
    public static int RegRequestCode = 36;
    /**
     * Created as a field, so it is bound to the UI thread the activity is built on; posts from
     * worker threads therefore run on the UI thread, as do the delayed cursor toggles and the 500
     * ms finish after a login.
     */
    private Handler handler = new Handler();
    /**
     * Set to true when a password, QQ or Weibo login starts; the completion callbacks and the
     * explicit failure callbacks set it back to false so the buttons send again.
     */
    private boolean isSending = false;
    private WaitingDialog waitingDialog;
    private MyEditText login_account_editview;
    private MyEditText login_pwd_editview;
    private MyTextView login_btn;
    private View login_forget, login_reg;
    private View login_use_other_qq, login_use_other_weixin, login_use_other_sina;
    private View cancel;
    private SinaUtils sinaUtils;
    private WeixinUtils weixinUtils;
    /**
     * Written by wechatLoginReceiver before loginWithOther is called with "6"; the worker thread
     * then reads it as the code parameter.
     */
    private String weixinCode = "";

    /**
     * Each keystroke in the account field re-evaluates the button state; only onTextChanged does
     * any work.
     */
    TextWatcher mTextWatcherForAccount = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            veriEditView();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same as the account watcher, so editing either field refreshes the button state.
     */
    TextWatcher mTextWatcherForPwd = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            veriEditView();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        waitingDialog = new WaitingDialog(this);
        // One instance is kept for the whole activity because onActivityResult later forwards
        // results to this same instance's SSO handler.
        sinaUtils = new SinaUtils(this, new Handler());
        sinaUtils.setAppKey(CodeConst.SINA_CONSUMER_KEY);

        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        login_account_editview = (MyEditText) findViewById(R.id.login_account_editview);
        login_account_editview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor switch waits 500 ms, so it runs after the touch and any layout pass
                // it causes have been handled.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        login_account_editview.setCursorVisible(true);
                        login_pwd_editview.setCursorVisible(false);
                    }
                }, 500);
                // Returning false leaves the event unconsumed, so the edit text still takes focus
                // and places the caret as usual.
                return false;
            }
        });
        // The account cursor starts hidden and appears only after a touch posts the delayed
        // runnable.
        login_account_editview.setCursorVisible(false);
        login_account_editview.addTextChangedListener(mTextWatcherForAccount);
        login_pwd_editview = (MyEditText) findViewById(R.id.login_pwd_editview);
        login_pwd_editview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        login_account_editview.setCursorVisible(false);
                        login_pwd_editview.setCursorVisible(true);
                    }
                }, 500);
                return false;
            }
        });
        login_pwd_editview.addTextChangedListener(mTextWatcherForPwd);
        // Every global layout pass of the tree hides both cursors; a cursor shows again only when
        // a later touch posts its delayed runnable.
        login_pwd_editview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                login_account_editview.setCursorVisible(false);
                login_pwd_editview.setCursorVisible(false);
            }
        });
        login_btn = (MyTextView) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        login_forget = findViewById(R.id.login_forget);
        login_forget.setOnClickListener(this);
        login_reg = findViewById(R.id.login_reg);
        login_reg.setOnClickListener(this);
        login_use_other_qq = findViewById(R.id.login_use_other_qq);
        login_use_other_qq.setOnClickListener(this);
        login_use_other_weixin = findViewById(R.id.login_use_other_weixin);
        login_use_other_weixin.setOnClickListener(this);
        login_use_other_sina = findViewById(R.id.login_use_other_sina);
        login_use_other_sina.setOnClickListener(this);

        LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
        // Sets the starting state, which is disabled while both fields are empty.
        veriEditView();
        // The receiver stays registered from here until onDestroy, so a WeChat code that arrives
        // while the screen is stopped is still handled.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_wechat_login_code_gotten");
        registerReceiver(wechatLoginReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(wechatLoginReceiver);
        super.onDestroy();
    }

    /**
     * Enables the button when the trimmed account and password are both non-empty and the password
     * text contains at least one character from A-Z, a-z, 0-9, underscore, percent, plus or minus.
     * For example account "bob" with password "!!" stays disabled, while "!a" enables it. Any
     * exception falls back to the disabled state.
     */
    private void veriEditView() {
        try {
            String account = login_account_editview.getText().toString().trim();
            String pwd = login_pwd_editview.getText().toString().trim();

            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd) && validateAccount(pwd)) {
                changeBtnState(false);
            } else {
                changeBtnState(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            changeBtnState(true);
        }
    }

    /**
     * True selects the disabled look and also turns off clickable and focusable, so taps no longer
     * reach onClick; false restores all three.
     */
    private void changeBtnState(boolean isDisble) {
        if (isDisble) {
            login_btn.setBackgroundResource(R.drawable.login_btn_disable_bg);
            login_btn.setTextColor(getResources().getColor(R.color.login_btn_disable_textcolor));
            login_btn.setClickable(false);
            login_btn.setFocusable(false);
        } else {
            login_btn.setBackgroundResource(R.drawable.login_btn_selector);
            login_btn.setTextColor(getResources().getColor(R.color.title_color));
            login_btn.setClickable(true);
            login_btn.setFocusable(true);
        }
    }

    @Override
    protected void onStop() {
        // getCurrentFocus() returns null when no view has focus; the empty catch absorbs the
        // resulting NullPointerException so that super.onStop is still reached.
        try {
            login_account_editview.setCursorVisible(false);
            login_pwd_editview.setCursorVisible(false);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
        super.onStop();

    }

    /**
     * The branches are tried in order and the first view that matches by identity wins.
     */
    @Override
    public void onClick(View v) {
        if (v == login_account_editview) {
            login_account_editview.setCursorVisible(true);
        } else if (v == login_pwd_editview) {
            login_pwd_editview.setCursorVisible(true);
        } else if (v == cancel) {
            // Same slide-down close as the back key in onKeyDown.
            finish();
            overridePendingTransition(R.anim.stand, R.anim.down_reduce);
        } else if (v == login_btn) {
            // A tap while a login is running only redisplays the waiting message instead of
            // sending a second request.
            if (!isSending) {
                isSending = true;
                waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
                // Unlike veriEditView, these values are not trimmed, so surrounding spaces are
                // sent to the server.
                String account = "" + login_account_editview.getText().toString();
                String pwd = "" + login_pwd_editview.getText().toString();
                // The callback runs on the UI thread. On success it shows the server's err text if
                // there is any, else the success string, and finishes after 500 ms so the message
                // stays visible; on failure it shows err or a generic error and keeps the screen
                // open.
                sendData(this, account, pwd, new Callback() {
                    @Override
                    public void onCompleted(boolean isSuccess, String err, User user) {
                        isSending = false;
                        if (isSuccess) {
                            if (!TextUtils.isEmpty(err)) {
                                waitingDialog.setDisplay(handler, err, true);
                            } else {
                                waitingDialog.setDisplay(handler, getString(R.string.send_loginwithother_loginsuccess), true);
                            }
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                                }
                            }, 500);
                        } else {
                            if (!TextUtils.isEmpty(err)) {
                                waitingDialog.setDisplay(handler, err, true);
                            } else {
                                waitingDialog.setDisplay(handler, getString(R.string.send_err), true);
                            }
                        }
                    }
                });
            } else {
                waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
            }
        } else if (v == login_forget) {
            Intent intent = new Intent(this, ForgetAct.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else if (v == login_reg) {
            // Opens phone verification in registration mode and waits for its result under
            // RegRequestCode; see onActivityResult.
            Intent intent = new Intent(this, VeriPhoneAct.class);
            intent.putExtra(VeriPhoneAct.INTENT_KEY_TYPE, VeriPhoneAct.TYPE_REG);
            startActivityForResult(intent, RegRequestCode);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else if (v == login_use_other_qq) {
            if (!isSending) {
                isSending = true;
                waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
                final QQUtils qqUtils = new QQUtils(LoginAct.this);
                // An existing QQ session is logged out first, so qqUtils.login starts from a
                // logged-out state.
                if (qqUtils.isLogin(CodeConst.QQ_APP_ID)) {
                    qqUtils.logout();
                }
                // Posting defers the login until this click handler has returned.
                handler.post(new Runnable() {
                    public void run() {
                        qqUtils.login(CodeConst.QQ_APP_ID, new QQUtils.LoginCallBack() {
                            // loginSuccess, alreadyLogin and getLoginResultFailed do nothing; the
                            // server login starts only from getUserInfoSuccess.
                            @Override
                            public void loginSuccess() {

                            }

                            @Override
                            public void loginFailed() {
                                isSending = false;
                                waitingDialog.setDisplay(handler, getString(R.string.send_loginwithother_loginfail), true);
                            }

                            @Override
                            public void alreadyLogin() {
                            }

                            @Override
                            public void getLoginResultFailed() {

                            }

                            @Override
                            public void getUserInfoSuccess() {
                                // "5" makes loginWithOther read the token, user info and open id
                                // from a new QQUtils created for the same app id.
                                loginWithOther(LoginAct.this, "5", new Callback() {
                                    @Override
                                    public void onCompleted(boolean isSuccess, String err, User user) {
                                        isSending = false;
                                        if (isSuccess) {
                                            if (!TextUtils.isEmpty(err)) {
                                                waitingDialog.setDisplay(handler, err, true);
                                            } else {
                                                waitingDialog.setDisplay(handler, getString(R.string.send_loginwithother_loginsuccess), true);
                                            }
                                            handler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    finish();
                                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                                                }
                                            }, 500);
                                        } else {
                                            if (!TextUtils.isEmpty(err)) {
                                                waitingDialog.setDisplay(handler, err, true);
                                            } else {
                                                waitingDialog.setDisplay(handler, getString(R.string.send_err), true);
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void getUserInfoFailed() {
                                isSending = false;
                                waitingDialog.setDisplay(handler, getString(R.string.send_loginwithother_getuserinfofail), true);
                            }

                            @Override
                            public void getWeiboInfoSuccess() {

                            }

                            @Override
                            public void getWeiboInfoFailed() {

                            }
                        });
                    }
                });
            } else {
                waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
            }

        } else if (v == login_use_other_weixin) {
            // Without the WeChat app installed, only a top tip is shown and nothing else changes.
            if (!WeixinUtils.isWeixinInstalled(this)) {
                TopTipDialog topTipDialog = new TopTipDialog(this, false, getString(R.string.send_loginwithother_weixin_no_installed));
                topTipDialog.show();
            } else if (!isSending) {
                waitingDialog.setDisplay(handler, getString(R.string.send_waiting), true);
                // The thread only posts back to the handler, so WeixinUtils is created lazily and
                // login runs on the UI thread; the helper is kept and reused on later taps. The
                // flow then continues in wechatLoginReceiver once the code broadcast arrives.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (weixinUtils == null) {
                                    weixinUtils = new WeixinUtils(LoginAct.this, CodeConst.WEIXIN_APP_ID);
                                }
                                weixinUtils.login();
                            }
                        });
                    }
                }).start();
            } else {
                waitingDialog.setDisplay(handler, getString(R.string.send_waiting), true);
            }
        } else if (v == login_use_other_sina) {
            if (!isSending) {
                isSending = true;
                waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
                // As with QQ, an existing Weibo session is logged out before Login is posted.
                if (sinaUtils.isLogin()) {
                    sinaUtils.logout();
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The uid, token and expiry passed to LoginSuccess are not used here;
                        // loginWithOther with "2" reads the token and token info back from
                        // sinaUtils instead.
                        sinaUtils.Login(CodeConst.SINA_CONSUMER_KEY, CodeConst.SINA_CONSUMER_SECRET, CodeConst.SINA_REDIRECT_URL,
                                new SinaUtils.LoginCallBack() {

                                    @Override
                                    public void LoginSuccess(String uid, String token, String expires) {
                                        loginWithOther(LoginAct.this, "2", new Callback() {
                                            @Override
                                            public void onCompleted(boolean isSuccess, String err, User user) {
                                                isSending = false;
                                                if (isSuccess) {
                                                    if (!TextUtils.isEmpty(err)) {
                                                        waitingDialog.setDisplay(handler, err, true);
                                                    } else {
                                                        waitingDialog.setDisplay(handler, getString(R.string.send_loginwithother_loginsuccess), true);
                                                    }
                                                    handler.postDelayed(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            finish();
                                                            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                                                        }
                                                    }, 500);
                                                } else {
                                                    if (!TextUtils.isEmpty(err)) {
                                                        waitingDialog.setDisplay(handler, err, true);
                                                    } else {
                                                        waitingDialog.setDisplay(handler, getString(R.string.send_err), true);
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void LoginFailed() {
                                        isSending = false;
                                        waitingDialog.setDisplay(handler, getString(R.string.send_loginwithother_loginfail), true);
                                    }

                                    @Override
                                    public void OnDismiss() {

                                    }
                                }, new SinaUtils.GetUserCallBack() {
                                    @Override
                                    public void GetUserSuccess() {

                                    }

                                    @Override
                                    public void GetUserFailed() {

                                    }
                                });
                    }
                });
            } else {
                waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
            }

        }
    }

    /**
     * A first press of back (repeat count 0) closes with the same slide-down animation as cancel
     * and reports the key as handled; repeats and every other key go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExectued = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.stand, R.anim.down_reduce);

        } else {
            isExectued = super.onKeyDown(keyCode, event);
        }
        return isExectued;
    }

    /**
     * find() searches for a single matching character rather than matching the whole string, so
     * the test passes as soon as one character from the class appears anywhere: "a!" passes, while
     * "!!" and "" fail.
     */
    boolean validateAccount(String string) {
        boolean tag = true;
        Pattern pattern = Pattern.compile("[A-Z0-9a-z_%+-]");
        Matcher mat = pattern.matcher(string);
        if (!mat.find()) {
            tag = false;
        }
        return tag;
    }

    /**
     * Static copy of the validateAccount test, with the same pattern and the same find()
     * behaviour.
     */
    static boolean validatePWD(String string) {
        boolean tag = true;
        Pattern pattern = Pattern.compile("[A-Z0-9a-z_%+-]");
        Matcher mat = pattern.matcher(string);
        if (!mat.find()) {
            tag = false;
        }
        return tag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RegRequestCode) {
            setResult(RegRequestCode);
            finish();
            overridePendingTransition(R.anim.stand, R.anim.down_reduce);
        }
        // 微博回调
        if (sinaUtils != null) {
            if (sinaUtils.getSsoHandler() != null) {
                sinaUtils.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Result of one login attempt, delivered on the UI thread. isSuccess is true only for errno 1;
     * err starts as "" and takes the reply's err field; user stays null when the request or the
     * errno read failed.
     */
    public static interface Callback {
        public void onCompleted(boolean isSuccess, String err, User user);
    }

    /**
     * Runs the password login on a new thread. With an empty account or password the thread ends
     * at once and the callback is never called. context must be an Activity, because the result is
     * posted through runOnUiThread after a cast.
     */
    public static void sendData(final Context context, final String account, final String pwd, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                    boolean isSuccess = false;
                    String err = "";
                    User user = null;
                    try {
                        // The password is RSA-encrypted with the public key from CodeConst using
                        // PKCS#1 v1.5 padding and Base64-encoded; the account is sent as plain
                        // text. This padding takes at most the key size in bytes minus 11 (117
                        // bytes for a 1024-bit key), so a longer UTF-8 password makes doFinal
                        // throw and the attempt ends in the outer catch with isSuccess false.
                        PublicKey publicKey = RSAUtils.loadPublicKey(CodeConst.PWD_RSA);
                        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                        byte[] plaintext = pwd.getBytes("UTF-8");
                        byte[] output = cipher.doFinal(plaintext);
                        String pwd_rsa = Base64Utils.encode(output);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_name", account);
                        params.put("password", pwd_rsa);
                        params.put("return_url", "http://we.shop.example");
                        params.put("_post_type", "appAjax");
                        // Any failure in the request or in building the JSONObject lands in the
                        // outer catch, leaving isSuccess false, err as "" and user null.
                        String s = HttpUtil.doPost("https://we.shop.example/account/ajax/login_process/", params);
                        JSONObject jo = new JSONObject(s);
                        err = JsonUtils.getString(jo, "err");
                        try {
                            // Only errno 1 counts as success; a missing or non-integer errno
                            // throws into the inner catch before user is created.
                            int errno = jo.getInt("errno");
                            if (errno == 1) {
                                isSuccess = true;
                            }
                            user = new User();
                            if (!jo.isNull("rsm")) {
                                JSONObject rsm = jo.getJSONObject("rsm");
                                user.url = JsonUtils.getString(rsm, "url");
                                user.user_name = JsonUtils.getString(rsm, "user_name");
                                user.uid = JsonUtils.getString(rsm, "uid");
                                user.nick_name = JsonUtils.getString(rsm, "nick_name");
                                user.mobile = JsonUtils.getString(rsm, "mobile");
                                // Phone and email from the reply are kept only if they pass the
                                // validators of the phone and email screens; otherwise they are
                                // blanked.
                                if (!VeriPhoneAct.validatePhone(user.mobile)) {
                                    user.mobile = "";
                                }
                                user.email = JsonUtils.getString(rsm, "email");
                                if (!ValidEmailInputAct.validateEmail(user.email)) {
                                    user.email = "";
                                }
                                // A missing or null valid_email becomes 0.
                                user.valid_email = rsm.isNull("valid_email") ? 0 : rsm.getInt("valid_email");
                                user.isLogin = true;

                                // 存储本地用户上次登录的身份
                                user.setPassword(pwd);
                                User.updateUser(context, user);
                                // The User goes out as a Serializable extra keyed by the User
                                // class name, so receivers must read it under that same key.
                                Intent it = new Intent(BROADCAST_ACTION_LOGINED);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(User.class.getName(), user);
                                it.putExtras(bundle);
                                context.sendBroadcast(it);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (callback != null) {
                        // The results are copied into final locals so the anonymous Runnable can
                        // capture them; the cast means a non-Activity context throws
                        // ClassCastException here and the callback never runs.
                        final boolean isSuccess_fianl = isSuccess;
                        final String err_final = err;
                        final User user_final = user;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                callback.onCompleted(isSuccess_fianl, err_final, user_final);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Receives the WeChat authorization code under data_wechat_login_code. A non-empty code starts
     * loginWithOther with "6" and the same success and failure handling as the other paths; an
     * empty or missing code clears isSending and shows the login-failed message.
     */
    BroadcastReceiver wechatLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code must be stored before loginWithOther starts its thread, because that thread
            // reads weixinCode rather than taking it as an argument.
            weixinCode = intent.getStringExtra("data_wechat_login_code");
            if (!TextUtils.isEmpty(weixinCode)) {
                loginWithOther(LoginAct.this, "6", new Callback() {
                    @Override
                    public void onCompleted(boolean isSuccess, String err, User user) {
                        isSending = false;
                        if (isSuccess) {
                            if (!TextUtils.isEmpty(err)) {
                                waitingDialog.setDisplay(handler, err, true);
                            } else {
                                waitingDialog.setDisplay(handler, getString(R.string.send_loginwithother_loginsuccess), true);
                            }
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                                }
                            }, 500);
                        } else {
                            if (!TextUtils.isEmpty(err)) {
                                waitingDialog.setDisplay(handler, err, true);
                            } else {
                                waitingDialog.setDisplay(handler, getString(R.string.send_err), true);
                            }
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        isSending = false;
                        waitingDialog.setDisplay(handler, getString(R.string.send_loginwithother_loginfail), true);
                    }
                });
            }
        }
    };

    /**
     * Exchanges a third-party login for a site session. The type string picks the source: "5"
     * reads the QQ token, user info and open id; "2" reads the Weibo token and token info; "6"
     * sends only the WeChat code. Each type posts to its own endpoint, and the reply is parsed as
     * in sendData, with the callback run on the UI thread through the Activity cast.
     */
    private void loginWithOther(final Context context, final String loginType, final Callback callback) {
        // The "logging in" message is posted, so the dialog update runs on the UI thread whichever
        // thread calls this method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                waitingDialog.setDisplay(handler, getString(R.string.send_logining), false);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String accesstoken = "";
                String userinfo = "";
                String openid = "";
                String url = "";
                String code = "";
                if (loginType.equals("5")) {
                    QQUtils qqUtils = new QQUtils(context);
                    // If the QQ session is gone by the time the thread runs, the thread returns
                    // early and the callback is never called, leaving isSending set.
                    if (!qqUtils.isLogin(CodeConst.QQ_APP_ID)) {
                        return;
                    }
                    accesstoken = qqUtils.getAccessToken();
                    userinfo = qqUtils.getUserInfo();
                    openid = qqUtils.getOpenId();
                    url = "https://we.shop.example/account/openid/qq_app_login_callback/";
                } else if (loginType.equals("2")) {
                    // Same early return for a Weibo session that is no longer logged in.
                    if (!sinaUtils.isLogin()) {
                        return;
                    }
                    accesstoken = sinaUtils.getToken();
                    userinfo = sinaUtils.getAccesstokenInfo();
                    url = "https://we.shop.example/account/openid/weibo_app_login_callback/";
                } else if (loginType.equals("6")) {
                    code = weixinCode;
                    url = "https://we.shop.example/m/weixin/app_authorization/";
                }
                boolean isSuccess = false;
                String err = "";
                User user = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    // Only non-empty values are added, so a WeChat request carries just code,
                    // while QQ requests carry accesstoken, userinfo and openid when each is
                    // present.
                    if (!TextUtils.isEmpty(accesstoken)) {
                        params.put("accesstoken", accesstoken);
                    }
                    if (!TextUtils.isEmpty(userinfo)) {
                        // For Weibo, the token info JSON is flattened into userinfo[...] keys for
                        // each of uid, expires_in, refresh_token, remind_in and access_token that
                        // is present and not null; for example {"uid":"1","expires_in":3600}
                        // becomes userinfo[uid]=1 and userinfo[expires_in]=3600. A parse error
                        // only drops these keys, and the request still goes out.
                        if (loginType.equals("2")) {
                            try {
                                JSONObject jo = new JSONObject(userinfo);
                                if (!jo.isNull("uid")) {
                                    params.put("userinfo[uid]", jo.getString("uid"));
                                }
                                if (!jo.isNull("expires_in")) {
                                    params.put("userinfo[expires_in]", jo.getString("expires_in"));
                                }
                                if (!jo.isNull("refresh_token")) {
                                    params.put("userinfo[refresh_token]", jo.getString("refresh_token"));
                                }
                                if (!jo.isNull("remind_in")) {
                                    params.put("userinfo[remind_in]", jo.getString("remind_in"));
                                }
                                if (!jo.isNull("access_token")) {
                                    params.put("userinfo[access_token]", jo.getString("access_token"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Other types send the raw user info string as one userinfo value.
                            params.put("userinfo", userinfo);
                        }
                    }
                    if (!TextUtils.isEmpty(openid)) {
                        params.put("openid", openid);
                    }
                    if (!TextUtils.isEmpty(code)) {
                        params.put("code", code);
                    }
                    String s = HttpUtil.doPost(url, params);
                    // A failure in the post or in parsing the reply lands in the outer catch, so
                    // the callback still gets isSuccess false and user null.
                    JSONObject jo = new JSONObject(s);
                    err = JsonUtils.getString(jo, "err");

                    try {
                        // Only errno 1 counts as success; the User is built only after errno has
                        // been read.
                        int errno = jo.getInt("errno");
                        if (errno == 1) {
                            isSuccess = true;
                        }
                        user = new User();
                        if (!jo.isNull("rsm")) {
                            JSONObject rsm = jo.getJSONObject("rsm");
                            user.url = JsonUtils.getString(rsm, "url");
                            user.user_name = JsonUtils.getString(rsm, "user_name");
                            // Unlike sendData, the stored password comes from the reply's password
                            // field; a failure there is caught on its own, so the rest of the User
                            // is still filled.
                            try {
                                user.setPassword(JsonUtils.getString(rsm, "password"));
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            user.uid = JsonUtils.getString(rsm, "uid");
                            user.nick_name = JsonUtils.getString(rsm, "nick_name");
                            user.mobile = JsonUtils.getString(rsm, "mobile");
                            if (!VeriPhoneAct.validatePhone(user.mobile)) {
                                user.mobile = "";
                            }
                            user.email = JsonUtils.getString(rsm, "email");
                            if (!ValidEmailInputAct.validateEmail(user.email)) {
                                user.email = "";
                            }
                            user.valid_email = rsm.isNull("valid_email") ? 0 : rsm.getInt("valid_email");

                            user.isLogin = true;
                            // 存储本地用户上次登录的身份
                            User.updateUser(context, user);

                            // Same broadcast as in sendData, with the User keyed by its class
                            // name.
                            Intent it = new Intent(BROADCAST_ACTION_LOGINED);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(User.class.getName(), user);
                            it.putExtras(bundle);
                            context.sendBroadcast(it);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Finals are needed for the Runnable capture; as in sendData, context must be an
                // Activity for the cast to succeed.
                if (callback != null) {
                    final boolean isSuccess_fianl = isSuccess;
                    final String err_final = err;
                    final User user_final = user;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            callback.onCompleted(isSuccess_fianl, err_final, user_final);
                        }
                    });
                }
            }
        }).start();

    }
}
