/*
 * Keeps a URL-keyed task map and per-task listener lists, both guarded by the manager's lock.
 * startDownload registers a task, marks it DOWNLOADING and runs download on CommonExecutor.
 * download requests a byte range from the length of the .tmp file, appends to it or restarts it,
 * renames it to the real file and saves the task as JSON in the "download2" preferences. Every
 * event is posted to the UI thread, and a task's listeners are dropped after its finish or fail
 * event.
 */
package com.iflytek.lab.download2;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files in the background, one task per URL. A download goes to "<file>.tmp" and
 * resumes from what that holds; the finished file takes the real name. Finished tasks are kept in
 * the preferences, so they are known after a restart while their file exists.
 */
public class DownloadTaskManager {

    /**
     * FINISH and FAIL are the two highest codes, so notify uses event >= FINISH to pick out the
     * terminal events that also drop the listeners.
     */
    private static final int START = 0, PROGRESS = 1, FINISH = 2, FAIL = 3;

    private static DownloadTaskManager instance;

    private final SharedPreferences finishedTasks;
    /**
     * The map keeps insertion order; a later startDownload with the same URL replaces the earlier
     * task object.
     */
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<String, DownloadTask>();
    /**
     * Keyed by the task object; DownloadTask does not override equals, so a listener registered on
     * one instance gets no events from another instance with the same URL.
     */
    private final Map<DownloadTask, List<DownloadListener>> listeners = new LinkedHashMap<DownloadTask, List<DownloadListener>>();
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    private DownloadTaskManager(Context context) {
        finishedTasks = context.getSharedPreferences("download2", Context.MODE_PRIVATE);
        // Tasks whose file has been deleted are left out of the map but stay in the preferences.
        for (Object json : finishedTasks.getAll().values()) {
            // Each stored JSON was written after the state was set to FINISHED, so every task
            // restored here reports FINISHED.
            DownloadTask task = gson.fromJson((String) json, DownloadTask.class);
            if (task.getFile().exists()) {
                tasks.put(task.url, task);
            }
        }
    }

    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no activity.
            instance = new DownloadTaskManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The task for the URL in any state, or null.
     */
    public synchronized DownloadTask getDownloadingTask(String url) {
        // The returned task can also be finished or failed, including a finished one restored at
        // start.
        return tasks.get(url);
    }

    /**
     * The tasks now downloading.
     */
    public synchronized List<DownloadTask> getDownloadingTask() {
        List<DownloadTask> downloading = new ArrayList<DownloadTask>();
        for (DownloadTask task : tasks.values()) {
            // state is volatile and the worker writes it without this lock, so reading it here
            // still sees the latest value.
            if (task.state == DownloadState.DOWNLOADING) {
                downloading.add(task);
            }
        }
        return downloading;
    }

    /**
     * Adds a listener of the task until it finishes or fails.
     */
    public synchronized void registerListener(DownloadTask task, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(task);
        if (list == null) {
            listeners.put(task, list = new ArrayList<DownloadListener>());
        }
        // A listener registered twice is stored once, so it gets each event once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void startDownload(DownloadTask task) {
        tasks.put(task.url, task);
        run(task);
    }

    /**
     * Resumes a task that failed; a running or finished one is left as it is.
     */
    public synchronized void continueDownload(DownloadTask task) {
        // A null state (a task never started) counts as resumable, and so does FAILED.
        if (task.state != DownloadState.DOWNLOADING && task.state != DownloadState.FINISHED) {
            startDownload(task);
        }
    }

    private void run(final DownloadTask task) {
        // The state is set before the worker is queued, so getDownloadingTask and continueDownload
        // treat the task as running at once.
        task.state = DownloadState.DOWNLOADING;
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    private void download(DownloadTask task) {
        File file = task.getFile();
        // The partial file survives a failure, so the next attempt resumes from its length.
        File part = new File(file.getPath() + ".tmp");
        notify(task, START, 0);
        try {
            file.getParentFile().mkdirs();
            long done = part.length();
            // A part file of 4096 bytes asks for "bytes=4096-"; an empty or missing one asks for
            // "bytes=0-", the whole file.
            Request request = new Request.Builder().url(task.url).header("Range", "bytes=" + done + "-").build();
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            try {
                // A response outside 2xx becomes an IOException and ends on the FAIL path; the
                // finally block still closes the body.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // Only 206 means the server honoured the range. With 4096 bytes held, a 206
                // carrying 6000 bytes gives a total of 10096 and an append. A 200 resets done to
                // 0, so the part file is overwritten because FileOutputStream appends only when
                // done > 0.
                done = response.code() == 206 ? done : 0;
                // contentLength is -1 when the length is unknown; the total is then 0 until copy
                // sets it to the bytes written.
                task.totalSize = body.contentLength() < 0 ? 0 : done + body.contentLength();
                copy(task, body.byteStream(), new FileOutputStream(part, done > 0), done);
            } finally {
                body.close();
            }
            // A failed rename becomes a failure; the .tmp file stays where it is.
            if (!part.renameTo(file)) {
                throw new IOException("cannot rename " + part);
            }
            // FINISHED is set before saving, so the stored JSON carries that state.
            task.state = DownloadState.FINISHED;
            finishedTasks.edit().putString(task.url, gson.toJson(task)).apply();
            notify(task, FINISH, 0);
        } catch (Exception e) {
            e.printStackTrace();
            task.state = DownloadState.FAILED;
            notify(task, FAIL, 0);
        }
    }

    /**
     * Copies the body to the file, telling the listeners the progress at most every 300 ms.
     */
    private void copy(DownloadTask task, InputStream in, OutputStream out, long done) throws IOException {
        long start = System.currentTimeMillis();
        long lastNotified = 0;
        long startSize = done;
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                // finishedSize counts from the start of the file, not of this attempt, so progress
                // includes the resumed bytes.
                task.finishedSize = done += n;
                long now = System.currentTimeMillis();
                // lastNotified starts at 0, so the first chunk always reports.
                if (now - lastNotified >= 300) {
                    lastNotified = now;
                    // Speed counts only this attempt's bytes: 600000 bytes in 1500 ms gives 600000
                    // × 1000 / 1500 = 400000 bytes per second. The max(1, …) avoids a division by
                    // zero within the first millisecond.
                    notify(task, PROGRESS, (int) ((done - startSize) * 1000 / Math.max(1, now - start)));
                }
            }
        } finally {
            out.close();
        }
        // With no known length, the total becomes the bytes written, so the last progress shows
        // the file complete.
        if (task.totalSize == 0) {
            task.totalSize = done;
        }
        // A final report with speed 0 gives the listeners the final size even when the throttle
        // skipped the last chunk.
        notify(task, PROGRESS, 0);
    }

    private void notify(final DownloadTask task, final int event, final int speed) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                // Listeners are looked up when the runnable runs, not when it is posted, so one
                // registered in between still gets the event.
                for (DownloadListener listener : listenersOf(task, event >= FINISH)) {
                    if (event == START) {
                        listener.onDownloadStart();
                    } else if (event == PROGRESS) {
                        listener.onDownloadProgress((int) task.finishedSize, (int) task.totalSize, speed);
                    } else if (event == FINISH) {
                        listener.onDownloadFinish(task.getFile().getAbsolutePath());
                    } else {
                        listener.onDownloadFail();
                    }
                }
            }
        });
    }

    private synchronized List<DownloadListener> listenersOf(DownloadTask task, boolean last) {
        // Terminal events remove the list so no listener is kept after the task ends; a copy is
        // returned so the loop runs outside the lock.
        List<DownloadListener> list = last ? listeners.remove(task) : listeners.get(task);
        return list == null ? new ArrayList<DownloadListener>() : new ArrayList<DownloadListener>(list);
    }
}
