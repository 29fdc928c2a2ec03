/*
 * Shows one notice from its Intent extras: the title, a tag, a meta line of sender and formatted
 * time, and the body rendered from HTML. When the notice is unread and has an id, it starts a
 * TaskActionRunnable for that id on a background thread.
 */
package com.garletra.khb;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.google.android.material.appbar.MaterialToolbar;

import app.api.ApiClient;
import app.support.PaddingUtils;
import app.support.TagBinder;
import app.support.TimeFormatter;
import app.ui.BaseActivity;
import app.ui.TaskActionRunnable;

/** One notice, from the extras ActionClickListener puts; an unread notice is marked read. */
public final class NoticeDetailActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in agent the screen closes before its layout is inflated, so none of
        // the view lookups below run.
        if (ApiClient.agent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_notice_detail);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        PaddingUtils.applySideAndTopPadding(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true);

        Intent intent = getIntent();
        String id = intent.getStringExtra("notice_id");
        String body = intent.getStringExtra("notice_body");
        String sender = intent.getStringExtra("notice_sender_name");
        String createdAt = intent.getStringExtra("notice_created_at");
        ((TextView) findViewById(R.id.noticeTitle)).setText(intent.getStringExtra("notice_title"));
        TagBinder.bind((TextView) findViewById(R.id.noticeTag), intent.getStringExtra("notice_tag"));
        // A missing createdAt gives an empty time. A missing or empty sender leaves the meta line
        // as the time alone; sender "A" gives "A · " followed by the time.
        String time = createdAt == null ? "" : TimeFormatter.format(createdAt).toString();
        ((TextView) findViewById(R.id.noticeMeta)).setText(sender == null || sender.isEmpty() ? time : sender + " · " + time);
        ((TextView) findViewById(R.id.noticeBody)).setText(HtmlCompat.fromHtml(body == null ? "" : body, HtmlCompat.FROM_HTML_MODE_COMPACT));
        // notice_read defaults to true, so an Intent without that extra, or without an id, starts
        // no thread.
        if (id != null && !intent.getBooleanExtra("notice_read", true)) {
            new Thread(new TaskActionRunnable(this, id)).start();
        }
    }
}
