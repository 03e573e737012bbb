/*
 * Shows one group's details fetched from the server and lets the user act on them. The group id
 * from the launching intent drives a GET whose result fills the header, text fields, switches and
 * a row of member avatars. onResume runs that load on first display and again after a child screen
 * (member list, name editor, intro editor) reports a change through onActivityResult. For the
 * group leader, tapping the avatar runs a chain: permission request, picker popup, camera or
 * gallery, crop, then upload, using photo files prepared in initGroupData. The toggle switches,
 * quit and dissolve actions each post to the server, then update the cached groupInfo or close the
 * screen when the server returns code "200".
 */
package com.elvitec.android.aoyahealth.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.GroupIdEntity;
import com.elvitec.android.aoyahealth.entity.GroupInfoEntity;
import com.elvitec.android.aoyahealth.entity.MemberInfoEntity;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.SdCardUtils2;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.DensityUtils;
import com.elvitec.android.aoyahealth.utils.PhotoUtils;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.view.CircleImageView;
import com.elvitec.android.aoyahealth.view.PhotoPickerDialog;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Many handlers check groupInfo for null because it is only set after the first successful load;
 * until then, taps on the switches, quit button, member row and invite row do nothing.
 */
public class GroupInfoActivity extends BaseActivity {

	/**
	 * Static reference published in initToolbar and cleared in onDestroy; openCamera and the
	 * camera branch of onActivityResult pass it as the context for PhotoUtils and toasts.
	 */
	private static GroupInfoActivity instance;
	private ImageView groupIconView, topSwitch, allowSwitch;
	private LinearLayout groupNameLayout, groupInfoLayout, inviteFriendLayout, leaderOnlyLayout, memberIconsRow;
	private Button quitButton;
	private String groupId, groupAvatarUrl, groupDesc;
	private TextView nameText, introText, leaderText, numText, memberNumText, groupNameAlertText;
	/**
	 * Last group detail returned with code "200"; null until then and replaced on each reload. The
	 * switch handlers write the new value back into it after a successful post, so the next tap
	 * flips from the current state.
	 */
	private GroupInfoEntity groupInfo;
	private KYunHealthApplication app;
	private View dividerView;
	/**
	 * headPhotoFile receives the re-encoded crop result and is the file uploaded; the temp file is
	 * where the camera writes before cropping.
	 */
	private static final String HEAD_PHOTO_FILE_NAME = "head_photo.jpg";
	private static final String TEMP_PHOTO_FILE_NAME = "head_photo_temp.jpg";
	/**
	 * These three codes tell the photo steps apart in onActivityResult: pick or take, then crop.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_PICK_PHOTO = 2;
	private static final int REQUEST_CROP_PHOTO = 3;
	private File avatarDir;
	private PhotoPickerDialog photoPopup;
	private File headPhotoFile;
	private File tempPhotoFile;
	/**
	 * Set in cropPhoto just before the crop screen is launched; onActivityResult returns early if
	 * it is still null.
	 */
	private Uri cropOutputUri;
	private String userId;
	/**
	 * Starts empty so the size check in onClick works before the first load; loadGroupInfo
	 * replaces it with the server's list.
	 */
	private List<MemberInfoEntity> members = new ArrayList<MemberInfoEntity>();
	/**
	 * Looked up with the same id as memberIconsRow, so both fields refer to one layout.
	 */
	private LinearLayout memberIconsLayout;
	/**
	 * Results from these child screens carry an "isAlert" flag that decides whether onResume
	 * reloads.
	 */
	private static int REQUEST_GROUP_INTRO = 100, REQUEST_ALERT_NAME = 101, REQUEST_MEMBER_LIST = 102;
	// 是否需要重新加载数据
	private boolean needsReload = true, introChanged = false, nameChanged = false,
            memberListChanged = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_info;
    }

	@Override
    protected void initToolbar() {
        // Besides wiring the back button, this is where the static instance is published and
        // PhotoUtils is set up; openCamera and the crop paths rely on both.
        instance = this;
        PhotoUtils.init();
        TextView groupBack = findViewById(R.id.tv_group_back);
        groupBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

	@Override
	protected void initViews() {
		// 群头像
		groupIconView = (ImageView) findViewById(R.id.group_info_icon);
		// The activity is the click listener for every view registered here and for the photo
		// popup's buttons; all are dispatched by id in onClick.
		groupIconView.setOnClickListener(this);
		// 群名称
		nameText = (TextView) findViewById(R.id.group_info_name);
		// 群简介
		introText = (TextView) findViewById(R.id.group_info_introduction);
		// 群主
		leaderText = (TextView) findViewById(R.id.group_info_leader);
		// 群号
		numText = (TextView) findViewById(R.id.group_info_num);
		// 成员个数
		memberNumText = (TextView) findViewById(R.id.group_info_member_num);
		// 成员头像
		memberIconsRow = (LinearLayout) findViewById(R.id.ll_group_member_icon_show);
		// 置顶开关
		topSwitch = (ImageView) findViewById(R.id.iv_to_top_off_on);
		// 邀请好友布局
		inviteFriendLayout = (LinearLayout) findViewById(R.id.go_invite_friend);
		// 退出/解散群组按钮
		quitButton = (Button) findViewById(R.id.quit_group);
		// 群主可见部分
		dividerView = findViewById(R.id.devide_view_group_info);
		leaderOnlyLayout = (LinearLayout) findViewById(R.id.group_leader_only);
		allowSwitch = (ImageView) findViewById(R.id.iv_off_on);
		groupNameLayout = (LinearLayout) findViewById(R.id.alert_group_name);
		groupInfoLayout = (LinearLayout) findViewById(R.id.alert_group_info);
		groupNameAlertText = (TextView) findViewById(R.id.group_name_alert);

		memberIconsRow.setOnClickListener(this);
		topSwitch.setOnClickListener(this);
		allowSwitch.setOnClickListener(this);
		groupNameLayout.setOnClickListener(this);
		groupInfoLayout.setOnClickListener(this);
		inviteFriendLayout.setOnClickListener(this);
		quitButton.setOnClickListener(this);

		// Same id as memberIconsRow, so this returns the same layout, and the listener set below
		// is the same one set above.
		memberIconsLayout = (LinearLayout) findViewById(R.id.ll_group_member_icon_show);

		memberIconsLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.group_info_icon:
				if (groupInfo != null) {
					// A getIsMaster value of "0" marks the group leader (see loadGroupInfo), so
					// only the leader can change the group avatar.
					if ("0".equals(groupInfo.getIsMaster())) {
						// The photo directory is created again here in case it no longer exists
						// since initGroupData ran.
						if (!avatarDir.exists()) {
							avatarDir.mkdirs();
						}
						com.tbruyelle.rxpermissions2.RxPermissions request = new com.tbruyelle.rxpermissions2.RxPermissions(GroupInfoActivity.this);
						// RxPermissions emits one combined boolean that is true only when all
						// three permissions are granted; on a denial nothing is shown and no popup
						// opens.
						request.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
							.subscribe(granted -> {
							if(granted){
								showPhotoPopup();
							}
						});

					}
				}
				break;
			case R.id.ll_group_member_icon_show:
				// The member list opens only with more than one member, matching the "more" tile
				// that loadGroupInfo adds only when the list has more than one entry.
				if (null != groupInfo && members.size() > 1) {
					ArrayList<MemberInfoEntity> list = new ArrayList<MemberInfoEntity>();
					Intent intent = new Intent();
					MemberInfoEntity memberInfoEntity1;
					// Only id, name, avatar and isMaster are copied into fresh entities for the
					// parcelable extra; other member fields are not passed on.
					for (int i = 0;i<members.size();i++) {
						memberInfoEntity1 = new MemberInfoEntity();
						memberInfoEntity1.setId(members.get(i).getId());
						memberInfoEntity1.setName(members.get(i).getName());
						memberInfoEntity1.setAvatar(members.get(i).getAvatar());
						memberInfoEntity1.setIsMaster(members.get(i).getIsMaster());
						list.add(i,memberInfoEntity1);
					}
					intent.putParcelableArrayListExtra("memberList", list);
					intent.putExtra("isMaster", groupInfo.getIsMaster());
					intent.putExtra("groupId", groupId);
					intent.setClass(GroupInfoActivity.this, MemberListActivity.class);
					startActivityForResult(intent,REQUEST_MEMBER_LIST);
				}
				break;
			case R.id.iv_to_top_off_on:
				if (null != groupInfo) {
					// Flips the value: "0" becomes "1", and anything else, including null, becomes
					// "0". Example: top "0" posts "1".
					String top = "0".equals(groupInfo.getTop())?"1":"0";
					updateTopStatus(top);
				}
				break;
			case R.id.iv_off_on:
				if (null != groupInfo) {
					// Same flip as the top switch, applied to the isAllowed value.
					String isAllowed = "0".equals(groupInfo.getIsAllowed())?"1":"0";
					updateAllowStatus(isAllowed);
				}
				break;
			// The name editor opens even before a load, just without the "name" extra.
			case R.id.alert_group_name:
				Intent nameAlert = new Intent();
				nameAlert.putExtra("groupId", groupId);
				if (null != groupInfo) {
					nameAlert.putExtra("name", groupInfo.getGroupName());
				}
				nameAlert.setClass(GroupInfoActivity.this, AlertGroupNameActivity.class);
				startActivityForResult(nameAlert,REQUEST_ALERT_NAME);
				break;
			case R.id.alert_group_info:
				Intent alert = new Intent();
				alert.putExtra("groupId", groupId);
				if (null != groupInfo) {
					alert.putExtra("desc", groupInfo.getGroupDesc());
				}
				alert.setClass(GroupInfoActivity.this, GroupIntroActivity.class);
				startActivityForResult(alert,REQUEST_GROUP_INTRO);
				break;
			case R.id.go_invite_friend:
				if (groupInfo != null) {
					Intent intent = new Intent();
					intent.putExtra("groupName", groupInfo.getGroupName());
					intent.putExtra("groupAvatar", groupInfo.getAvatar());
					intent.putExtra("invite", groupInfo.getInvitationCode());
					intent.setClass(GroupInfoActivity.this, InviteFriendActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.quit_group:
				if (null != groupInfo) {
					// The leader ("0") gets the dissolve dialog, type "0"; every other member gets
					// the quit dialog, type "1".
					if("0".equals(groupInfo.getIsMaster())){
						showConfirmDialog("0");
					}else{
						showConfirmDialog("1");
					}
				}
				break;
			// These three ids belong to the photo popup's buttons, so they only arrive after
			// showPhotoPopup has created photoPopup.
			case R.id.btn_take_photo://拍照
				photoPopup.dismiss();
				openCamera();
				break;
			case R.id.btn_pick_photo://从相册中选择
				photoPopup.dismiss();
				openGallery();
				break;
			case R.id.btn_cancel:
				photoPopup.dismiss();
				break;
		}
	}

	private void showPhotoPopup(){
		// A new popup is built on each tap; passing this as the listener routes its button clicks
		// back into onClick.
		photoPopup = new PhotoPickerDialog(this,this);
		photoPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}
	public void openGallery() {
		try {
			//利用系统自带的相册程序可以认为是一个系统的Activity
			Intent intent = new Intent(Intent.ACTION_PICK);
			// The chosen image comes back under REQUEST_PICK_PHOTO, and its data URI is passed to
			// cropPhoto.
			intent.setType("image/*");
			//REQUEST_PICK_PHOTO 请求识别码
			startActivityForResult(intent,REQUEST_PICK_PHOTO);
		}catch(android.content.ActivityNotFoundException ex) {
			ToastUtils.show(this, "设备缺少图片查看器");
		}
	}
	public void openCamera() {
		// On success the camera writes to tempPhotoFile, which onActivityResult then sends to
		// cropPhoto.
		if (SdCardUtils2.hasSdCard()) {
			PhotoUtils.openCamera(instance,tempPhotoFile, REQUEST_TAKE_PHOTO);
		} else {
			ToastUtils.show(instance ,"未找到存储卡，无法存储照片！");
		}
	}
	//裁剪框
	private void cropPhoto(Uri uri) {
		try {
			// Uses the crop action string rather than a public API constant; if no app handles it,
			// the catch below shows a toast instead.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// 裁剪框的比例，1：1
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// 裁剪后输出图片的尺寸大小
			intent.putExtra("outputX", 190);
			intent.putExtra("outputY", 190);

			intent.putExtra("outputFormat", "JPEG");// 返回格式
			intent.putExtra("noFaceDetection", true);
			// With return-data false, the crop app writes to the "output" URI instead of putting a
			// bitmap in the result intent.
			intent.putExtra("return-data", false);
			//添加这一句表示对目标应用临时授权该Uri所代表的文件
			if (Build.VERSION.SDK_INT >= 24) {
				intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			// Points at the same file name in the photo directory as headPhotoFile; the crop
			// branch of onActivityResult reads the image back from this URI.
			cropOutputUri = Uri.parse("file:///" + PhotoUtils.getPhotoDirPath() + File.separator + HEAD_PHOTO_FILE_NAME);

			intent.putExtra("output", cropOutputUri);
			//REQUEST_CROP_PHOTO请求区分标识
			startActivityForResult(intent, REQUEST_CROP_PHOTO);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(this, "设备缺少图片编辑器");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch checks only that data is present, not resultCode, before cropping the
		// returned URI.
		if (requestCode == REQUEST_PICK_PHOTO) {
			// 从相册选取后进行裁剪
			if (data != null) {
				cropPhoto(data.getData());
			}
		} else if (requestCode == REQUEST_TAKE_PHOTO && Activity.RESULT_OK == resultCode) {
			// 拍照后进行裁剪
			cropPhoto(PhotoUtils.getUriForFile(instance,tempPhotoFile));
		} else if (requestCode == REQUEST_CROP_PHOTO) {
			if (Activity.RESULT_OK == resultCode) {
				try {
					//保存裁剪后的图片并上传
					if (cropOutputUri == null) {
						return;
					}
					// Reads the crop output back, re-encodes it as JPEG at quality 100 into
					// headPhotoFile, then uploads that file; any exception is printed and the
					// upload skipped.
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropOutputUri));
					FileOutputStream fos = new FileOutputStream(headPhotoFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					uploadAvatar(headPhotoFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (tempPhotoFile.length() > 0) {
				tempPhotoFile.delete();
			}
		}
		// These checks run after the photo branches and ignore resultCode; a true "isAlert" makes
		// the next onResume reload the group.
		if (requestCode == REQUEST_MEMBER_LIST && data != null) {
			memberListChanged = data.getBooleanExtra("isAlert", false);
		}
		if (requestCode == REQUEST_GROUP_INTRO && data != null) {
			introChanged = data.getBooleanExtra("isAlert", false);
		}
		if (requestCode == REQUEST_ALERT_NAME && data != null) {
			nameChanged = data.getBooleanExtra("isAlert", false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传头像
	 */
	private void uploadAvatar(File file) {
		if(NetworkUtils.isNetworkAvailable((Context) this)){
			// Sends a multipart post with the file under "avatar" plus the login user id; on code
			// "200" the avatar URL returned by the server is loaded into the header icon.
			HttpUtils.post("/group/avatar/" + groupId).addFile("avatar", HEAD_PHOTO_FILE_NAME, file).addParams("userId", app.getLoginUserId()).build()
			.execute(new StringCallback() {

				@Override
				public void onResponse(Object response, int arg1) {
					handleResponse((String)response, arg1);
				}

				public void handleResponse(String response, int arg1) {
					BaseEntity<GroupIdEntity> baseEntity = new Gson().fromJson(response,
							new TypeToken<BaseEntity<GroupIdEntity>>(){}.getType());
					if ("200".equals(baseEntity.getCode())) {
						GroupIdEntity entity = baseEntity.getDetail();
						// 加载头像
						Glide.with(GroupInfoActivity.this).load(entity.getAvatar()).dontAnimate().into(groupIconView);
					} else {
						ToastUtils.show(GroupInfoActivity.this, baseEntity.getDescription());
					}
				}

				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {
					ToastUtils.show(GroupInfoActivity.this, R.string.default_toast_net_request_failed);
				}

				@Override
				public void onAfter(int id) {
					// The loading dialog shown in onBefore is dismissed here on both success and
					// error.
					LoadingDialogUtils.dismiss();
					super.onAfter(id);
				}

				@Override
				public void onBefore(Request request, int id) {
					LoadingDialogUtils.show(GroupInfoActivity.this, false, "正在上传中...");
					super.onBefore(request, id);
				}

			});
		}else {
			ToastUtils.show(this, R.string.connect_failuer_toast);
		}
	}


	/**
	 * Type "0" means dissolve and "1" means quit; any other value gives a dialog with no message
	 * whose confirm button only dismisses it.
	 */
	private void showConfirmDialog(final String type) {
		final ConfirmDialog2 dialog = new ConfirmDialog2(this);
		dialog.setTitleText("温馨提示");
		if ("1".equals(type)) {
			dialog.setMessageText("是否确定退出该群组");
		} else if ("0".equals(type)) {
			dialog.setMessageText("是否确定解散该群组");
		}
		dialog.setConfirmText("确定");
		dialog.setCancelText("取消");
		dialog.show();
		// The listeners are attached after show(); confirm starts the request and dismisses the
		// dialog at once, without waiting for the response.
		dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
			@Override
			public void onClick(ConfirmDialog2 dialogs) {
				if("1".equals(type)) {
					quitGroup();
				} else if ("0".equals(type)) {
					deleteGroup();
				}
				dialog.dismiss();
			}
		});
		dialog.setCancelListener(new ConfirmDialog2.ConfirmDialogListener() {
			@Override
			public void onClick(ConfirmDialog2 dialogs) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 解散群组
	 */
	private void deleteGroup() {
		if (NetworkUtils.isNetworkAvailable((Context) this)) {

			// Uses app.getLoginUserId() directly, which gives the same user id that initGroupData
			// stored in userId.
			HttpUtils.post("/group/delete/" + groupId).addParams("userId", app.getLoginUserId()).build().execute(new StringCallback() {
				@Override
				public void onResponse(Object response ,int arg1) {
					handleResponse((String)response, arg1);
				}

				public void handleResponse(String response, int arg1) {
					BaseEntity baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity>(){}.getType());
					// On success the screen closes without setting a result for the caller.
					if ("200".equals(baseEntity.getCode())) {
						finish();
					} else {
						ToastUtils.show(GroupInfoActivity.this, baseEntity.getDescription());
					}
				}

				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {
					ToastUtils.show(GroupInfoActivity.this, R.string.default_toast_net_request_failed);
				}

				@Override
				public void onAfter(int id) {
					LoadingDialogUtils.dismiss();
					super.onAfter(id);
				}

				@Override
				public void onBefore(Request request, int id) {
					LoadingDialogUtils.show(GroupInfoActivity.this, false, "");
					super.onBefore(request, id);
				}
			});
		} else {
			ToastUtils.show(this, R.string.connect_failuer_toast);
		}
	}

	/**
	 * 退出群组
	 */
	private void quitGroup() {
		if (NetworkUtils.isNetworkAvailable((Context) this)) {
			HttpUtils.post("/group/quit/" + groupId).addParams("userId", userId).build().execute(new StringCallback() {
				@Override
				public void onResponse(Object response, int arg1) {
					handleResponse((String)response, arg1);
				}

				public void handleResponse(String response, int arg1) {
					BaseEntity baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity>(){}.getType());
					// On success the screen closes; any other code shows the server's description.
					if ("200".equals(baseEntity.getCode())) {
						GroupInfoActivity.this.finish();
					} else {
						ToastUtils.show(GroupInfoActivity.this, baseEntity.getDescription());
					}
				}

				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {
					ToastUtils.show(GroupInfoActivity.this, R.string.default_toast_net_request_failed);
				}

				@Override
				public void onAfter(int id) {
					LoadingDialogUtils.dismiss();
					super.onAfter(id);
				}

				@Override
				public void onBefore(Request request, int id) {
					LoadingDialogUtils.show(GroupInfoActivity.this, false, "");
					super.onBefore(request, id);
				}
			});
		} else {
			ToastUtils.show(this, R.string.connect_failuer_toast);
		}
	}

	/**
	 * 修改组允许状态(0:允许,1:不允许)
	 */
	private void updateAllowStatus(final String status) {
		if (NetworkUtils.isNetworkAvailable((Context) this)) {
			// Unlike the other requests, the two toggle posts override neither onBefore nor
			// onAfter, so no loading dialog appears while they run.
			HttpUtils.post("/group/update/" + groupId).addParams("isAllowed", status).addParams("userId", userId).build().execute(new StringCallback() {
				@Override
				public void onResponse(Object response, int arg1) {
					handleResponse((String)response, arg1);
				}

				public void handleResponse(String response, int arg1) {
					BaseEntity baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity>(){}.getType());
					if ("200".equals(baseEntity.getCode())) {
						// Local state and the switch image change only after a "200" reply, so a
						// failed toggle leaves both as they were.
						groupInfo.setIsAllowed(status);
						if ("0".equals(status)) {
							allowSwitch.setBackgroundResource(R.drawable.btn_on);
						} else {
							allowSwitch.setBackgroundResource(R.drawable.btn_off);
						}
					} else {
						ToastUtils.show(GroupInfoActivity.this, baseEntity.getDescription());
					}
				}

				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {
					ToastUtils.show(GroupInfoActivity.this, R.string.default_toast_net_request_failed);
				}

			});
		} else {
			ToastUtils.show(this, R.string.connect_failuer_toast);
		}
	}
	/**
	 * 置顶
	 */
	private void updateTopStatus(final String status) {
		if (NetworkUtils.isNetworkAvailable((Context) this)) {
			// Posts the new top value with the user id; the reply handling below mirrors the allow
			// toggle.
			HttpUtils.post("/group/update/" + groupId).addParams("top", status).addParams("userId", userId).build().execute(new StringCallback() {
				@Override
				public void onResponse(Object response, int arg1) {
					handleResponse((String)response, arg1);
				}

				public void handleResponse(String response, int arg1) {
					BaseEntity baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity>(){}.getType());
					if ("200".equals(baseEntity.getCode())) {
						groupInfo.setTop(status);
						// "0" shows btn_on and any other value btn_off, the same mapping
						// loadGroupInfo uses.
						if ("0".equals(status)) {
							topSwitch.setBackgroundResource(R.drawable.btn_on);
						} else {
							topSwitch.setBackgroundResource(R.drawable.btn_off);
						}
					} else {
						ToastUtils.show(GroupInfoActivity.this, baseEntity.getDescription());
					}
				}

				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {
					ToastUtils.show(GroupInfoActivity.this, R.string.default_toast_net_request_failed);
				}

			});
		} else {
			ToastUtils.show(this, R.string.connect_failuer_toast);
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initGroupData() {
		// Reads the app instance, the login user id and the group id; every request URL below
		// appends groupId, so it must come from the launching intent.
		app = KYunHealthApplication.getInstance();
		userId = app.getLoginUserId();
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		// headPhotoFile, tempPhotoFile and cropOutputUri all live in PhotoUtils.getPhotoDirPath().
		headPhotoFile = new File(PhotoUtils.getPhotoDirPath() + File.separator, HEAD_PHOTO_FILE_NAME);
		tempPhotoFile = new File(PhotoUtils.getPhotoDirPath() + File.separator, TEMP_PHOTO_FILE_NAME);
		avatarDir = new File(PhotoUtils.getPhotoDirPath() + File.separator);
		// Leftover photos from an earlier visit are deleted, so each avatar change starts from
		// empty files; if the directory is missing, it is created instead.
		if (avatarDir.exists()) {
			if (tempPhotoFile.length() > 0) {
				tempPhotoFile.delete();
			}
			if (headPhotoFile.length() > 0) {
				headPhotoFile.delete();
			}
		} else {
			avatarDir.mkdirs();
		}
	}

	@Override
	protected void onResume() {
		// needsReload starts true, so the first onResume always loads. All flags are cleared
		// before the request, so each reported change triggers one reload.
		if(needsReload || introChanged || nameChanged || memberListChanged) {
			needsReload = false;
			introChanged =false;
			memberListChanged = false;
			nameChanged = false;

			loadGroupInfo();
		}
		super.onResume();
	}

	/**
	 * 获取组信息
	 */
	private void loadGroupInfo() {
		if(NetworkUtils.isNetworkAvailable((Context) this)){
			HttpUtils.get("/group/" + groupId).addParams("userId", userId).build().execute(new StringCallback() {
				@Override
				public void onResponse(Object response, int arg1) {
					handleResponse((String)response, arg1);
				}

				public void handleResponse(String response, int arg1) {
					BaseEntity<GroupInfoEntity> baseEntity = new Gson().fromJson(response,
							new TypeToken<BaseEntity<GroupInfoEntity>>(){}.getType());

					if ("200".equals(baseEntity.getCode())) {
						// Old avatar tiles are removed before the row is rebuilt, so repeated
						// reloads don't duplicate them.
						memberIconsLayout.removeAllViewsInLayout();
						groupInfo = baseEntity.getDetail();
						if (StringUtils.isEmpty(groupInfo.getAvatar())) {
							groupIconView.setBackgroundResource(R.drawable.home_group_icon_head_add);
						} else {
							Glide.with(GroupInfoActivity.this).load(groupInfo.getAvatar()).dontAnimate().into(groupIconView);
						}

						if (StringUtils.isEmpty(groupInfo.getGroupName())) {
							nameText.setText("还没有群名称");
						}else {
							nameText.setText(groupInfo.getGroupName());
						}

						if (StringUtils.isEmpty(groupInfo.getGroupDesc())) {
							introText.setText("还没有群简介。");
						}else {
							introText.setText(groupInfo.getGroupDesc());
						}

						// Only the leader sees the dissolve label, the leader-only section and the
						// allow switch; for others those views are hidden.
						if ("0".equals(groupInfo.getIsMaster())) {
							// 群主
							quitButton.setText("解散群组");
							leaderOnlyLayout.setVisibility(View.VISIBLE);
							dividerView.setVisibility(View.VISIBLE);
							groupNameAlertText.setText(groupInfo.getGroupName());
							if ("0".equals(groupInfo.getIsAllowed())) {
								allowSwitch.setBackgroundResource(R.drawable.btn_on);
							} else {
								allowSwitch.setBackgroundResource(R.drawable.btn_off);
							}
						} else {
							leaderOnlyLayout.setVisibility(View.GONE);
							dividerView.setVisibility(View.GONE);
						}

						leaderText.setText(groupInfo.getMasterName());

						if ("0".equals(groupInfo.getTop())) {
							topSwitch.setBackgroundResource(R.drawable.btn_on);
						} else {
							topSwitch.setBackgroundResource(R.drawable.btn_off);
						}

						numText.setText(groupInfo.getInvitationCode());

						// Shows the server's member count, which may be larger than the number of
						// avatars drawn below.
						memberNumText.setText(groupInfo.getMemberNumber()+"人");

						members = groupInfo.getMemberList();
						// With up to five members the loop runs to size inclusive, and the extra
						// index adds the "more" tile only when there is more than one member.
						// Example: 3 members draws avatars at i=0..2 and the tile at i=3; 1 member
						// draws one avatar and no tile; 0 members draws nothing.
						if(members.size() <=5){
							for(int i = 0; i<=members.size(); i++){
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								// Each tile is 6 * 8.5 = 51 dp square, with a 4 dp left margin on
								// every tile except the first.
								lp.width = DensityUtils.dp2px(GroupInfoActivity.this, 6 * 8.5f);
								lp.height = DensityUtils.dp2px(GroupInfoActivity.this, 6 * 8.5f);
								if(i == members.size() && members.size() > 1) {
									TextView memberIconDefaultIv = new TextView(GroupInfoActivity.this);
									memberIconDefaultIv.setBackgroundResource(R.drawable.group_info_show_more_member);
									lp.setMargins(DensityUtils.dp2px(GroupInfoActivity.this, 4f), 0, 0, 0);
									memberIconDefaultIv.setLayoutParams(lp);
									memberIconsLayout.addView(memberIconDefaultIv);
								} else if(i < members.size()) {
									CircleImageView memberIconRoundIv = new CircleImageView(GroupInfoActivity.this);

									if(i == 0){
										lp.setMargins(0, 0, 0, 0);
									}else{
										lp.setMargins(DensityUtils.dp2px(GroupInfoActivity.this, 4f), 0, 0, 0);
									}

									memberIconRoundIv.setLayoutParams(lp);
									// Added at index i, so the avatars keep the server's list
									// order.
									memberIconsLayout.addView(memberIconRoundIv, i);
									if(StringUtils.isEmpty(members.get(i).getAvatar())) {
										// A member without an avatar URL gets a bundled default
										// drawable.
										Glide.with(GroupInfoActivity.this).load(Integer.valueOf(R.drawable.home_consultant_icon_head04)).dontAnimate().into(memberIconRoundIv);
									}else{
										Glide.with(GroupInfoActivity.this).load(members.get(i).getAvatar()).dontAnimate().into(memberIconRoundIv);
									}
								}
							}
						}else{
							// With more than five members, exactly five avatars are drawn, then
							// the "more" tile at index 5. Example: 8 members gives avatars for
							// members 0 to 4 plus the tile.
							for(int i = 0; i<=5; i++){
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.width = DensityUtils.dp2px(GroupInfoActivity.this, 6 * 8.5f);
								lp.height = DensityUtils.dp2px(GroupInfoActivity.this, 6 * 8.5f);
								if(i < 5) {
									CircleImageView memberIconRoundIv = new CircleImageView(GroupInfoActivity.this);
									if(i == 0){
										lp.setMargins(0, 0, 0, 0);
									}else{
										lp.setMargins(DensityUtils.dp2px(GroupInfoActivity.this, 4f), 0, 0, 0);
									}

									memberIconRoundIv.setLayoutParams(lp);
									memberIconsLayout.addView(memberIconRoundIv, i);
									if(StringUtils.isEmpty(members.get(i).getAvatar())) {
										Glide.with(GroupInfoActivity.this).load(Integer.valueOf(R.drawable.home_consultant_icon_head04)).dontAnimate().into(memberIconRoundIv);
									}else{
										Glide.with(GroupInfoActivity.this).load(members.get(i).getAvatar()).dontAnimate().into(memberIconRoundIv);
									}
								}else  if(i == 5){
									TextView memberIconDefaultIv = new TextView(GroupInfoActivity.this);
									memberIconDefaultIv.setBackgroundResource(R.drawable.group_info_show_more_member);
									lp.setMargins(DensityUtils.dp2px(GroupInfoActivity.this, 4f), 0, 0, 0);
									memberIconDefaultIv.setLayoutParams(lp);
									memberIconsLayout.addView(memberIconDefaultIv,i);
								}
							}
						}
					} else {
						// A non-"200" reply here shows the generic failure string rather than the
						// server's description, unlike the other handlers.
						ToastUtils.show(GroupInfoActivity.this, R.string.default_toast_net_request_failed);
					}
				}

				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {
					ToastUtils.show(GroupInfoActivity.this, R.string.default_toast_net_request_failed);
				}

				@Override
				public void onAfter(int id) {
					LoadingDialogUtils.dismiss();
					super.onAfter(id);
				}

				@Override
				public void onBefore(Request request, int id) {
					LoadingDialogUtils.show(GroupInfoActivity.this, false, "正在加载中...");
					super.onBefore(request, id);
				}
			});
		}else {
			ToastUtils.show(this, R.string.connect_failuer_toast);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference so it doesn't outlive this activity.
		instance = null;
		super.onDestroy();
	}

}
