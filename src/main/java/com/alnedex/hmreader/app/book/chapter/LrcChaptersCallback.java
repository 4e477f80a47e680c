/*
 * Receives the lrc for an audio chapter and starts collecting the text chapters it covers. A
 * result that arrives while loader.textChapters is already set is ignored, so only the first
 * result starts loading. That fresh collection then walks the lrc range through loadTextForLrc,
 * while a null lrc or a load error reaches onAudioLrcFailed.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.util.Log;
import android.util.SparseArray;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.callback.LrcCallback;

import java.util.List;

class LrcChaptersCallback implements LrcCallback {

    final BookChapterLoader loader;
    final AudioChapter audioChapter;
    final List<TextChapterInfo> chapterInfos;

    LrcChaptersCallback(BookChapterLoader loader, AudioChapter audioChapter, List<TextChapterInfo> chapterInfos) {
        this.loader = loader;
        this.audioChapter = audioChapter;
        this.chapterInfos = chapterInfos;
    }

    @Override
    public void onLrcLoadStart() {

    }

    @Override
    public void onLrcLoaded(AudioLrc lrc) {
        if (loader.textChapters != null) {
            Log.d("jdoe", "被回调了两次");
            return;
        }
        // Without an AudioLoadListener the result is dropped and textChapters stays null.
        if (loader.audioListener == null) {
            return;
        }
        if (lrc != null) {
            Log.d("jdoe", "请求lrc成功");
            loader.audioListener.onAudioLrcLoaded(loader, audioChapter, lrc);
            // Set before the chain starts, so later repeated results stop at the check above.
            loader.textChapters = new SparseArray<>();
            int fromChapterIndex = lrc.getFromChapterIndex();
            int toChapterIndex = lrc.getToChapterIndex();
            Log.d("jdoe", "开始为lrc而加载chapter");
            // A reversed range, such as 5 to 3, delivers an empty list at once instead of loading
            // anything.
            if (toChapterIndex < fromChapterIndex) {
                Log.d("jdoe", "非法的区间值");
                final List<TextChapter> chapterList = BookChapterLoader.toOrderedList(loader.textChapters);
                loader.audioListener.onAudioTextLoaded(loader, audioChapter, lrc, chapterList);
            } else {
                loader.loadTextForLrc(lrc, audioChapter, chapterInfos, fromChapterIndex);
            }
        } else {
            Log.d("jdoe", "请求lrc出错");
            IflyException error = new IflyException("2004", "加载歌词出错");
            loader.audioListener.onAudioLrcFailed(loader, error);
        }
    }

    @Override
    public void onLrcError(IflyException error) {

        Log.d("jdoe", "请求lrc出错");
        // Unlike onLrcLoaded, errors are passed on whether or not a collection is in progress.
        if (loader.audioListener != null) {
            loader.audioListener.onAudioLrcFailed(loader, error);
        }
    }

    @Override
    public void onLrcLoadEnd() {

    }

}
