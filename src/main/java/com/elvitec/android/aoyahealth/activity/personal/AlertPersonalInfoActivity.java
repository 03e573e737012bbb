/*
 * Shows the signed-in user's profile fields, read from the application object, and opens an
 * editing screen for each tapped row. It also runs an avatar flow: a permission request, a picker
 * dialog, then the camera or a gallery pick, a square crop by the system crop action, a JPEG
 * re-encode and a multipart upload. Control passes from onClick to showPhotoPicker, back into
 * onClick for the dialog's buttons, out to another app, then back through onActivityResult into
 * cropPhoto and finally uploadAvatar. The fields avatarFile, tempAvatarFile and cropOutputUri
 * carry state across these separate callbacks. refreshUserInfo reads app, so initData has to run
 * before onResume.
 */
package com.elvitec.android.aoyahealth.activity.personal;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.BaseInfoActivity;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.PersonInfoEntity;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.SdCardUtils2;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.PhotoUtils;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.PhotoPickerDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Call;
import okhttp3.Request;

/**
 * A single onClick serves both the profile rows and the picker dialog's buttons, and routes each
 * click by the view id.
 */
public class AlertPersonalInfoActivity extends BaseActivity {
    /**
     * These three request codes tell apart the results that reach onActivityResult: camera
     * capture, gallery pick and crop.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_PICK = 2;
    private static final int REQUEST_CODE_CROP = 3;

    private LinearLayout nameLayout;
    private LinearLayout realNameLayout;
    private LinearLayout phoneNumLayout;
    private LinearLayout emailLayout;
    private LinearLayout baseInfoLayout;
    private LinearLayout securityNumLayout;
    private LinearLayout idNumLayout;
    private LinearLayout photoLayout;

    private ImageView avatarView;
    private TextView nameView;
    private TextView realNameView;
    private TextView phoneNumView;
    private TextView emailView;
    private TextView securityNumView;
    private TextView idNumView;
    private ImageView arrowView;

    /**
     * Both files sit in PhotoUtils' photo directory. The temp file takes the camera capture, and
     * the other takes the cropped image re-encoded as JPEG, which is the file uploaded.
     */
    private static final String AVATAR_FILE_NAME = "head_photo.jpg";
    private static final String TEMP_AVATAR_FILE_NAME = "head_photo_temp.jpg";
    private File avatarFile;
    private File tempAvatarFile;
    /**
     * Set in cropPhoto and read again when the crop result arrives, so it has to hold its value
     * between those two callbacks.
     */
    private Uri cropOutputUri;

    private PhotoPickerDialog photoPickerDialog;
    /**
     * Static reference to the current instance. It is assigned in initActionBar and cleared in
     * onDestroy, and takePhoto and the camera branch of onActivityResult pass it to PhotoUtils.
     */
    private static Activity activity;

    private File photoDir;

    private KYunHealthApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_personal_info;
    }

    @Override
    protected void initActionBar() {
        // Assigned here so the static field is set before any camera call can use it.
        activity = this;

        PhotoUtils.init();
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("个人资料");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View view) {
                // The back action only closes this screen and keeps no result.
                AlertPersonalInfoActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume, not once at creation, makes edits saved in the child screens
        // opened from onClick show up when the user comes back.
        refreshUserInfo();
        super.onResume();
    }

    /**
     * For each text field, a value that StringUtils.isEmpty calls empty shows the placeholder
     * prompt in homePage_b8b8b8, and any other value is shown as is in homePage_959595. The avatar
     * loads only when a non-empty avatar string is stored; otherwise the ImageView keeps what it
     * already shows.
     */
    private void refreshUserInfo() {
        if (!StringUtils.isEmpty(app.getAvatar())) {
            Glide.with(this).load(app.getAvatar()).into(avatarView);
        }
        if (StringUtils.isEmpty(app.getNickName())) {
            nameView.setText("去填写");
            nameView.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
        } else {
            nameView.setText(app.getNickName());
            nameView.setTextColor(getResources().getColor(R.color.homePage_959595));
        }

        if (StringUtils.isEmpty(app.getRealName())) {
            realNameView.setText("去填写");
            realNameView.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
        } else {
            realNameView.setText(app.getRealName());
            realNameView.setTextColor(getResources().getColor(R.color.homePage_959595));
        }

        if (StringUtils.isEmpty(app.getEmail())) {
            emailView.setText("去填写");
            emailView.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
        } else {
            emailView.setText(app.getEmail());
            emailView.setTextColor(getResources().getColor(R.color.homePage_959595));
        }

        if (StringUtils.isEmpty(app.getIdNum())) {
            idNumView.setText("去填写");
            idNumView.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
        } else {
            idNumView.setText(app.getIdNum());
            idNumView.setTextColor(getResources().getColor(R.color.homePage_959595));
        }

        // Only the empty-phone branch changes the row's focusable-in-touch-mode flag, and the
        // other branch leaves that flag as it was.
        if (StringUtils.isEmpty(app.getPhoneNum())) {
            arrowView.setVisibility(View.VISIBLE);
            phoneNumView.setText("去填写");
            phoneNumView.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
            phoneNumLayout.setFocusableInTouchMode(true);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            phoneNumView.setText(app.getPhoneNum());
            phoneNumView.setTextColor(getResources().getColor(R.color.homePage_959595));
        }

        if (StringUtils.isEmpty(app.getSecurityNum())) {
            securityNumView.setText("去填写");
            securityNumView.setTextColor(getResources().getColor(R.color.homePage_b8b8b8));
        } else {
            securityNumView.setText(app.getSecurityNum());
            securityNumView.setTextColor(getResources().getColor(R.color.homePage_959595));
        }
    }


    @Override
    protected void initViews() {
        nameLayout = (LinearLayout) findViewById(R.id.ll_name);
        realNameLayout = (LinearLayout) findViewById(R.id.ll_real_name);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        baseInfoLayout = (LinearLayout) findViewById(R.id.ll_base_info);
        securityNumLayout = (LinearLayout) findViewById(R.id.ll_security_num);
        idNumLayout = (LinearLayout) findViewById(R.id.ll_id_num);
        photoLayout = (LinearLayout) findViewById(R.id.ll_photo);
        phoneNumLayout = (LinearLayout) findViewById(R.id.ll_num);

        avatarView = (ImageView) findViewById(R.id.iv_photo);

        nameView = (TextView) findViewById(R.id.tv_name);
        realNameView = (TextView) findViewById(R.id.tv_real_name);
        phoneNumView = (TextView) findViewById(R.id.tv_num);
        emailView = (TextView) findViewById(R.id.tv_email);
        securityNumView = (TextView) findViewById(R.id.tv_security_num);
        idNumView = (TextView) findViewById(R.id.tv_id_num);
        arrowView = (ImageView) findViewById(R.id.go);

    }

    @Override
    protected void setListeners() {
        // Each row passes its clicks to this activity, and onClick tells them apart by view id.
        nameLayout.setOnClickListener(this);
        realNameLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        baseInfoLayout.setOnClickListener(this);
        securityNumLayout.setOnClickListener(this);
        idNumLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        phoneNumLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // app has to be assigned here, because refreshUserInfo dereferences it with no null check
        // when onResume runs.
        app = KYunHealthApplication.getInstance();
        avatarFile = new File(PhotoUtils.getPhotoDirPath() + File.separator, AVATAR_FILE_NAME);
        tempAvatarFile = new File(PhotoUtils.getPhotoDirPath() + File.separator, TEMP_AVATAR_FILE_NAME);
        photoDir = new File(PhotoUtils.getPhotoDirPath() + File.separator);
        // Non-empty leftover avatar files from an earlier run are deleted, so each visit starts
        // with no old image in place. When the directory is missing it is created instead.
        if (photoDir.exists()) {
            if (avatarFile.length() > 0) {
                avatarFile.delete();
            }
            if (tempAvatarFile.length() > 0) {
                tempAvatarFile.delete();
            }
        } else {
            photoDir.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {
        // The three button ids further down belong to the picker dialog. They reach this method
        // because showPhotoPicker hands this activity to the dialog.
        switch (v.getId()) {
            case R.id.ll_name:
                startActivity(new Intent(this, AlertNickNameActivity.class));
                break;
            case R.id.ll_real_name:
                startActivity(new Intent(this, AlertRealNameActivity.class));
                break;
            case R.id.ll_num:
                startActivity(new Intent(this, AlertPhoneNumActivity.class));
                break;
            case R.id.ll_email:
                startActivity(new Intent(this, AlertEmailActivity.class));
                break;
            // Opens the base-info screen with isFirstInto false and setting true in the extras.
            case R.id.ll_base_info:
                Intent intent1 = new Intent();
                intent1.putExtra("isFirstInto", false);
                intent1.putExtra("setting", true);
                intent1.setClass(this, BaseInfoActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_security_num:
                startActivity(new Intent(this, AlertSecurityNumActivity.class));
                break;
            case R.id.ll_id_num:
                startActivity(new Intent(this, AlertIDNumActivity.class));
                break;
            case R.id.ll_photo:
                // Ask for storage and camera permissions before showing the photo picker
                new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .subscribe((Consumer<Boolean>) granted -> {
                            // RxPermissions emits one boolean, which is true only when all three
                            // permissions are granted. A refusal does nothing and shows no
                            // message. The directory is created again here in case it no longer
                            // exists after initData.
                            if (granted) {
                                if (!photoDir.exists()) {
                                    photoDir.mkdirs();
                                }
                                showPhotoPicker();
                            }
                        });
                break;
            case R.id.btn_take_photo:
                // The dialog is dismissed before the camera or gallery app starts, so it is gone
                // when the result comes back.
                photoPickerDialog.dismiss();
                takePhoto();
                break;
            case R.id.btn_pick_photo:
                photoPickerDialog.dismiss();
                pickPhotoFromGallery();
                break;
            case R.id.btn_cancel:
                photoPickerDialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void showPhotoPicker() {
        // A new dialog is built on every call and replaces the field, so the button cases in
        // onClick always dismiss the one shown last. It is anchored to the bottom centre of the
        // R.id.main view.
        photoPickerDialog = new PhotoPickerDialog(this, this);
        photoPickerDialog.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void pickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_PICK);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, "设备缺少图片查看器");
        }
    }

    public void takePhoto() {
        // The camera starts only when SdCardUtils2 reports a card. Its capture goes to
        // tempAvatarFile under REQUEST_CODE_CAMERA.
        if (SdCardUtils2.hasSdCard()) {
            PhotoUtils.openCamera(activity, tempAvatarFile, REQUEST_CODE_CAMERA);
        } else {
            ToastUtils.show(this, "未找到存储卡，无法存储照片！");
        }
    }

    /**
     * Sends the image to the system crop action with a 1:1 aspect and a 300x300 output. Because
     * return-data is false, the cropped image is written to the EXTRA_OUTPUT Uri rather than
     * returned in the result Intent.
     */
    private void cropPhoto(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("outputFormat", "JPEG");
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", false);
            // On Android N (API 24) and later, the read and write grant flags let the cropping app
            // open the Uri built from the camera file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // Kept in a field because the REQUEST_CODE_CROP branch of onActivityResult opens this
            // same Uri to read the crop.
            cropOutputUri = Uri.parse("file:///" + PhotoUtils.getPhotoDirPath() + File.separator + AVATAR_FILE_NAME);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException anfe) {
            ToastUtils.show(this, "设备缺少图片编辑器");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery pick goes straight to cropping whenever data is non-null. A camera result is
        // cropped only when RESULT_OK, using a Uri for tempAvatarFile from
        // PhotoUtils.getUriForFile.
        if (requestCode == REQUEST_CODE_PICK) {
            if (data != null) {
                cropPhoto(data.getData());
            }
        } else if ((requestCode == REQUEST_CODE_CAMERA) && (RESULT_OK == resultCode)) {
            cropPhoto(PhotoUtils.getUriForFile(activity, tempAvatarFile));
        } else if (requestCode == REQUEST_CODE_CROP) {
            if (RESULT_OK == resultCode) {
                try {
                    // The crop is decoded from cropOutputUri and compressed at quality 100 into
                    // avatarFile, the file uploadAvatar sends. Any exception here, such as failing
                    // to open the stream, is only printed, so nothing is uploaded and the user
                    // sees no message.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropOutputUri));

                    FileOutputStream imageStream = new FileOutputStream(avatarFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);
                    imageStream.flush();
                    imageStream.close();

                    uploadAvatar(avatarFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When a crop is cancelled or fails, only the camera temp file is removed and
                // avatarFile is left untouched.
                if (tempAvatarFile.length() > 0) {
                    tempAvatarFile.delete();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadAvatar(final File file) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Posts the file as multipart field "avatar" to the user's avatar path, with the
            // logged-in user id appended. When the device is offline nothing is sent and a toast
            // is shown.
            HttpUtils.post("/user/avatar/" + app.getLoginUserId()).addFile("avatar", AVATAR_FILE_NAME, file).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleUploadResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.show(AlertPersonalInfoActivity.this,
                            R.string.default_toast_net_request_failed);
                }

                // Parses the reply as BaseEntity<PersonInfoEntity>, and a code of "200" counts as
                // success. On success the local file is shown at once. If the server's detail then
                // holds a non-empty avatar URL, that URL is saved in app for later refreshUserInfo
                // calls and loaded over the local image without animation. Any other code shows
                // the server's description, and a null parse result is ignored.
                public void handleUploadResponse(String response, int id) {
                    Gson gson = new Gson();
                    BaseEntity<PersonInfoEntity> baseEntity = gson.fromJson(response,
                            new TypeToken<BaseEntity<PersonInfoEntity>>() {
                            }.getType());
                    if (baseEntity != null) {
                        if ("200".equals(baseEntity.getCode())) {
                            //刷新页面
                            Glide.with(AlertPersonalInfoActivity.this).load(file).into(avatarView);
                            if (!StringUtils.isEmpty(baseEntity.getDetail().getAvatar())) {
                                app.setAvatar(baseEntity.getDetail().getAvatar());
                                Glide.with(AlertPersonalInfoActivity.this).load(baseEntity.getDetail().getAvatar()).dontAnimate().into(avatarView);
                            }
                        } else {
                            ToastUtils.show(AlertPersonalInfoActivity.this, baseEntity.getDescription());
                        }
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    // The loading dialog opens before the request is sent, and onAfter closes it
                    // again.
                    LoadingDialogUtils.show(AlertPersonalInfoActivity.this, true, "正在上传中...");
                    super.onBefore(request, id);
                }

                @Override
                public void onAfter(int id) {
                    LoadingDialogUtils.dismiss();
                    super.onAfter(id);
                }
            });
        } else {
            ToastUtils.show(this, R.string.connect_failuer_toast);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference so it does not keep pointing at this destroyed instance.
        activity = null;
        super.onDestroy();
    }
}
