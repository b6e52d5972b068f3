/*
 * Shows the messages found in one chat. initialView reads the chat id and the search key from the
 * intent, puts the key in the title and sets up the list with its adapter. It then loads
 * ChatMsgSearchData on a TaskRunner and hands the result to the adapter, showing the no-data view
 * only when nothing matched. mTaskRunner is created in initialView and released in onDestroy.
 */
package com.torbeto.mobile.ezuc.contacthistory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbeto.mobile.ezuc.MyApplication;
import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.ezuc.TaskRunner;
import com.torbeto.mobile.ezuc.UCBaseActivity;
import com.torbeto.mobile.ezuc.adapter.ChatMsgSearchAdapter;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.TitleBarController;

/**
 * The messages of one chat (extra "chatId") that contain the search key (extra "searchKey"),
 * newest first, with the key highlighted. Tapping one opens the chat.
 */
public class ChatMsgSearchActivity extends UCBaseActivity {
    private TaskRunner mTaskRunner;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_chat_msg_search;
    }

    @Override
    public void initialView(Bundle savedInstanceState) {
        String chatId = getIntent().getStringExtra("chatId");
        String searchKey = getIntent().getStringExtra("searchKey");
        TitleBarController titleBar = getTitleBarController();
        titleBar.enableNaviBackGroup(v -> finish());
        titleBar.enableMainTitle(getString(R.string.history_msg_search_title, searchKey));

        // Every row opens the same chat, whatever position was tapped.
        ChatMsgSearchAdapter adapter = new ChatMsgSearchAdapter(this, position -> AppUtils.startChat(this, chatId, null));
        RecyclerView list = findViewById(R.id.recycleView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        View noData = findViewById(R.id.no_data_view);

        // The background load gets the application context rather than the activity.
        Context ctx = getApplicationContext();
        mTaskRunner = MyApplication.newTaskRunner();
        mTaskRunner.executeAsync(() -> ChatMsgSearchData.load(ctx, chatId, searchKey), data -> {
            adapter.setData(data);
            // The empty view and the list swap on the size of the detail list.
            noData.setVisibility(data.getDetailList().isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the runner created in initialView, after the base class has torn down.
        mTaskRunner.onDestroy();
    }
}
