package com.iflytek.lab.download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.lab.IflyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = IflyApplication.class)
public class DownloadTaskManagerTest {

    @Test
    public void downloadsTheFileAndTellsTheListener() throws Exception {
        final byte[] content = new byte[200000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/xiaoyan.jet";
        File dir = Files.createTempDirectory("anchors").toFile();
        final List<String> events = new ArrayList<>();
        DownloadTaskManager manager = DownloadTaskManager.getInstance(RuntimeEnvironment.getApplication());
        DownloadTask task = new DownloadTask(url, dir.getPath(), "xiaoyan.jet", "xiaoyan.jet", "");
        manager.startDownload(task);
        manager.registerListener(task, new DownloadListener() {
            public void onDownloadStart() { events.add("start"); }
            public void onDownloadPause() { events.add("pause"); }
            public void onDownloadProgress(int finished, int total, int speed) { events.add(finished + "/" + total); }
            public void onDownloadFinish(String path) { events.add("finish " + path); }
            public void onDownloadStop() { events.add("stop"); }
            public void onDownloadFail() { events.add("fail"); }
        });
        for (int i = 0; i < 1000 && !String.valueOf(events).matches(".*(finish|fail).*"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);

        File file = new File(dir, "xiaoyan.jet");
        assertEquals("start", events.get(0));
        assertEquals("200000/200000", events.get(events.size() - 2));
        assertEquals("finish " + file.getAbsolutePath(), events.get(events.size() - 1));
        assertEquals(DownloadState.FINISHED, task.getDownloadState());
        assertSame(task, manager.getDownloadingTask(url));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }
}
