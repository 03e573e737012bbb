/*
 * Drives one screen used for both sign-up and password recovery, chosen by the isRegister extra
 * read while the action bar is set up. The user types a mobile number, asks for an SMS code, then
 * enters the code and a password. onClick checks these fields and posts them as a form, parses
 * each reply with Gson into a BaseEntity, and treats code "200" as success. Asking for a code
 * locks the button and the mobile field; startCountdown unlocks them after about sixty seconds,
 * and unlockCaptchaRequest unlocks them early on failure. Identity card details come back from a
 * second screen through onActivityResult and are then added to the sign-up form.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.GetCaptchaEntity;
import com.elvitec.android.aoyahealth.entity.LoginDataEntity;
import com.elvitec.android.aoyahealth.service.StepService;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class RegisterActivity extends BaseActivity {

	/**
	 * Request code for the identity card screen; onActivityResult reads the card extras only when
	 * a result carries this code together with RESULT_OK.
	 */
	private static final int REQUEST_IDENTITY_CARD = 0x0A;
	private static final String PASSWORD_PARAM = "password";
	private static final String MOBILE_PARAM = "mobile";
	private static final String CAPTCHA_PARAM = "captcha";
	private static final String INVITE_CODE_PARAM = "inviteCode";
	/**
	 * Recovery sends the password under this key instead of PASSWORD_PARAM, together with the same
	 * mobile and captcha keys.
	 */
	private static final String NEW_PASSWORD_PARAM = "newPassword";

	private EditText usernameInput;
	private EditText captchaInput;
	private EditText passwordInput;
	private ImageButton usernameDeleteButton;
	private ImageButton captchaDeleteButton;
	private ImageButton passwordDeleteButton;
	private Button getCaptchaButton;
	private Button completeButton;
	private Button cannotGetCaptchaButton;
	private CheckBox agreementCheckBox;
	private LinearLayout findPwdLayout;
	private Button loginButton;
	private View inviteCodeLayout;
	private View inviteCodeFocusBg;
	private ImageButton inviteCodeDeleteButton;
	private EditText inviteCodeInput;
	private TextView agreementText;
	private View cardInfoLayout;
	private TextView cardNameText;
	private TextView cardNumberText;
	private ActionBar actionBar;
	// 默认为true。是注册，如果不是注册，那么我这里就是找回密码
	private Boolean isRegister;
	/**
	 * Seconds left in the resend countdown. startCountdown lowers it once per second and sets it
	 * back to 60 when it reaches zero, so the next successful request starts a fresh minute.
	 */
	private int RECLEN = 60;
	/**
	 * Both start empty, so the sign-up form leaves out realName and identityCard until the
	 * identity card screen returns two non-empty values.
	 */
	private String cardName = "";
	private String cardNumber = "";
	/**
	 * Built with no looper argument, so it posts to the thread that creates the activity; that is
	 * why the countdown runnable can change the button text directly.
	 */
	private final Handler handler = new Handler();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initActionBar() {
		// isRegister is set only when an intent is present; adjustForMode and onClick read it
		// afterwards, so this has to run before either of them.
		Intent data = getIntent();
		if (data != null) {
			isRegister = data.getBooleanExtra("isRegister",true);
		}
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.register_btn_str));
		actionBar.setBackAction(new ActionBar.ActionBarAction() {

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return -1;
			}
		});

		// The plus action opens the identity card screen with the current card values as extras
		// and waits for its result under REQUEST_IDENTITY_CARD.
		actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {

			@Override
			public void performAction(View view) {
				Intent intent = new Intent(RegisterActivity.this,
						IdentityCardActivity.class);
				intent.putExtra("cardName", cardName);
				intent.putExtra("cardNumber", cardNumber);
				startActivityForResult(intent, REQUEST_IDENTITY_CARD);
			}

			@Override
			public int getDrawable() {
				return -1;
			}
		});
	}

	@Override
	protected void initViews() {
		usernameInput = (EditText) findViewById(R.id.edt_register_input_username);
		captchaInput = (EditText) findViewById(R.id.edt_register_input_captcha);
		passwordInput = (EditText) findViewById(R.id.edt_register_input_password);
		usernameDeleteButton = (ImageButton) findViewById(R.id.imgBtn_register_username_delete);
		captchaDeleteButton = (ImageButton) findViewById(R.id.imgBtn_register_captcha_delete);
		passwordDeleteButton = (ImageButton) findViewById(R.id.imgBtn_register_password_delete);
		getCaptchaButton = (Button) findViewById(R.id.btn_register_get_captcha);
		completeButton = (Button) findViewById(R.id.btn_register_complete);
		cannotGetCaptchaButton = (Button) findViewById(R.id.btn_register_cannot_get_captcha);
		agreementCheckBox = (CheckBox) findViewById(R.id.chb_register_agreements);
		findPwdLayout = (LinearLayout) findViewById(R.id.llayout_regiser_distinct_find_pwd);
		loginButton = (Button) findViewById(R.id.btn_register_to_login);
		inviteCodeLayout = findViewById(R.id.rlayout_register_invite_code);
		inviteCodeFocusBg = findViewById(R.id.view_invite_code_focus_bg);
		inviteCodeDeleteButton = (ImageButton) findViewById(R.id.imgBtn_register_invite_code_delete);
		inviteCodeInput = (EditText) findViewById(R.id.edt_register_input_invite_code);
		loginButton = (Button) findViewById(R.id.btn_register_to_login);
		agreementText = (TextView) findViewById(R.id.ky_register_xieyi);
		cardInfoLayout = findViewById(R.id.rlayout_register_card_info);
		cardNameText = (TextView) findViewById(R.id.edt_register_input_card_name);
		cardNumberText = (TextView) findViewById(R.id.edt_register_input_card_number);

	}

	@Override
	protected void initListeners() {
		getCaptchaButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		cannotGetCaptchaButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		// Each delete button is shown only while its field is focused and not empty. The text
		// watcher covers typing, and the focus listener covers gaining or losing focus with text
		// already present.
		usernameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
										int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				usernameDeleteButton
						.setVisibility(usernameInput.isFocused()
								&& s.length() > 0 ? View.VISIBLE
								: View.INVISIBLE);
			}
		});

		usernameInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						usernameDeleteButton
								.setVisibility(usernameInput.getText().length() > 0
										&& hasFocus ? View.VISIBLE
										: View.INVISIBLE);
					}
				});

		usernameDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				usernameInput.setText("");
			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				passwordDeleteButton
						.setVisibility(passwordInput.isFocused()
								&& s.length() > 0 ? View.VISIBLE
								: View.INVISIBLE);
			}
		});

		passwordInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						passwordDeleteButton
								.setVisibility(passwordInput.getText().length() > 0
										&& hasFocus ? View.VISIBLE
										: View.INVISIBLE);
					}
				});

		passwordDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});

		inviteCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				inviteCodeDeleteButton
						.setVisibility(inviteCodeInput.isFocused()
								&& s.length() > 0 ? View.VISIBLE
								: View.INVISIBLE);
			}
		});

		inviteCodeDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inviteCodeInput.setText("");
			}
		});

	}

	@Override
	protected void adjustForMode() {
		// Recovery mode reuses the same form: only the title and the password hint change, and the
		// rows used only for sign-up are hidden.
		if (!isRegister){
			actionBar.setTitle(getString(R.string.find_pwd_title));
			passwordInput.setHint(getString(R.string.register_please_input_new_password));
			findPwdLayout.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			inviteCodeLayout.setVisibility(View.GONE);
			inviteCodeFocusBg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The animation, intent and bundle are built on every click, but the intent and bundle are
		// used only by the two web page cases.
		final Animation shakeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.ky_health_shake);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.btn_register_complete:

				// Sign-up and recovery both require the agreement box to be ticked before any
				// field is checked.
				if (!agreementCheckBox.isChecked()) {
					ToastUtils.showToast(this,
							R.string.register_agree_to_agreement);
					return;
				}

				// The trimmed mobile must have exactly 11 characters and pass
				// StringUtils.isMobileNumber. Because && short-circuits, a 10-character entry
				// fails the length test and isMobileNumber is never called.
				if (usernameInput.getText().toString().trim().length() == 11
						&& StringUtils.isMobileNumber(usernameInput.getText()
						.toString().trim())) {
					// An empty code shakes and focuses the code field with no toast, unlike the
					// password check below.
					if (captchaInput.getText().toString().trim().length() == 0) {
						captchaInput.startAnimation(shakeAnimation);
						captchaInput.requestFocus();
						return;
					}
					// Passwords shorter than 6 characters after trimming are refused. Spaces at
					// the ends do not count, so "  abc12  " has 5 characters.
					if (passwordInput.getText().toString().trim().length() < 6) {
						passwordInput.startAnimation(shakeAnimation);
						passwordInput.requestFocus();
						ToastUtils.showToast(this,
								R.string.login_pwd_not_enough);
						return;
					}

					// Network availability is checked before any request is built; when offline,
					// only a toast is shown and nothing is sent.
					if (NetworkUtils.isNetworkAvailable(this)) {


						if (isRegister) {// 如果是注册
							PostFormBuilder postFormBuilder = HttpUtils
									.post("/user");
							// The identity fields are sent only as a pair; if either one is empty,
							// neither is added.
							if (!TextUtils.isEmpty(cardName)
									&& !TextUtils.isEmpty(cardNumber)) {
								postFormBuilder.addParams("realName", cardName)
										.addParams("identityCard", cardNumber);
							}
							postFormBuilder
									.addParams(
											MOBILE_PARAM,
											usernameInput.getText().toString()
													.trim())
									.addParams(
											CAPTCHA_PARAM,
											captchaInput.getText().toString()
													.trim())
									.addParams(
											PASSWORD_PARAM,
											passwordInput
													.getText()
													.toString()
													.trim()).build()
									.execute(new StringCallback() {
										@Override
										public void onResponse(String response,int id) {
											// handleResponse is reached through this because it
											// belongs to the same anonymous callback, not to the
											// activity.
											this.handleResponse(response,id);
										}

										@Override
										public void onError(Call call,Exception e,int id) {
											e.printStackTrace();
											ToastUtils
													.showToast(
															RegisterActivity.this,
															R.string.ky_toast_net_failed_again);
										}

							public void handleResponse(String response,int id) {
								// Gson returns null for an empty reply body, which is why the null
								// branch shows a server error toast instead of reading fields.
								BaseEntity<LoginDataEntity> loginDataEntity = new Gson()
										.fromJson(
												response,
												new TypeToken<BaseEntity<LoginDataEntity>>() {
												}.getType());

								if (loginDataEntity == null) {
									ToastUtils
											.showToast(
													RegisterActivity.this,
													R.string.default_toast_server_back_error);
								} else if ("200"
										.equals(loginDataEntity
												.getCode())) {// 请求成功
									// On success the step service is stopped before the login data
									// is handed back and the screen closes.
									stopService(new Intent(getApplicationContext(),StepService.class));
									returnLoginResult(loginDataEntity
											.getDetail());
								} else {
									// Any code other than "200" shows the server's description in
									// a dialog and leaves the form filled in, so the user can
									// correct it and retry.
									showErrorDialog(loginDataEntity
											.getDescription());
								}
							}

					});
			}else { /******************* 找回密码/修改密码 **********************/
								// Recovery posts the mobile, code and new password. The reply is
								// parsed with GetCaptchaEntity as its detail type, and only its
								// code and description are read.
								HttpUtils
										.post(
												"/user/password/new")
												.addParams(
														MOBILE_PARAM,
														usernameInput.getText()
																.toString().trim())
												.addParams(
														CAPTCHA_PARAM,
														captchaInput.getText()
																.toString().trim())
												.addParams(
														NEW_PASSWORD_PARAM,
														passwordInput.getText()
																.toString().trim()).build().execute(
										new StringCallback() {
											@Override
											public void onResponse(
													String response,int id) {
												this.handleResponse(response,id);
											}

											@Override
											public void onError(Call call, Exception e,int id) {
												e.printStackTrace();
												ToastUtils
														.showToast(
																RegisterActivity.this,
																R.string.ky_toast_net_failed_again);
											}

											public void handleResponse(
													String response,int id) {
												BaseEntity<GetCaptchaEntity> getCaptchaEntity = new Gson()
														.fromJson(
																response,
																new TypeToken<BaseEntity<GetCaptchaEntity>>() {
																}.getType());
												if (getCaptchaEntity == null) {
													ToastUtils
															.showToast(
																	RegisterActivity.this,
																	R.string.default_toast_server_back_error);
												} else if ("200"
														.equals(getCaptchaEntity
																.getCode())) {// 请求成功
													/**
													 * 保存登陆的用户名和密码
													 */
													KYunHealthApplication
															.getInstance()
															.saveLoginInfo(
																	usernameInput
																			.getText()
																			.toString()
																			.trim(),
																	"");

													// After a password change the screen shows a toast
													// and closes; unlike sign-up, it sets no result for
													// the caller.
													ToastUtils
															.showToast(
																	RegisterActivity.this,
																	"修改密码成功，请重新登录！");
													finish();
												} else {
													showErrorDialog(getCaptchaEntity
															.getDescription());
												}
											}
										});
							}

					} else {
						ToastUtils.showToast(this,
								R.string.ky_str_login_login_open_net);
					}
				} else {
					usernameInput.startAnimation(shakeAnimation);
					usernameInput.requestFocus();
					ToastUtils.showToast(this,
							R.string.ky_toast_mobile_addres_error);
				}

				break;
			case R.id.btn_register_get_captcha:

				// The length is checked on the raw text while the request sends the trimmed text.
				// A number typed with one trailing space therefore has 12 characters and goes to
				// the outer else branch with the name hint toast.
				String captcha = usernameInput.getText().toString();

				if (captcha != null && captcha.length() == 11) {
					if (StringUtils.isMobileNumber(captcha)) {

						if (NetworkUtils.isNetworkAvailable(this)) {
							// Both the mobile field and the button are locked before the request
							// is sent. They are unlocked when startCountdown reaches zero, or at
							// once when the request fails.
							usernameInput.setFocusable(false);
							getCaptchaButton.setClickable(false);
							captchaInput.requestFocus();

							PostFormBuilder builder;

							// The two branches differ only in the flag value: "0" when isRegister
							// is true, "1" otherwise.
							if (isRegister) {
								builder = HttpUtils.post("/sms/send")
										.addParams(
										MOBILE_PARAM,
										usernameInput.getText().toString().trim())
										.addParams("flag", "0");
							} else {
								builder = HttpUtils.post("/sms/send")
										.addParams(
										MOBILE_PARAM,
										usernameInput.getText().toString().trim())
										.addParams("flag", "1");
							}
							 builder
									 .build()
								     .execute(new StringCallback() {
										@Override
										public void onResponse(String response,int id) {
											this.handleResponse(response,id);
										}
										@Override
										public void onError(Call call, Exception e,int id) {
											e.printStackTrace();
											// The lock set before sending is lifted on a network
											// error, since no countdown will start to lift it.
											unlockCaptchaRequest();
											ToastUtils
													.showToast(
															RegisterActivity.this,
															R.string.ky_toast_net_failed_again);
										}

										public void handleResponse(String response,int id) {
											BaseEntity<GetCaptchaEntity> getCaptchaEntity = new Gson()
													.fromJson(
															response,
															new TypeToken<BaseEntity<GetCaptchaEntity>>() {
															}.getType());

											if (getCaptchaEntity == null) {
												// A null body also lifts the lock at once, before
												// the server error toast.
												unlockCaptchaRequest();
												ToastUtils
														.showToast(
																RegisterActivity.this,
																R.string.default_toast_server_back_error);
											} else if ("200"
													.equals(getCaptchaEntity
															.getCode())) {// 请求成功
												// The countdown starts only when the body carries
												// code "200". A null body or any other code unlocks
												// the button and the mobile field at once.
												startCountdown();
											} else {
												unlockCaptchaRequest();
												showErrorDialog(getCaptchaEntity
														.getDescription());
											}
										}
									});
						} else {
							ToastUtils.showToast(this,
									R.string.ky_str_login_login_open_net);
						}

					} else {
						usernameInput.startAnimation(shakeAnimation);
						usernameInput.requestFocus();
						ToastUtils.showToast(this,
								R.string.ky_toast_mobile_addres_error);
					}
				} else {
					usernameInput.startAnimation(shakeAnimation);
					usernameInput.requestFocus();
					ToastUtils.showToast(this,
							R.string.ky_str_login_name_edit_hint);
				}
				break;
			// Going to login only closes this screen and sets no result.
			case R.id.btn_register_to_login:
				finish();
				break;
			// Both web page cases open WebViewActivity with a page address under "url" and a title
			// under "useSelfTitle" in the extras.
			case R.id.ky_register_xieyi:

				bundle.putString("url",
						"http://www.health-service.example/pages/user/serviceTerms.html");
				bundle.putString("useSelfTitle", getString(R.string.app_name)
						+ "协议");
				intent.setClass(this, WebViewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.btn_register_cannot_get_captcha:
				bundle.putString("url",
						"http://www.health-service.example/pages/html/knowledge/other/07005.html");
				bundle.putString("useSelfTitle", "无法收到验证码");
				intent.setClass(this, WebViewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
		}
	}

	private void returnLoginResult(LoginDataEntity loginDataEntity) {
		// The login data is marked before it is passed back. The caller reads it from the
		// "registerToLogin" extra, alongside the trimmed mobile under "username".
		loginDataEntity.setIsBasicInfo("1");
		Intent data = new Intent();
		data.putExtra("registerToLogin", loginDataEntity);
		data.putExtra("username", usernameInput.getText().toString().trim());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled results leave the stored card values and the card row
		// as they were.
		if (requestCode == REQUEST_IDENTITY_CARD && resultCode == RESULT_OK) {
			cardName = data.getStringExtra("cardName");
			cardNumber = data.getStringExtra("cardNumber");
			// The card row appears only when both values are non-empty, which matches the rule
			// that adds them to the sign-up form.
			if (!TextUtils.isEmpty(cardName) && !TextUtils.isEmpty(cardNumber)) {
				cardInfoLayout.setVisibility(View.VISIBLE);
				cardNameText.setText(cardName);
				cardNumberText.setText(cardNumber);
			} else {
				cardInfoLayout.setVisibility(View.GONE);
			}
			LogUtils.debug("onActivityResult", "cardName:" + cardName
					+ "\tCardNumber:" + cardNumber);
		}
	}

	private void showErrorDialog(String msg) {

		// The dialog is declared final so its own confirm listener can dismiss it. The title and
		// button label are fixed, and only the message varies.
		final ConfirmDialog2 confirmDialog = new ConfirmDialog2(this);
		confirmDialog.setTitleText("温馨提示");
		confirmDialog.setMessageText(msg);
		confirmDialog.setConfirmText("知道了");
		confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {

			@Override
			public void onClick(ConfirmDialog2 d) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	/**
	 * Lets the user edit the mobile field and request a captcha again.
	 */
	private void unlockCaptchaRequest() {
		getCaptchaButton.setClickable(true);
		usernameInput.setFocusableInTouchMode(true);
	}

	/**
	 * Holds the current countdown runnable so that it can name itself in removeCallbacks from
	 * inside run.
	 */
	private Runnable uithread;


	/**
	 * Posts a runnable that runs once a second on the handler and shows the seconds left on the
	 * button. Tracing from 60: the first tick shows 59 and the fifty-ninth shows 1. The sixtieth
	 * brings RECLEN to 0, restores the button label, unlocks the request controls and resets
	 * RECLEN to 60. The runnable then stops because it does not post itself again. The button
	 * stays unclickable the whole time, so a second countdown cannot start over this one.
	 */
	private void startCountdown() {
		uithread = new Runnable() {
			@Override
			public void run() {

				RECLEN--;
				if (RECLEN == -1) {
					handler.removeCallbacks(uithread);
				} else if (RECLEN <= 0) {
					handler.removeCallbacks(uithread);
					getCaptchaButton.setText(R.string.ky_str_btn_register_agin_get_captcha);
					unlockCaptchaRequest();
					RECLEN = 60;
				} else {
					getCaptchaButton.setText(RECLEN + "秒");
					handler.postDelayed(this, 1000);
				}
			}
		};
		// The first tick comes one second after a successful send, so the button keeps its
		// previous label for that first second.
		handler.postDelayed(uithread, 1000);
	}
}
