// Stand-in for the download module's com.multithreaddownload.DownloadManageActivity: lists the downloaded files.
package com.multithreaddownload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.multithreaddownload.service.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManageActivity extends Activity {
	private final List<String> files = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	// 下载进度变化时刷新列表
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("下载管理");
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		layout.addView(title);
		TextView empty = new TextView(this);
		empty.setText("还没有下载的视频");
		empty.setPadding(24, 24, 24, 24);
		layout.addView(empty);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, files);
		listView.setAdapter(adapter);
		listView.setEmptyView(empty);
		layout.addView(listView);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(DownloadService.ACTION));
		load();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	private void load() {
		files.clear();
		File[] list = DownloadService.getDownloadDir().listFiles();
		if (list != null) {
			for (File file : list) {
				files.add(file.getName() + "  " + Formatter.formatFileSize(this, file.length()));
			}
		}
		adapter.notifyDataSetChanged();
	}
}
