/*
 * Lists the pupil's joined schools above the joinable ones in one string adapter, filled by two
 * JoinedSchoolsRequest sends that may answer in either order. onResponse adds each answer to its
 * own list, and showSchools rebuilds the adapter, so rows run through the joined list and then the
 * joinable list. A tapped school opens its home page for a result, and a returned school id moves
 * that school from joined to the top of joinable.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pridevio.common.SchoolInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.JoinedSchoolsRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * My schools: the schools the pupil has joined, then those the pupil can join. A school opens its
 * home page; a school quit there leaves the joined ones.
 */
public class SchoolListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final List<SchoolInfo> joined = new ArrayList<SchoolInfo>();
    private final List<SchoolInfo> joinable = new ArrayList<SchoolInfo>();
    /**
     * Kept so onResponse can tell the two answers apart by identity; any other answer with code
     * 321 counts as joined.
     */
    private JoinedSchoolsRequest joinableRequest;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_list_activity);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.lsv_school_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        UserInfo user = application.getTopicDataManager().getUserInfo(this);
        sendRequest(new JoinedSchoolsRequest(user.pupilId), this);
        joinableRequest = new JoinedSchoolsRequest(user.pupilId);
        joinableRequest.setJoinable(true);
        sendRequest(joinableRequest, this);
    }

    @Override
    public void onResponse(int code, BaseRequest request) {
        // Code 321 appends the schools and redraws; 322 from either request shows the failure
        // message; other codes are ignored.
        if (code == 321) {
            (request == joinableRequest ? joinable : joined).addAll(((JoinedSchoolsRequest) request).getSchoolList());
            showSchools();
        } else if (code == 322) {
            showMessage(getString(R.string.text_get_school_info_fail));
        }
    }

    /**
     * Rebuilt from both lists every time: 2 joined and 3 joinable give rows 0–1 as joined and rows
     * 2–4 marked 可加入.
     */
    private void showSchools() {
        adapter.clear();
        for (SchoolInfo school : joined) {
            adapter.add(school.name);
        }
        for (SchoolInfo school : joinable) {
            adapter.add(school.name + "（可加入）");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps back in the same order: with 2 joined, row 3 is joinable.get(1).
        SchoolInfo school = position < joined.size() ? joined.get(position) : joinable.get(position - joined.size());
        startActivityForResult(new Intent(this, PreviewSchoolHomePageActivity.class)
                .putExtra(PreviewSchoolHomePageActivity.KEY_SCHOOL_ID, school.schoolId)
                .putExtra(PreviewSchoolHomePageActivity.KEY_IS_FROM_SCHOOL_LIST, true), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // With no school id in the result the default 0 is searched like any other id.
            int quit = data.getIntExtra(PreviewSchoolHomePageActivity.RESULT_SCHOOL_ID, 0);
            for (int i = 0; i < joined.size(); i++) {
                if (joined.get(i).schoolId == quit) {
                    // Only the first matching school moves, to the front of the joinable list.
                    joinable.add(0, joined.remove(i));
                    break;
                }
            }
            // The adapter is rebuilt even when no school matched.
            showSchools();
        }
    }
}
