/*
 * Signs the user in by mobile number and password (or a saved token), by QQ or WeChat
 * authorization through the UMShareAPI SDK, or by ID card data returned from CardLoginActivity.
 * Each path posts to a server endpoint and parses the reply with Gson into
 * BaseEntity<LoginDataEntity>. On code "200" the detail goes to one of three completion methods,
 * which reset the step service and MIMC client, store the session in the application object and
 * the local account table, log the MIMC user in and route onward. Fields such as loginToken,
 * openId, nickName, accountTitle and the card values are shared by click handlers, async callbacks
 * and completion methods, so the QQ, WeChat and card paths clear them before starting. After login
 * the user goes to BaseInfoActivity when isBasicInfo is "1", otherwise to a LoginCarrier from the
 * launching intent, or else to MainActivity.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.db.AccountTableItem;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.LoginDataEntity;
import com.elvitec.android.aoyahealth.entity.PersonInfoEntity;
import com.elvitec.android.aoyahealth.mimc.db.MIMCContactsDao;
import com.elvitec.android.aoyahealth.mimc.manager.MIMCClientManager;
import com.elvitec.android.aoyahealth.mimc.manager.MIMCUserManager;
import com.elvitec.android.aoyahealth.service.StepService;
import com.elvitec.android.aoyahealth.utils.AppManager;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.LoginCarrier;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.NumberUtils;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaomi.mimc.MIMCUser;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity {
    /**
     * Intent extra read in initViews; the value "1" opens the screen in add-account mode, and any
     * other value or no value opens it in switch-account mode.
     */
    public static final String EXTRA_LOGIN_OR_ADD = "intent_account_login_or_add";
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; results with any
     * other code are forwarded to the share SDK.
     */
    private static final int REQUEST_REGISTER = 1; //注册
    private static final int REQUEST_CARD_LOGIN = 2; //身份证登录

    /**
     * Form parameter names sent to the login endpoints.
     */
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_UID = "uid";
    private static final String KEY_NICK_NAME="nickName";
	private static final String KEY_AVATAR="avatar";
	private static final String KEY_WX_UNION_ID = "wxUnionId";
	private static final String KEY_ID_CARD = "Idcard";
    private static final String KEY_ORG_ID = "orgId";

    /**
     * Share SDK instance created in initData; it runs the QQ and WeChat authorization and must
     * receive onActivityResult for codes not handled here.
     */
    private UMShareAPI shareApi;
    /**
     * Third-party profile values filled by authListener from the authorization map and reset to
     * empty before each QQ, WeChat or card login; openId also becomes the stored account token for
     * QQ and WeChat logins.
     */
    private String wxUnionId = "";
    private String openId = "";
	private String nickName = "";
	private String avatarUrl = "";
    /**
     * Label saved as the account's user name for third-party and card logins, taken from a string
     * resource for the chosen method.
     */
    private String accountTitle = "";
    /**
     * Non-empty means the next password login posts only this token instead of mobile and
     * password; any edit to either text field clears it.
     */
    private String loginToken = "";
    /**
     * Copied from the card result in onActivityResult and used only when a card login leads to
     * BaseInfoActivity.
     */
    private String cardGender;
    private String cardBirthday;

    /* UI references */
    private ActionBar actionBar;
    private EditText etUsername, etPassword;
    private ImageButton usernameDeleteBtn, passwordDeleteBtn;
    private Button cardLoginButton;
    private ImageView logoImage;
    private View usernameFocusBg, passwordFocusBg;
    /**
     * Mirror each field's focus so the text watchers show a delete button only while its field is
     * focused and non-empty.
     */
    private boolean usernameFocused = false;
    private boolean passwordFocused = false;

    private KYunHealthApplication app;
    private DataBaseManager dbManager;

    /**
     * Receives the result of getPlatformInfo for both QQ and WeChat; the success path ends in
     * completeWechatLogin for either platform.
     */
    private UMAuthListener authListener = new UMAuthListener(){
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A null map ends the attempt with only the loading dialog dismissed and no message
            // shown.
            if (data != null) {
				Log.d("auth callback","getting data:" + data.keySet().toString());
				// Keys other than the four below are logged and ignored; a missing key leaves its
				// value as the empty string set in onClick.
				for (String key : data.keySet()) {
					LogUtils.info("Hds", key);
					if ("name".equals(key)) {
						nickName = data.get(key);
					}
					if ("unionid".equals(key)) {
						wxUnionId = data.get(key);
					}
					if ("iconurl".equals(key)) {
						avatarUrl = data.get(key);
					}
					if ("openid".equals(key)) {
						openId = data.get(key);
					}
				}

				// The nickname is the only value checked; without it the server call is skipped
				// and an authorization error toast is shown. The openid is sent as the uid
				// parameter.
				if (!TextUtils.isEmpty(nickName)) {
					HttpUtils.post("/user/openConnect")
                            .addParams(KEY_UID, openId)
                            .addParams(KEY_NICK_NAME, nickName)
							.addParams(KEY_AVATAR, avatarUrl)
							.addParams(KEY_WX_UNION_ID, wxUnionId)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    LogUtils.e(TAG, e.getMessage());
                                    LoadingDialogUtils.dismiss();
                                    ToastUtils.show(LoginActivity.this, "登录失败，请重试！");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    parseResponse(response, id);
                                }

                                public void parseResponse(String response, int id) {
                                    LogUtils.info(TAG, "QQ或微信登录");
                                    // Gson yields null for an empty body, which is treated as a
                                    // failed login; a code other than "200" shows the server's
                                    // description, and a missing detail shows a server error.
                                    BaseEntity<LoginDataEntity> loginGson = new Gson().fromJson(response, new TypeToken<BaseEntity<LoginDataEntity>>(){}.getType());
                                    if (loginGson == null) {
                                        LoadingDialogUtils.dismiss();
                                        ToastUtils.show(LoginActivity.this, R.string.ky_str_login_login_failed);
                                    } else {
                                        if ("200".equals(loginGson.getCode())) {
                                            if (loginGson.getDetail() != null) {
                                                // The point value is stored on the application
                                                // before the session is completed.
                                                KYunHealthApplication.getInstance().setPoint(loginGson.getDetail().getPoint());
                                                completeWechatLogin(loginGson.getDetail());
                                            } else {
                                                LoadingDialogUtils.dismiss();
                                                ToastUtils.show(LoginActivity.this,"服务器错误!");
                                            }
                                        } else {
                                            LoadingDialogUtils.dismiss();
                                            ToastUtils.show(LoginActivity.this,"登录失败," + loginGson.getDescription());
                                        }
                                    }
                                }

                                @Override
                                public void onBefore(Request request, int id) {
                                    super.onBefore(request, id);
                                    // Shows the loading dialog before the request; each failure
                                    // branch here and each completion method dismisses it.
                                    LoadingDialogUtils.show(LoginActivity.this, true, "登录中...");
                                }
                            });
				} else {
					LoadingDialogUtils.dismiss();
                    ToastUtils.show(LoginActivity.this, R.string.ky_str_tost_oauth_error);
				}
            } else {
				LoadingDialogUtils.dismiss();
			}
        }

        // Authorization failure or cancel only closes the dialog and shows a toast; the cleared
        // profile fields stay empty.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LoadingDialogUtils.dismiss();
            Toast.makeText( getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LoadingDialogUtils.dismiss();
            Toast.makeText( getApplicationContext(), "取消登录", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        // The back action just finishes this screen; the action bar is visible only in add-account
        // mode, set in initViews.
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View v) {
                finish();
            }
        });

        // Shared instances used by the click handlers and completion methods; dbManager may be
        // replaced in onClick if it has been closed.
        shareApi = UMShareAPI.get(this);
        app = KYunHealthApplication.getInstance();
        dbManager = DataBaseManager.getInstance();
    }

    @Override
    protected void initViews() {
        logoImage = (ImageView) findViewById(R.id.imgview_logo);
        usernameFocusBg = findViewById(R.id.view_username_focus_bg);
        passwordFocusBg = findViewById(R.id.view_password_focus_bg);
        etUsername = (EditText) findViewById(R.id.edt_input_username);
        etPassword = (EditText) findViewById(R.id.edt_input_password);
        usernameDeleteBtn = (ImageButton) findViewById(R.id.imgBtn_login_username_delete);
        passwordDeleteBtn = (ImageButton) findViewById(R.id.imgBtn_login_password_delete);
        cardLoginButton = (Button) this.findViewById(R.id.btn_login_card);

        // Add-account mode starts with no token; otherwise the current account's user name and
        // stored token are prefilled so the confirm button can log in with the token alone.
        Intent intent = getIntent();
        if (intent != null) {
            if ("1".equals(intent.getStringExtra(EXTRA_LOGIN_OR_ADD))) { //添加新账号
                actionBar.setVisibility(View.VISIBLE);
                actionBar.setTitle("添加新账号");
                loginToken = "";
            } else { //切换当前账号
                actionBar.setVisibility(View.GONE);
                String currentAccount = app.getUserName();
                loginToken = app.getToken();
                if (!TextUtils.isEmpty(currentAccount)) {
                    // The password field is filled with the stored token rather than a password.
                    String pwd = app.getToken();
                    //一键登录
                    etPassword.setText(pwd);
                } else {
                    etPassword.setText("");
                }
                etUsername.setText(currentAccount);
            }
        }
    }

    @Override
    protected void setListeners() {
        // The ID card button is wired only when NumberUtils reports support; otherwise it is
        // hidden.
        if (NumberUtils.isCardLoginSupported(this)) {
            cardLoginButton.setOnClickListener(this);
        } else {
            cardLoginButton.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_login_qq).setOnClickListener(this);
        findViewById(R.id.btn_login_weixin).setOnClickListener(this);
        findViewById(R.id.btn_login_confirm).setOnClickListener(this);
        findViewById(R.id.btn_login_forget_password).setOnClickListener(this);
        findViewById(R.id.btn_login_register).setOnClickListener(this);
        usernameDeleteBtn.setOnClickListener(this);
        passwordDeleteBtn.setOnClickListener(this);

        // Formats the username as a mobile number in groups of 3-4-4 separated by spaces, and
        // keeps the cursor next to the digit just typed or deleted.
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s == null || s.length() == 0)
                    return;
                StringBuilder sb = new StringBuilder();
                // Rebuild the text: a space is kept only at index 3 or 8, and when the builder
                // reaches length 4 or 9 without a trailing space, a space is inserted before its
                // last char. Example: "13812345678" becomes "138 1234 5678".
                for (int i = 0; i < s.length(); i++) {
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9)
                                && sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }

                // Only a changed string is written back; setText re-enters this method, finds the
                // text already formatted and stops there, so no loop forms.
                if (!sb.toString().equals(s.toString())) {
                    // start is where the edit began and before is how many chars were removed.
                    // Typing the fourth digit into "138" gives start 3, before 0, and a space at
                    // index 3 of "138 1", so the cursor moves to 5, after the new digit; a
                    // one-char deletion leaves it at start.
                    int index = start + 1;
                    if (start < sb.length() && sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }

                    etUsername.setText(sb.toString());
                    // Clamped because the rebuilt text can be shorter than the computed index.
                    etUsername.setSelection(Math.min(index, sb.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any username edit drops the saved token so the next login sends the typed
                // credentials.
                loginToken = "";
                if (s.length() > 0 && usernameFocused) {
                    usernameDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    usernameDeleteBtn.setVisibility(View.INVISIBLE);
                }
            }

        });
        // Focus highlights the background view and shows the delete button only if the field has
        // text; losing focus clears the highlight and hides the button.
        etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean focused) {
                usernameFocused = focused;
                if (focused) {
                    usernameFocusBg.setSelected(true);
                    if (((EditText) arg0).getText().length() > 0) {
                        usernameDeleteBtn.setVisibility(View.VISIBLE);
                    } else {
                        usernameDeleteBtn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    usernameFocusBg.setSelected(false);
                    usernameDeleteBtn.setVisibility(View.INVISIBLE);
                }
            }

        });
        // Same token reset and delete-button rule as the username field, without the number
        // formatting.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loginToken = "";
                if (s.length() > 0 && passwordFocused) {
                    passwordDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean focused) {
                passwordFocused = focused;
                if (focused) {
                    passwordFocusBg.setSelected(true);
                    if (((EditText) arg0).getText().length() > 0) {
                        passwordDeleteBtn.setVisibility(View.VISIBLE);
                    } else {
                        passwordDeleteBtn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    passwordFocusBg.setSelected(false);
                    passwordDeleteBtn.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration returns a LoginDataEntity under "registerToLogin" plus the username, which
        // go straight to completeLogin without another server call.
        if (resultCode == RESULT_OK && requestCode == REQUEST_REGISTER) {
            if (data != null && data.getSerializableExtra("registerToLogin") != null) {
                completeLogin((LoginDataEntity) data.getSerializableExtra("registerToLogin"), data.getStringExtra("username"));
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CARD_LOGIN) {
            if (data != null) {
                // Card fields are read by index: 0 is sent as name and used as nickname, 1 is
                // compared with "男" for gender, 3 is split as year, month and day for the
                // birthday, and 5 is sent as the Idcard parameter, so the array needs at least six
                // entries.
                String[] cardInfo = data.getStringArrayExtra("cardInfo");
                boolean hasPhoto = data.getBooleanExtra("hasPhoto", false);
                if (cardInfo != null) {
                    cardGender = cardInfo[1].trim();
                    cardBirthday = cardInfo[3].trim();
                    loginByIdCard(cardInfo, hasPhoto);
                }
            }
        } else {
            // Every other result, including cancelled register or card results, goes to the share
            // SDK, which needs it to finish QQ or WeChat authorization.
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 根据身份证登录
     * @param cardInfo
     * @param hasPhoto
     */
    private void loginByIdCard(String[] cardInfo, boolean hasPhoto) {
        // Sets the account label and nickname before the request so completeCardLogin can save
        // them.
        accountTitle = getString(R.string.ky_str_more_account_card_login);
        nickName = cardInfo[0].trim();
        RequestCall call;
        // The card photo file is attached only when the result reports a photo and the file exists
        // in external storage; otherwise only the card number and name are posted.
        if (hasPhoto && new File(Environment.getExternalStorageDirectory() + "/wltlib/zp.bmp").exists()) {
            call = HttpUtils.post("/user/login/Idcard")
                    .addParams(KEY_ID_CARD, cardInfo[5])
                    .addParams("name", cardInfo[0])
                    .addFile("cardPhoto", "zp.bmp", new File(Environment.getExternalStorageDirectory() + "/wltlib/zp.bmp"))
                    .build();
        } else {
            call = HttpUtils.post("/user/login/Idcard")
                    .addParams(KEY_ID_CARD, cardInfo[5])
                    .addParams("name", cardInfo[0]).build();
        }
        call.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure dismisses the dialog and asks the user to retry; no session
                // state has changed yet.
                LoadingDialogUtils.dismiss();
                ToastUtils.show(LoginActivity.this, "登录失败，请重试！");
            }

            @Override
            public void onResponse(String response, int id) {
                parseResponse(response, id);
            }

            public void parseResponse(String response, int id) {
                LogUtils.info(TAG, "身份证登录");
                // Same reply handling as the other logins; success continues in completeCardLogin.
                BaseEntity<LoginDataEntity> loginGson = new Gson().fromJson(response, new TypeToken<BaseEntity<LoginDataEntity>>(){}.getType());
                if (loginGson == null) {
                    LoadingDialogUtils.dismiss();
                    ToastUtils.show(LoginActivity.this, R.string.ky_str_login_login_failed);
                } else {
                    if ("200".equals(loginGson.getCode())) {
                        if (loginGson.getDetail() != null) {
                            KYunHealthApplication.getInstance().setPoint(loginGson.getDetail().getPoint());
                            completeCardLogin(loginGson.getDetail());
                        } else {
                            LoadingDialogUtils.dismiss();
                            ToastUtils.show(LoginActivity.this,"服务器错误!");
                        }
                    } else {
                        LoadingDialogUtils.dismiss();
                        ToastUtils.show(LoginActivity.this,"登录失败," + loginGson.getDescription());
                    }
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                LoadingDialogUtils.show(LoginActivity.this, true, "登录中...");
            }
        });

    }

    /**
     * Dispatches clicks for every control registered in setListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtn_login_username_delete:
                etUsername.setText("");
                break;
            case R.id.imgBtn_login_password_delete:
                etPassword.setText("");
                break;
            case R.id.btn_login_confirm:
                // Reopens the database manager if it was closed before checking for a saved
                // account.
                if (dbManager.isClosed()) {
                    dbManager = DataBaseManager.getInstance();
                }
                // The saved token is kept only if the local account table matches this username
                // and token; otherwise it is cleared so attemptLogin posts mobile and password.
                if (dbManager.isAccountExitsByToken(etUsername.getText().toString().replaceAll(" ", ""), loginToken)) { //查看用户是否存在，存在返回true
                    attemptLogin();
                } else {
                    loginToken = "";
                    attemptLogin();
                }
                break;
            case R.id.btn_login_register:
                Intent intentRegister = new Intent(this, RegisterActivity.class);
                intentRegister.putExtra("isRegister", true);
                startActivityForResult(intentRegister, REQUEST_REGISTER);
                break;
            case R.id.btn_login_forget_password:
                Intent intentForgetPassword = new Intent(this, RegisterActivity.class);
                intentForgetPassword.putExtra("isRegister", false);
                startActivity(intentForgetPassword);
                break;
            // WeChat login clears profile and card values left from an earlier attempt so
            // authListener starts from empty strings.
            case R.id.btn_login_weixin:
                // 转至微信登录
                wxUnionId = "";
                openId = "";
                nickName = "";
                avatarUrl = "";
                cardGender = "";
                cardBirthday = "";
                // Stops with a toast when the app is not installed; otherwise the result arrives
                // asynchronously in authListener.
                if (!shareApi.isInstall(LoginActivity.this, SHARE_MEDIA.WEIXIN)) {
                    ToastUtils.show(LoginActivity.this, "请先安装微信！");
                    return ;
                }
                UMShareConfig config1 = new UMShareConfig();
                // Asks the SDK to authorize when fetching user info, set on this platform's
                // handler only.
                config1.isNeedAuthOnGetUserInfo(true);
                shareApi.getHandler(SHARE_MEDIA.WEIXIN).setShareConfig(config1);
                shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                accountTitle = getString(R.string.ky_str_more_account_wechat_login);
                break;
            // QQ follows the same steps as WeChat, and its result also ends in
            // completeWechatLogin.
            case R.id.btn_login_qq:
                // 转至QQ登录
                wxUnionId = "";
                openId = "";
                nickName = "";
                avatarUrl = "";
                cardGender = "";
                cardBirthday = "";
                if (!shareApi.isInstall(LoginActivity.this, SHARE_MEDIA.QQ)) {
                    ToastUtils.show(LoginActivity.this, "请先安装QQ！");
                    return ;
                }
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                shareApi.getHandler(SHARE_MEDIA.QQ).setShareConfig(config);
                shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                accountTitle = getString(R.string.ky_str_more_account_qq_login);
                break;
            // Card login clears the shared values, then waits for CardLoginActivity's result in
            // onActivityResult.
            case R.id.btn_login_card:
                wxUnionId = "";
                openId = "";
                nickName = "";
                avatarUrl = "";
                cardGender = "";
                cardBirthday = "";
                Intent intentCardLogin = new Intent(this, CardLoginActivity.class);
                startActivityForResult(intentCardLogin, REQUEST_CARD_LOGIN);
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order: non-empty username, mobile number format, a trimmed password of at least 6
     * chars, then network. Each field failure shakes and focuses the field and shows a toast; no
     * network only shows a toast. Spaces from the formatter are stripped first.
     */
    private void attemptLogin() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.ky_health_shake);
        String username = etUsername.getText().toString().replaceAll(" ", ""); //账号
        String password = etPassword.getText().toString().trim(); //密码
        if (TextUtils.isEmpty(username)) {
            etUsername.startAnimation(shake);
            etUsername.requestFocus();
            ToastUtils.show(this, R.string.login_username_not_null);
        } else if (StringUtils.isMobileNumber(username)) {
            if (!TextUtils.isEmpty(password) && password.length() >= 6) {
                if (NetworkUtils.isNetworkAvailable((Context) this)) {
                    RequestCall call;
                    // With no saved token the mobile and password are posted; otherwise only the
                    // token is sent, though the password checks above still apply.
                    if (TextUtils.isEmpty(loginToken)) {
                        call = HttpUtils.post("/user/login")
                                .addParams(KEY_MOBILE, username)
                                .addParams(KEY_PASSWORD, password)
                                .build();
                    } else {
                        call = HttpUtils.post("/user/login")
                                .addParams(KEY_TOKEN, loginToken)
                                .build();
                    }
                    call.execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LoadingDialogUtils.dismiss();
                            ToastUtils.show(LoginActivity.this, R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            parseResponse(response, id);
                        }

                         public void parseResponse(String response, int id) {
                            LogUtils.info(TAG, "用户名登录");
                            BaseEntity<LoginDataEntity> loginGson = new Gson().fromJson(response, new TypeToken<BaseEntity<LoginDataEntity>>(){}.getType());
                            if (loginGson == null) {
                                LoadingDialogUtils.dismiss();
                                ToastUtils.show(LoginActivity.this, R.string.default_toast_server_back_error);
                            } else {
                                if ("200".equals(loginGson.getCode())) {
                                    if (loginGson.getDetail() != null) {
                                        KYunHealthApplication.getInstance().setPoint(loginGson.getDetail().getPoint());
                                        // The username is read again from the field, spaces
                                        // stripped, when the reply arrives.
                                        completeLogin(loginGson.getDetail(), etUsername.getText().toString().replaceAll(" ", ""));
                                    } else {
                                        LoadingDialogUtils.dismiss();
                                        ToastUtils.show(LoginActivity.this,"服务器错误!");
                                    }
                                } else {
                                    LoadingDialogUtils.dismiss();
                                    ToastUtils.show(LoginActivity.this,"登录失败," + loginGson.getDescription());
                                }
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            LoadingDialogUtils.show(LoginActivity.this, true, "登录中...");
                        }
                    });
                } else {
                    ToastUtils.show(LoginActivity.this, R.string.ky_str_login_login_open_net);
                }
            } else {
                etPassword.startAnimation(shake);
                etPassword.requestFocus();
                ToastUtils.show(this, R.string.login_pwd_not_enough);
            }
        } else {
            etUsername.startAnimation(shake);
            etUsername.requestFocus();
            ToastUtils.show(this, R.string.login_username_format_error);
        }
    }

    /**
     * Completes a mobile-number login. It stops StepService and resets the MIMC client before
     * switching the session, then stores username and token with login type "0". It also clears
     * the cached step count, avatar, profile and splash images, then saves the account row.
     */
    private void completeLogin(LoginDataEntity userData, String username) {
        this.stopService(new Intent(getApplicationContext(), StepService.class));
        MIMCClientManager.getInstance().reset();
        app.setAccount(username, userData.getToken().trim());
        app.setUserId(userData.getUserId().trim());
        app.setIsBasicInfo(userData.getIsBasicInfo().trim());
        app.setLoginType("0");
        app.setLastStepCount(0L); //设置上次步数
		app.setAvatar(""); //清空头像
        app.setProfileCache("");
        dbManager.DelTableAllData("SPLASH_IMAGE_TABLE"); //删除数据库启动图片表数据
        //保存当前登录成功的账号
        AccountTableItem accountItem = new AccountTableItem();
        accountItem.setUserId(userData.getUserId().trim());
        accountItem.setUserName(username);
        accountItem.setToken(userData.getToken().trim());
        accountItem.setHeadImg("0");
        // The row is updated when isColumn finds this user id and inserted otherwise; an
        // SQLException is only printed and the login continues.
        try {
            if (dbManager.isColumn(userData.getUserId())) { //列userID数据库存中在
                dbManager.UpdateAccountDataItem(accountItem); //更新数据
            } else {
                dbManager.InsertAccountDataItem(accountItem); //插入数据
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The per-user contacts table and the MIMC login run before any screens are closed.
        createContactsTable(userData.getUserId());
        loginMimc(userData); //登录小米即时通讯
        LoadingDialogUtils.dismiss();
        String isBasicInfo = app.getIsBasicInfo();
        Intent intent = new Intent();
        // All activities in AppManager's stack are finished before the next screen starts; this
        // activity also calls finish() at the end.
        AppManager.getInstance().finishAllActivity(); //清除栈内所有activity
        // isBasicInfo "1" sends the user to BaseInfoActivity first; otherwise a LoginCarrier
        // passed under INTERCEPTOR_INVOKER resumes the screen that required login, or MainActivity
        // opens.
        if ("1".equals(isBasicInfo)) { //没有完善信息
            intent.putExtra("isFinshActivity", "0");
            intent.setClass(this, BaseInfoActivity.class);
            startActivity(intent);
        }else {
            LoginCarrier loginCarrier = getIntent().getParcelableExtra("INTERCEPTOR_INVOKER");
            if (loginCarrier != null) {
				// For the doctor scan target the user record is fetched first and isVip is saved.
				// A failed request or non-200 reply opens MainActivity, isVip "0" shows the VIP
				// toast and opens MainActivity, and any other value invokes the carrier.
				if (loginCarrier.target.contains("ZxingSearchDoctorActivity")) {
					KYunHealthApplication application = KYunHealthApplication.getInstance();
					RequestCall requestCall = HttpUtils.get("/user/" + application.getLoginUserId()).build();
					requestCall.execute(new StringCallback() {

						@Override
						public void onResponse(String response, int id) {
							parseResponse(response, id);
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							ToastUtils.show(getApplicationContext(), R.string.default_toast_net_request_failed);
							intent.setClass(LoginActivity.this, MainActivity.class);
							startActivity(intent);
						}

						public void parseResponse(String response, int id) {
							BaseEntity<PersonInfoEntity> basePersonInfoGson = new Gson().fromJson(response, new TypeToken<BaseEntity<PersonInfoEntity>>(){}.getType());
							if (basePersonInfoGson == null || !"200".equals(basePersonInfoGson.getCode())) {
								ToastUtils.show(getApplicationContext(), R.string.default_toast_server_back_error);
								intent.setClass(LoginActivity.this, MainActivity.class);
								startActivity(intent);
							} else {
								PersonInfoEntity personInfoEntity = basePersonInfoGson.getDetail();
								application.setIsVip(personInfoEntity.getIsVip());
								if ("0".equals(personInfoEntity.getIsVip())) {
									ToastUtils.show(getApplicationContext(), "您已是VIP用户！");
									intent.setClass(LoginActivity.this, MainActivity.class);
									startActivity(intent);
								} else {
									loginCarrier.invoke(LoginActivity.this);
								}
							}

						}
					});
				} else {
					loginCarrier.invoke(LoginActivity.this);
				}
            } else {
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            }
        }

        // Runs right after the next screen starts, without waiting for the VIP request above.
        finish();
    }

    /**
     * 小米IM登录
     * @param userData
     */
    private void loginMimc(LoginDataEntity userData) {
        // An empty MIMC token skips the IM login; each outcome is only logged.
        if (TextUtils.isEmpty(userData.getMIMCtoken())) {
            LogUtils.info(TAG, "MIMCtoken为空");
        }else {
            MIMCUser mimcUser = MIMCUserManager.getInstance().createUser(userData.getUserId(), userData.getMIMCtoken());
            if (mimcUser != null) {
                if (mimcUser.login()) {
                    LogUtils.info(TAG, "小米即时通讯登录成功");
                }else {
                    LogUtils.info(TAG, "小米即时通讯登录失败");
                }
            }else {
                LogUtils.info(TAG, "mimcUser为空");
            }
        }
    }

    /**
     * Creates the contacts table for the given user id through MIMCContactsDao.
     */
    private void createContactsTable(String userId) {
        //创建联系人数据表
        MIMCContactsDao mimcContactsDao = new MIMCContactsDao(app);
        mimcContactsDao.createTable(userId);
    }

    /**
     * Completes a QQ or WeChat login with login type "1". The account is stored with an empty user
     * name and openId as its token, and the platform nickname and avatar URL go into the account
     * row. Routing matches completeLogin without the VIP check.
     */
    private void completeWechatLogin(LoginDataEntity userData) {
		this.stopService(new Intent(getApplicationContext(), StepService.class));
		MIMCClientManager.getInstance().reset();
		app.setUserId(userData.getUserId().trim());
		app.setAccount("", openId);
		app.setIsBasicInfo(userData.getIsBasicInfo().trim());
		app.setNickName(nickName);
		app.setLoginType("1");
		app.setLastStepCount(0L); //设置上次步数
		app.setAvatar(""); //清空头像
		app.setProfileCache("");
		dbManager.DelTableAllData("SPLASH_IMAGE_TABLE"); //删除数据库启动图片表数据
		//保存当前登录成功的账号
		AccountTableItem accountItem = new AccountTableItem();
		accountItem.setUserId(userData.getUserId().trim());
		accountItem.setUserName(accountTitle);
		accountItem.setNickName(nickName);
		// openId is stored as the token here, unlike the server token used by the other two paths.
		accountItem.setToken(openId);
		accountItem.setHeadImg(avatarUrl);
		try {
			if (dbManager.isColumn(userData.getUserId())) { //列userID数据库存中在
				dbManager.UpdateAccountDataItem(accountItem); //更新数据
			} else {
				dbManager.InsertAccountDataItem(accountItem); //插入数据
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		createContactsTable(userData.getUserId());
		loginMimc(userData); //登录小米即时通讯
		LoadingDialogUtils.dismiss();
		String isBasicInfo = app.getIsBasicInfo();
		Intent intent = new Intent();
        AppManager.getInstance().finishAllActivity(); //清除栈内所有activity
		if ("1".equals(isBasicInfo)) { //没有完善信息
			intent.putExtra("isFinshActivity", "0");
			intent.setClass(this, BaseInfoActivity.class);
			startActivity(intent);
		}else {
			LoginCarrier loginCarrier = getIntent().getParcelableExtra("INTERCEPTOR_INVOKER");
			if (loginCarrier != null) {
				loginCarrier.invoke(LoginActivity.this);
			} else {
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			}
		}

		finish();
	}

	/**
	 * Completes an ID card login with the server token, login type "2" and the card name as
	 * nickname; only this path passes gender and birthday on to BaseInfoActivity.
	 */
	private void completeCardLogin(LoginDataEntity userData) {
		this.stopService(new Intent(getApplicationContext(), StepService.class));
		MIMCClientManager.getInstance().reset();
		app.setUserId(userData.getUserId().trim());
		app.setAccount("", userData.getToken().trim());
		app.setIsBasicInfo(userData.getIsBasicInfo().trim());
		app.setNickName(nickName);
		app.setLoginType("2");
		app.setLastStepCount(0L); //设置上次步数
		app.setAvatar(""); //清空头像
		app.setProfileCache("");
		dbManager.DelTableAllData("SPLASH_IMAGE_TABLE"); //删除数据库启动图片表数据
		//保存当前登录成功的账号
		AccountTableItem accountItem = new AccountTableItem();
		accountItem.setUserId(userData.getUserId().trim());
		accountItem.setUserName(accountTitle);
		accountItem.setNickName(nickName);
		accountItem.setToken(userData.getToken().trim());
		accountItem.setHeadImg("0");
		try {
			if (dbManager.isColumn(userData.getUserId())) { //列userID数据库存中在
				dbManager.UpdateAccountDataItem(accountItem); //更新数据
			} else {
				dbManager.InsertAccountDataItem(accountItem); //插入数据
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		createContactsTable(userData.getUserId());
		loginMimc(userData); //登录小米即时通讯
		LoadingDialogUtils.dismiss();
		String isBasicInfo = app.getIsBasicInfo();
		Intent intent = new Intent();
        AppManager.getInstance().finishAllActivity(); //清除栈内所有activity
		if ("1".equals(isBasicInfo)) { //没有完善信息
			intent.putExtra("isFinshActivity", "0");
			// Gender "男" maps to "1" and anything else to "0"; the birthday is reformatted, so
			// "19900521" becomes "1990-05-21", which needs at least six characters.
			intent.putExtra("cardGender", cardGender.equals("男") ? "1" : "0");
			intent.putExtra("cardBirthday", cardBirthday.substring(0, 4) + "-" + cardBirthday.substring(4, 6) + "-" + cardBirthday.substring(6));
			intent.setClass(this, BaseInfoActivity.class);
			startActivity(intent);
		}else {
			LoginCarrier loginCarrier = getIntent().getParcelableExtra("INTERCEPTOR_INVOKER");
			if (loginCarrier != null) {
				loginCarrier.invoke(LoginActivity.this);
			} else {
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			}
		}

		finish();
	}

}
