/*
 * Binds a grid of voice entries. The first cell is a built-in entry made from string resources,
 * and the cells after it come from the anchors list. getView styles each cell by the entry's
 * offline state: ready or online, downloading, or not downloaded. The selectMode flag changes
 * which cells are dimmed. Download percentages are cached in progressMap. updateProgress pushes
 * new values to visible cells and writes the cache that later getView calls read. While an entry
 * is downloading, its cell registers an AnchorDownloadListener with the running task, so the
 * download can report progress back into this adapter.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.download2.DownloadListener;
import com.iflytek.lab.download2.DownloadTask;
import com.iflytek.lab.download2.DownloadTaskManager;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.app.book.model.AnchorItems.VoiceConfig;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;
import com.iflytek.lab.widget.RoundProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnchorGridAdapter extends BaseAdapter {
	/**
	 * Child views are looked up once per inflated cell and stored as the cell's default tag, so a
	 * recycled cell skips findViewById.
	 */
	private static class ViewHolder {
		public SimpleDraweeView avatar;
		public SimpleDraweeView avatarLayer;
		public RoundProgressBar progressBar;
		public ImageView downloadTag;
		public ImageView selectedTag;
		public ImageView newTag;
		public TextView nameText;
		public TextView offlineTag;
		public TextView labelsText;
	}

	private Context context;
	private LayoutInflater inflater;
	private List<VoiceConfig> anchors;
	/**
	 * Synthetic entry shown at position 0. It is not part of anchors, which is why every anchors
	 * index is shifted by one.
	 */
	private VoiceConfig allAnchorItem;
	private GridView gridView;
	/**
	 * Last accepted download percent per entry. getView reads it so a recycled cell shows a
	 * running download at its recorded value instead of 0.
	 */
	private Map<VoiceConfig, Integer> progressMap = new HashMap<VoiceConfig, Integer>();
	/**
	 * Inverts the dimming: in select mode the position-0 cell is full alpha, and online or
	 * undownloaded anchors drop to 0.3; outside select mode position 0 is the one dimmed.
	 */
	private boolean selectMode;

	/**
	 * The labels of the built-in entry are appended in resource-array order; buildLabels later
	 * turns them into the text shown in the labels view.
	 */
	public AnchorGridAdapter(Context context, GridView gridView,
			List<VoiceConfig> anchors, boolean selectMode) {
		this.context = context;
		this.gridView = gridView;
		inflater = LayoutInflater.from(context);

		this.anchors = anchors;
		allAnchorItem = VoiceConfig
				.create(context.getString(R.string.anchor_real));
		for (String label : context.getResources().getStringArray(
				R.array.anchor_real_label)) {
			allAnchorItem.anchor.addLabel(label);
		}

		this.selectMode = selectMode;

	}

	@Override
	public int getCount() {
		// One extra cell for the built-in entry, so 3 anchors give 4 cells.
		return ListUtils.size(anchors) + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return allAnchorItem;
		}
		// Position 3 maps to anchors index 2.
		return anchors.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so the item layout is not attached to the grid here.
			convertView = inflater.inflate(R.layout.item_grid_anchor, null);
			holder = new ViewHolder();
			// The default tag holds the ViewHolder, while the keyed R.id.anchor_item tag holds the
			// bound entry; the two tags are independent.
			convertView.setTag(holder);
			holder.avatar = (SimpleDraweeView) convertView
					.findViewById(R.id.avatar);
			holder.avatarLayer = (SimpleDraweeView) convertView
					.findViewById(R.id.avatar_layer);
			holder.progressBar = (RoundProgressBar) convertView
					.findViewById(R.id.round_pregress_bar);
			holder.downloadTag = (ImageView) convertView
					.findViewById(R.id.download_tag);
			holder.selectedTag = (ImageView) convertView
					.findViewById(R.id.selected);
			holder.newTag = (ImageView) convertView
					.findViewById(R.id.new_anchor_tag);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.offlineTag = (TextView) convertView
					.findViewById(R.id.offline_tag);
			holder.labelsText = (TextView) convertView
					.findViewById(R.id.labels);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 0) {
			// 超拟真
			holder.nameText.setText(allAnchorItem.anchor.name);
			holder.offlineTag.setVisibility(View.GONE);
			holder.newTag.setVisibility(View.GONE);
			holder.downloadTag.setVisibility(View.GONE);

			holder.progressBar.setVisibility(View.GONE);
			// Every view property is set again on each bind because cells are recycled between
			// positions.
			holder.progressBar.setFileSize("0");

			Uri uri = Uri.parse("res://" + context.getPackageName() + "/"
					+ R.drawable.unreal_anchor_thumb);
			holder.avatar.setImageURI(uri);
			if (selectMode) {
				holder.selectedTag.setVisibility(View.VISIBLE);
				ViewUtils.setAlpha(convertView, 1f);
				ViewUtils.setAlpha(holder.avatar, 1f);
			} else {
				ViewUtils.setAlpha(convertView, 0.3f);
				ViewUtils.setAlpha(holder.avatar, 0.3f);
			}

			String labels = allAnchorItem.anchor.buildLabels();
			if (StringUtils.isBlank(labels)) {
				holder.labelsText.setVisibility(View.GONE);
			} else {
				holder.labelsText.setVisibility(View.VISIBLE);
				holder.labelsText.setText(labels);
			}
			// Clears the entry tag so updateProgress never matches a recycled cell that now shows
			// the built-in entry.
			convertView.setTag(R.id.anchor_item, null);

		} else {
			VoiceConfig anchorItem = anchors.get(position - 1);
			// updateProgress finds visible cells by comparing this tag to an entry by reference.
			convertView.setTag(R.id.anchor_item, anchorItem);

			//显示文件大小
			String fileSize = anchorItem.voice.packetSize;
			if (StringUtils.isBlank(fileSize)) {
				holder.progressBar.setFileSize("0.0M");
			} else {
				holder.progressBar.setFileSize(fileSize);
			}

			//new标签
			if (AnchorItems.isNew(anchorItem)) {
				holder.newTag.setVisibility(View.VISIBLE);
			} else {
				holder.newTag.setVisibility(View.GONE);
			}

			holder.nameText.setText(anchorItem.anchor.name);
			String labels = anchorItem.anchor.buildLabels();
			if (StringUtils.isBlank(labels)) {
				holder.labelsText.setVisibility(View.GONE);
			} else {
				holder.labelsText.setVisibility(View.VISIBLE);
				holder.labelsText.setText(labels);
			}
			holder.avatar.setImageURI(anchorItem.anchor.absoluteIconUrl());
			// The branches below treat state 1 like an online voice, 0 as an active download, and
			// any other value as not downloaded.
			int state = VoiceConfig.getOfflineState(anchorItem);

			//离线标志
			if (anchorItem.voice.isOffline()) {
				holder.offlineTag.setVisibility(View.VISIBLE);
			} else {
				holder.offlineTag.setVisibility(View.GONE);
			}

			// An online voice skips the download UI whatever its offline state is.
			if (!anchorItem.voice.isOffline() || state == 1) {
				// 在线
				holder.progressBar.setVisibility(View.GONE);
				holder.downloadTag.setVisibility(View.GONE);

				if (selectMode) {
					// 音色选择
					ViewUtils.setAlpha(holder.avatar, 0.3f);
					ViewUtils.setAlpha(convertView, 0.3f);
				} else {
					ViewUtils.setAlpha(holder.avatar, 1f);
					ViewUtils.setAlpha(convertView, 1f);
				}
			} else if (state == 0) {
				// 下载中
				holder.downloadTag.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// With no cached value the ring starts at 0.
				Integer progress = progressMap.get(anchorItem);
				if (progress == null) {
					progress = 0;
				}
				holder.progressBar.setProgress(progress);

				ViewUtils.setAlpha(holder.avatar, 0.2f);
				ViewUtils.setAlpha(convertView, 1f);

				// 生成下载器
				DownloadListener listener = createDownloadListener(this,
						anchorItem);

				// 获取正在下载的任务
				DownloadTask downloadingTask = DownloadTaskManager
						.getInstance(HMApp.getApp()).getDownloadingTask(
								anchorItem.voice.absoluteOffLineUrl());
				// A new listener is created on every bind of a downloading cell. It is registered
				// only when the manager reports a running task for this entry's offline URL.
				if (listener != null && downloadingTask != null) {
					DownloadTaskManager.getInstance(HMApp.getApp())
							.registerListener(downloadingTask, listener);
				}

			} else {
				// 未下载
				if (selectMode) {
					// 音色选择
					holder.downloadTag.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					// Resets the ring so a recycled cell does not keep another entry's progress.
					holder.progressBar.setProgress(0);

					ViewUtils.setAlpha(holder.avatar, 0.3f);
					ViewUtils.setAlpha(convertView, 0.3f);
				} else {
					holder.downloadTag.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(0);

					ViewUtils.setAlpha(holder.avatar, 0.2f);
					ViewUtils.setAlpha(convertView, 1f);
				}

			}

			// 选中
			PlayerService service = HMApp.getPlayerService();
			// current stays null when no player service exists, and isSame is then called with
			// null.
			VoiceConfig current = null;
			if (service != null) {
				current = service.getVoiceConfig();
			}
			// The selected mark appears only outside select mode, on the entry matching the
			// player's current voice config.
			if (!selectMode && AnchorItems.isSame(anchorItem, current)) {
				holder.selectedTag.setVisibility(View.VISIBLE);
			} else {
				holder.selectedTag.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Throttles redraws. A value is accepted when the stored value is 0 (or absent), when it rose
	 * by at least 10, or when it reaches 99. With 20 stored, 25 is dropped, 30 is stored, and 99
	 * is always stored.
	 */
	public void updateProgress(VoiceConfig anchorItem, int progress) {
		Integer integer = progressMap.get(anchorItem);
		if (integer == null) {
			integer = 0;
		}
		if (integer == 0 || progress - integer >= 10 || progress >= 99) {
			progressMap.put(anchorItem, progress);
			// Only attached children are walked; cells off screen pick up the cached value on
			// their next getView.
			int childCount = gridView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = gridView.getChildAt(i);
				VoiceConfig temp = (VoiceConfig) view.getTag(R.id.anchor_item);
				// Reference comparison, so the caller must pass the same VoiceConfig object that
				// getView tagged.
				if (temp == anchorItem) {
					ViewHolder v = (ViewHolder) view.getTag();
					if (v != null) {
						v.progressBar.setProgress(progress);
					}
				}
			}
		}
	}

	/**
	 * Dropping the entry makes the next bind of that item start the ring at 0.
	 */
	public void removeProgress(VoiceConfig anchorItem) {
		progressMap.remove(anchorItem);
	}

	/**
	 * Returns null when either argument is null, and getView then skips registration.
	 */
	private static DownloadListener createDownloadListener(
			final AnchorGridAdapter adapter, final VoiceConfig anchorItem) {
		return (adapter == null || anchorItem == null) ? null
				: new AnchorDownloadListener(adapter, anchorItem);
	}
}
