/*
 * Edits the pupil's profile. A tap on the head opens the picture chooser, and a chosen picture is
 * copied into the image cache under a new key. Confirm sends the fields from a Runnable on
 * RequestManager: the picture is uploaded first, and its key joins the params only when the upload
 * returns 200. On code 350 the user object is updated, saved through the data manager and returned
 * to the caller. picture and pictureKey are shared by onActivityResult, onClick and onResponse.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.PasswordRequest;
import com.pridevio.request.RequestManager;
import com.pridevio.utils.DisplayUtils;
import com.pridevio.utils.ImageCacheUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

/**
 * The pupil's personal page: the head picture (chosen from the pictures), user name, real name and
 * grade, sent to the server and kept on the device. It answers with headerPicUrl (a new head
 * picture's key), userName, realName and isUpdateSubject (the grade changed).
 */
public class PersonalPageActivity extends BaseActivity {
    private static final int REQUEST_PICTURE = 1;
    private UserInfo user;
    private ImageView header;
    private EditText userName;
    private EditText realName;
    private EditText grade;
    /**
     * Non-null only after a picture was copied; onClick uploads it and onResponse then stores
     * pictureKey as the head picture.
     */
    private File picture;
    /**
     * Built from the pupil id and the current millis, e.g. head12_<millis>.jpg for pupil 12, so
     * each choice gets a fresh key.
     */
    private String pictureKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_page_activity);
        user = application.getTopicDataManager().getUserInfo(this);
        header = (ImageView) findViewById(R.id.iv_select_header_icon);
        header.setOnClickListener(this);
        // With no head picture the view keeps its layout image; otherwise the encoded key is
        // appended to the download prefix.
        if (!TextUtils.isEmpty(user.pupilHeaderPic)) {
            ImageLoader.getInstance().displayImage(ApiUrls.DOWNLOAD_URL_PREFIX + ImageCacheUtil.encodeKey(user.pupilHeaderPic), header);
        }
        userName = (EditText) findViewById(R.id.et_user_name);
        userName.setText(user.pupilUsername);
        realName = (EditText) findViewById(R.id.et_input_real_name);
        realName.setText(user.pupilRealName);
        grade = (EditText) findViewById(R.id.et_grade);
        grade.setText(user.grade);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == header) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
            return;
        }
        // All three fields are sent every time, changed or not.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", userName.getText().toString());
        params.put("realName", realName.getText().toString());
        params.put("grade", grade.getText().toString());
        RequestManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (picture != null && DisplayUtils.uploadFile(picture, ApiUrls.UPLOAD_URL, pictureKey, false, user) == 200) {
                    params.put("headerPic", pictureKey);
                }
                // The request is sent even with no picture or a failed upload; headerPic is then
                // absent from params.
                sendRequest(new PasswordRequest(ApiUrls.getInstance().updatePupilUrl, params), PersonalPageActivity.this);
            }
        });
    }

    /** A chosen picture is kept as the new head picture, to be sent with the page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
            pictureKey = "head" + user.pupilId + "_" + System.currentTimeMillis() + ".jpg";
            // The cache file name is the encoded key, the same encoding used for the download
            // address in onCreate.
            picture = new File(Event.IMAGE_CACHE_DIR + ImageCacheUtil.encodeKey(pictureKey));
            // Creates the cache folder if needed; the copy below replaces a file of the same name.
            picture.getParentFile().mkdirs();
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
                header.setImageURI(Uri.fromFile(picture));
            } catch (Exception e) {
                e.printStackTrace();
                // After a failed copy the picture is dropped, so confirm sends no head picture;
                // pictureKey keeps its new value but is not used while picture is null.
                picture = null;
            }
        }
    }

    @Override
    public void onResponse(int code, BaseRequest request) {
        // Any code other than 350 shows the request's error message and keeps the page open.
        if (code != 350) {
            showMessage(((PasswordRequest) request).getErrorMessage());
            return;
        }
        // Compared before user.grade is overwritten; a change from 三年级 to 四年级 sets isUpdateSubject
        // to true.
        boolean gradeChanged = !grade.getText().toString().equals(user.grade);
        user.pupilUsername = userName.getText().toString();
        user.pupilRealName = realName.getText().toString();
        user.grade = grade.getText().toString();
        Intent result = new Intent().putExtra("userName", user.pupilUsername).putExtra("realName", user.pupilRealName)
                .putExtra("isUpdateSubject", gradeChanged);
        // headerPicUrl is put only when a picture was chosen on this visit.
        if (picture != null) {
            user.pupilHeaderPic = pictureKey;
            result.putExtra("headerPicUrl", pictureKey);
        }
        // The updated user is saved before the page closes with RESULT_OK and the result extras.
        application.getTopicDataManager().saveUser(this, user);
        setResult(RESULT_OK, result);
        finish();
    }
}
