/*
 * Screen that fills its views from a NewsBean passed as the data extra. All the work happens in
 * initView; the other two hooks are empty because this screen loads nothing further and sets no
 * listeners.
 */
package com.calrolix.android.vetdrug.ui;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.domain.NewsBean;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One news item: title, date, unit, first picture and content.
 */
public class ActivityNewsDetail extends BaseActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected void initView() {
        setTitleText("新闻详情");
        // Without the extra the screen returns early and shows only the title bar and empty
        // fields.
        NewsBean news = (NewsBean) getIntent().getSerializableExtra("data");
        if (news == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_news_title)).setText(news.getTitle());
        ((TextView) findViewById(R.id.tv_news_date)).setText(news.getDate());
        ((TextView) findViewById(R.id.tv_news_unit)).setText(news.getUnit());
        ((TextView) findViewById(R.id.tv_news_content)).setText(news.getContent());
        // The picture view is made visible only when there is at least one URL, and only the first
        // URL is loaded, through Fresco, which VetDrugApplication initializes.
        if (news.getPics() != null && news.getPics().size() > 0) {
            SimpleDraweeView pic = findViewById(R.id.iv_news_pic);
            pic.setVisibility(View.VISIBLE);
            pic.setImageURI(Uri.parse(news.getPics().get(0)));
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListner() {
    }
}
