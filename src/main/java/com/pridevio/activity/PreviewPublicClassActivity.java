/*
 * Shows one open course, passed in as a serializable extra, and lets the pupil join or quit it.
 * The course object holds the screen's state: its studentId says whether the pupil has joined, and
 * its studentNum feeds the info line. onCreate requests the pupils, and onClick sends a join at
 * once or a quit after a confirm dialog. onResponse moves results to the UI thread, where
 * showResult updates the course, the pupil grid and the button together and then tells
 * PublicClassManager.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pridevio.adapter.StudentHeadAdapter;
import com.pridevio.common.ContactInfo;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.database.PublicClassManager;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ClassStudentsRequest;
import com.pridevio.request.PublicClassActionRequest;
import com.pridevio.view.AlertDialogBuilder;

/**
 * An open course: its school (which opens the school's home page), teacher and pupils, and a
 * button to join it or to quit it. A join or quit is told to the lists of open courses.
 */
public class PreviewPublicClassActivity extends BaseActivity {
    private static final String EXTRA_CLASS = "publicClass";
    private PublicClassInfo publicClass;
    private UserInfo user;
    private StudentHeadAdapter pupils;
    private Button actionButton;

    /**
     * Callers must pass a non-null course, since onCreate reads its name at once.
     */
    public static void start(Context context, PublicClassInfo info) {
        context.startActivity(new Intent(context, PreviewPublicClassActivity.class).putExtra(EXTRA_CLASS, info));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_public_class_activity);
        publicClass = (PublicClassInfo) getIntent().getSerializableExtra(EXTRA_CLASS);
        user = application.getTopicDataManager().getUserInfo(this);
        ((TextView) findViewById(R.id.txt_title)).setText(publicClass.name);
        showInfo();
        findViewById(R.id.public_class_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PreviewPublicClassActivity.this, PreviewSchoolHomePageActivity.class)
                        .putExtra(PreviewSchoolHomePageActivity.KEY_SCHOOL_ID, publicClass.schoolId)
                        .putExtra(PreviewSchoolHomePageActivity.KEY_IS_FROM_PUBLIC_DETAIL, true));
            }
        });
        pupils = new StudentHeadAdapter(this);
        ((GridView) findViewById(R.id.public_class_pupils)).setAdapter(pupils);
        actionButton = (Button) findViewById(R.id.btn_join_class);
        actionButton.setOnClickListener(this);
        showJoined();
        // Asks for the course's pupils, with -1 as the second argument and type 2 set before
        // sending.
        ClassStudentsRequest request = new ClassStudentsRequest(publicClass.id, -1);
        request.setType(2);
        sendRequest(request, this);
    }

    private void showInfo() {
        ((TextView) findViewById(R.id.public_class_info)).setText(publicClass.schoolName + " · "
                + publicClass.createUsername + " · " + getString(R.string.text_pupil_num, publicClass.studentNum));
    }

    /**
     * Joined means a non-empty studentId; a join stores the pupil's id there and a quit stores
     * null.
     */
    private boolean joined() {
        return !TextUtils.isEmpty(publicClass.studentId);
    }

    private void showJoined() {
        actionButton.setText(joined() ? "退出公开课" : "加入公开课");
    }

    @Override
    public void onClick(View v) {
        // A join is sent at once. A quit needs the dialog's 确定 first, and 取消 only closes the
        // dialog.
        if (!joined()) {
            sendRequest(new PublicClassActionRequest(user.pupilId, publicClass.id, true), this);
            return;
        }
        new AlertDialogBuilder.Builder(this).setMessage("确定退出该公开课？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendRequest(new PublicClassActionRequest(user.pupilId, publicClass.id, false), PreviewPublicClassActivity.this);
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    public void onResponse(final int code, final BaseRequest request) {
        // Both request kinds answer here; showResult runs on the UI thread because it changes
        // views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResult(code, request);
            }
        });
    }

    private void showResult(int code, BaseRequest request) {
        switch (code) {
            case 224:
                // Code 224 appends each pupil as a contact built from id, real name and head
                // picture, then redraws the grid once.
                for (UserInfo pupil : ((ClassStudentsRequest) request).getResult()) {
                    pupils.addContact(new ContactInfo(String.valueOf(pupil.pupilId), pupil.pupilRealName, pupil.pupilHeaderPic));
                }
                pupils.notifyDataSetChanged();
                break;
            case 218:
                // Code 218 answers both actions, so the action is read from the state before it
                // changes: not joined means this was a join.
                boolean joining = !joined();
                publicClass.studentId = joining ? String.valueOf(user.pupilId) : null;
                // The count moves by one either way: 30 pupils become 31 on a join and 29 on a
                // quit.
                publicClass.studentNum += joining ? 1 : -1;
                // The pupil becomes a contact with the same three fields as the grid rows from
                // code 224.
                ContactInfo me = new ContactInfo(String.valueOf(user.pupilId), user.pupilRealName, user.pupilHeaderPic);
                if (joining) {
                    pupils.addContact(me);
                    // Other lists of open courses learn of the change through PublicClassManager,
                    // by course id.
                    PublicClassManager.getInstance().notifyJoined(publicClass.id);
                } else {
                    pupils.removeContact(me);
                    PublicClassManager.getInstance().notifyQuit(publicClass.id);
                }
                pupils.notifyDataSetChanged();
                // The info line and the button text are redrawn from the changed course.
                showInfo();
                showJoined();
                break;
            case 219:
                // The request's message is used when present; otherwise the state, unchanged on
                // failure, picks the quit or the join failure text.
                String message = ((PublicClassActionRequest) request).getErrorMessage();
                showMessage(message != null ? message : joined() ? "退出公开课失败" : "加入公开课失败");
                break;
            default:
                break;
        }
    }
}
