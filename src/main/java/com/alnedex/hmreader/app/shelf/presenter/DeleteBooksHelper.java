package com.alnedex.hmreader.app.shelf.presenter;

import android.widget.Toast;

import com.alnedex.hmreader.app.bookshelf.model.BookShelfModel;
import com.alnedex.hmreader.app.shelf.view.ShelfAdapterListener;
import com.alnedex.hmreader.common.base.HMApp;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.Map;

/**
 * Removes books from the server's shelf once they are deleted locally.
 */
public class DeleteBooksHelper {

    private final ShelfAdapterListener listener;
    private final BookShelfModel model = new BookShelfModel();

    public DeleteBooksHelper(ShelfAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * @param params "delBooks[i].bookId" keys; an empty map sends nothing
     */
    public void requestDelete(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        model.deleteRemoteBooks(params, new ActionCallback<Object>() {
            @Override
            public void onStart() {
                listener.onEditStart();
            }

            @Override
            public void onResponse(Object result) {
            }

            @Override
            public void onFailure(IflyException e) {
                // The books stay on the server's shelf, and the next sync brings them back.
                Toast.makeText(HMApp.getApp(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                listener.onEditEnd();
            }
        });
    }
}
