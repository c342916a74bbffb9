/*
 * Lists the entries of the questions string array, one row per entry, each row's tv_question
 * holding the entry text; the title is set in initView and the list is filled in initData.
 */
package com.calrolix.android.vetdrug.ui;

import android.widget.ListView;
import android.widget.TextView;

import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.base.CommonAdapter;
import com.calrolix.android.vetdrug.base.ViewHolder;
import com.calrolix.android.vetdrug.util.Utils;

/**
 * The common questions and their answers.
 */
public class ActivityQuestion extends BaseActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_question;
    }

    @Override
    protected void initView() {
        setTitleText(getString(R.string.question_title));
    }

    @Override
    protected void initData() {
        ListView list = findViewById(R.id.lv_question);
        // Utils.getArray returns a new modifiable ArrayList copy of the resource array, so an
        // empty array simply gives an empty list with no rows.
        list.setAdapter(new CommonAdapter<String>(this, Utils.getArray(this, R.array.questions), R.layout.item_question) {
            @Override
            public void convert(ViewHolder holder, String item) {
                ((TextView) holder.getView(R.id.tv_question)).setText(item);
            }
        });
    }

    @Override
    protected void initListner() {
    }
}
