/*
 * Grid adapter for the bookshelf. It draws each book cell with tags for audio, updates and
 * off-shelf state, and draws the trailing placeholder cell. It keeps one selection flag for each
 * cell in a boolean array that edit mode and the click listeners toggle. deleteSelected removes
 * the checked books locally, sends a delete request and notifies the listener.
 */
package com.alnedex.hmreader.app.shelf.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.shelf.presenter.DeleteBooksHelper;
import com.alnedex.hmreader.app.shelf.view.ShelfActionListener;
import com.alnedex.hmreader.app.shelf.view.ShelfAdapterListener;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.cache.BookManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 书架适配器
 */
public class BookShelfAdapter extends BaseListAdapter<Book> implements ShelfAdapterListener{

	/**
	 * Receives the delete request that deleteSelected builds.
	 */
	DeleteBooksHelper deleteController;

	/**
	 * One flag for each cell, indexed by position. Its length must be at least the list size, or
	 * convert and the click listeners go out of bounds. The constructor, updateBooks and
	 * deleteSelected each resize it to the list size.
	 */
	boolean[] selected;
	/** 是否处于编辑模式(多删模式) */
	private boolean editMode;
	ShelfActionListener listener;

	/**
	 * Package-visible fields are shared with CheckBoxClickListener and ItemLayoutClickListener,
	 * which toggle selected and report counts to listener.
	 */
	public BookShelfAdapter(Context context, List<Book> listData,
                            int layoutRes, ShelfActionListener listener) {
		super(context, listData, layoutRes);
		selected = new boolean[listData.size()];
		this.listener = listener;
		deleteController = new DeleteBooksHelper(this);
	}

	/**
	 * Replacing the list also discards the selection, because positions may no longer match.
	 */
	public void updateBooks(List<Book> books) {
		this.items = books;
		selected = new boolean[items.size()];
		notifyDataSetChanged();
	}

	/**
	 * Example: 3 books plus the placeholder with flags [true,false,true,false] deletes books 0 and
	 * 2, leaves 2 cells and a fresh array of length 2. A placeholder flag is cleared but the cell
	 * is never deleted. The listener's exitEditMode then redraws the grid, which this method does
	 * not do itself.
	 */
	public void deleteSelected() {
		List<Book> deletedBooks = new ArrayList<>();
		if (selected != null) {
			for (int i = 0;i < selected.length ; i++) {
				if (selected[i]) {
					// The placeholder's empty id keeps it out of the delete list.
					if (!items.get(i).getBookId().equals(""))
						deletedBooks.add(items.get(i));
					selected[i] = false;
				}
			}
			BookManager.getInstance().deleteBooks(deletedBooks);
			items.removeAll(deletedBooks);
			deleteController.requestDelete(buildDeleteParams(deletedBooks));
			selected = new boolean[items.size()];
			clearSelection();
			listener.onDeleteFinished();
		}
	}

	/**
	 * Example: books with ids "a" and "b" give the entries delBooks[0].bookId = "a" and
	 * delBooks[1].bookId = "b". An empty list gives an empty map.
	 */
	public Map<String, Object> buildDeleteParams(List<Book> books) {
		Map<String, Object> params = new HashMap<>();
		for (int i = 0; i < books.size(); i++) {
			params.put("delBooks[" + i + "]" + ".bookId", books.get(i).getBookId());
		}
		return params;
	}


	/**
	 * Leaves the last slot untouched, because fillShelf puts the placeholder there. Example: for
	 * length 4, indices 0 to 2 are cleared.
	 */
	public void clearSelection() {
		if (selected != null) {
			for (int i = 0;i < selected.length ;i++) {
				if (i != selected.length - 1)
					selected[i] = false;
			}
		}
	}

	/**
	 * Returns the live list, so the fragment can reorder it in place.
	 */
	public List<Book> getBooks() {
		return items;
	}

	/**
	 * Like clearSelection, this skips the last slot so the placeholder is never selected.
	 */
	public void selectAll() {
		if (selected != null) {
			for (int i = 0;i < selected.length ;i++) {
				if (i != selected.length - 1)
					selected[i] = true;
			}
		}
	}



	/**
	 * Counts every slot. The placeholder slot stays false because selectAll skips it and both
	 * click listeners return early for it.
	 */
	public int getSelectedCount() {
		int count = 0;
		if (selected != null) {
			for (int i = 0;i < selected.length ;i++) {
				if (selected[i]) {
					count ++;
				}
			}
		}
		return count;
	}

	@Override
	public void convert(ViewHolder holder, final Book book, final int position) {
		RelativeLayout shelfLayout = (RelativeLayout) holder.getView(R.id.shelf_layout);
		ImageView bgImage = (ImageView) shelfLayout.findViewById(R.id.bg);
		TextView nameText = (TextView) shelfLayout.findViewById(R.id.book_name);
		SimpleDraweeView coverImage = (SimpleDraweeView) shelfLayout.findViewById(R.id.msgImage);
		ImageView audioTag = (ImageView) shelfLayout.findViewById(R.id.listen_tag);
		ImageView updateTag = (ImageView) shelfLayout.findViewById(R.id.update_tag);
        ImageView offTag = (ImageView) shelfLayout.findViewById(R.id.off_shelf_tag);
		final CheckBox checkBox = (CheckBox) shelfLayout.findViewById(R.id.delete_select);
		// A null book, an empty id or an empty name marks the placeholder cell. It has no tags, no
		// checkbox and no name.
		if (book == null || "".equals(book.getBookId()) || "".equals(book.getName())) {
			audioTag.setVisibility(View.GONE);
			updateTag.setVisibility(View.INVISIBLE);
			checkBox.setVisibility(View.GONE);
			// 末尾占位格子, 显示占位封面资源
			coverImage.setImageURI(Uri.parse("res://" + IflyHelper.getPackageName() + "/2130837878"));
			// Resource 0 clears any background left on a recycled view.
			coverImage.setBackgroundResource(0);
			bgImage.setVisibility(View.INVISIBLE);
			nameText.setText("");
			shelfLayout.setClickable(false);
		} else {
			if (book.getReadType() == Book.BOOK_READ_TYPE_AUDIO || book.getReadType() == Book.BOOK_READ_TYPE_TTS) {
				audioTag.setVisibility(View.VISIBLE);
			} else {
				audioTag.setVisibility(View.GONE);
			}

            if (book.getUpdateStatus()) {
                updateTag.setVisibility(View.VISIBLE);
            } else {
                updateTag.setVisibility(View.INVISIBLE);
            }

            if (Book.OFF_THE_SHELF.equals(book.getOffShelf())) {
                offTag.setVisibility(View.VISIBLE);
            } else {
                offTag.setVisibility(View.GONE);
            }

			bgImage.setVisibility(View.VISIBLE);
			nameText.setText(book.getName());
			loadCover(book.absoluteCoverUrl(), coverImage);

			// The checkbox mirrors selected[position] only in edit mode.
			if (editMode) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(selected[position]);
			} else {
				checkBox.setVisibility(View.GONE);
			}
			checkBox.setOnClickListener(new CheckBoxClickListener(this, book, position, checkBox));
			// In edit mode a tap anywhere on the cell toggles it. Otherwise the layout is made
			// unclickable, so the grid's item click handles the tap.
			if (editMode) {
				shelfLayout.setOnClickListener(new ItemLayoutClickListener(this, book, position, checkBox));
			} else {
				shelfLayout.setClickable(false);
			}

		}

	}

	/**
	 * A blank path gives a null request, which leaves the view with no image. The old controller
	 * is passed along for reuse, and any exception is swallowed so a bad path cannot break
	 * binding.
	 */
	public static void loadCover(String coverPath, SimpleDraweeView simpleDraweeView) {
		try {
			Uri uri = !StringUtils.isBlank(coverPath) ? Uri.parse(coverPath) : null;
			ImageRequest request = uri != null ? ImageRequestBuilder.newBuilderWithSource(uri).build() : null;
			DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(simpleDraweeView.getController())
                    .setControllerListener(new BaseControllerListener())
                    .build();
			simpleDraweeView.setController(draweeController);
		} catch (Exception e) {
		}
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * The array is stored as given, so the caller must size it to the cell count.
	 */
	public void setSelected(boolean[] selected) {
		this.selected = selected;
	}

	@Override
	public void onEditStart() {

	}

	@Override
	public void onEditEnd() {

	}

}
