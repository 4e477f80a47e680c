/*
 * The application class: it prepares the process at launch and holds process-wide objects.
 * onCreate stores the instance for getApp, removes outdated offline voice files, starts and binds
 * the player service, and sets up payment, image loading and analytics. Only in the main process,
 * whose name has no ':', does it also set up crash reporting, the DAO session on reader.db, a
 * startup AsyncTask, ads and a background thread. Voice files reported through markInvalidJetFile
 * are kept in a newline-separated preference and deleted on a later launch.
 */
package com.alnedex.hmreader.common.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobads.AdView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.iflytek.drip.DripPay;
import com.iflytek.drip.DripPayConfig;
import com.iflytek.drip.exception.DripPayException;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.statssdk.Logger;
import com.iflytek.sunflower.FlowerCollector;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.a.DatabaseHelper;
import com.alnedex.hmreader.app.bean.DaoMaster;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.app.service.PlayerService_;
import com.alnedex.hmreader.common.location.LocationService;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class HMApp extends IflyApplication {

    private static final String TAG = HMApp.class.getName();
    public static boolean debugEnabled = true;
    private DaoSession daoSession;
    private String deviceId;
    /**
     * Set at the start of onCreate; the static accessors read it, so they cannot be used before
     * the application is created.
     */
    static HMApp sInstance;
    /**
     * Read through getPlayerService; BaseFragment.startPlay treats a null value as not playing.
     */
    PlayerService playerService;
    public LocationService storageManager;
    public Vibrator vibrator;

    private ServiceConnection playerConnection = new PlayerServiceConnection(this);

    public HMApp() {
        Log.d("xxx", "HMApp被创建");
    }

    /**
     * The service was also started with startService, so unbinding alone would leave it running;
     * that is why it is shut down and stopped here.
     */
    public void unbindPlayerService() {
        unbindService(playerConnection);
        if (playerService != null) {
            playerService.shutdown();
            playerService.stopSelf();
        }
    }

    /**
     * Appends the file's absolute path to a newline-separated preference list unless that text is
     * already present. For example, a stored value "/v/a.jet" plus file /v/b.jet becomes
     * "/v/a.jet\n/v/b.jet". Once the first cleanup has run, the listed files are deleted on the
     * next launch.
     */
    public static final void markInvalidJetFile(File jetFile) {
        if (jetFile != null) {
            String invalidJetPath = PreferenceUtils.getInstance().getString("key.invalid.jet.files");
            String curInvalidJetPath = jetFile.getAbsolutePath();
            if (!invalidJetPath.contains(curInvalidJetPath)) {
                if (invalidJetPath != null) {
                    invalidJetPath += "\n" + curInvalidJetPath;
                } else {
                    invalidJetPath = curInvalidJetPath;
                }
                PreferenceUtils.getInstance().putString("key.invalid.jet.files", invalidJetPath);
            }
        }
    }

    private void deleteInvalidJetFiles() {
        // Reads the list with a null default; a blank value means no file has been marked.
        String invalidJetFileStr = PreferenceUtils.getInstance().getString("key.invalid.jet.files", null);
        if (!StringUtils.isBlank(invalidJetFileStr)) {
            String[] array = invalidJetFileStr.split("\n");
            if (!ListUtils.isEmpty(array)) {
                for (String item : array) {
                    if (!StringUtils.isBlank(item)) {
                        Log.d("fgtian", "正在删除: " + item);
                        new File(item).delete();
                    }
                }
                // The list is cleared after one pass, without checking what File.delete returned,
                // so marked files are attempted once.
                PreferenceUtils.getInstance().remove("key.invalid.jet.files");
            }
        }
    }

    /**
     * 首次运行时删除老的jet文件，之后只删除被标记为无效的jet文件
     */
    private void removeOldJetFiles() {
        int needRemove = PreferenceUtils.getInstance().getInt("key.need.remove.offline.anchors", 0);
        try {
            if (needRemove != 1) {
                Log.d("fgtian", "正在删除老的不兼容的jet文件");
                File[] files = ChapterFileStore.getInstance().getVoiceDir().listFiles();
                if (ListUtils.isEmpty(files)) {
                    return;
                }
                for (File file : files) {
                    if (file != null) {
                        // Only files ending in .jet are removed; other files in the voice
                        // directory stay.
                        if (file.getAbsolutePath().endsWith(".jet")) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            } else {
                deleteInvalidJetFiles();
            }
        } finally {
            // Runs in finally, so the flag becomes 1 even when the voice directory is empty or a
            // delete throws; the full sweep therefore runs only while the flag is still 0.
            PreferenceUtils.getInstance().putInt("key.need.remove.offline.anchors", 1);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code reached from the rest of onCreate can use getApp.
        sInstance = this;

        // The process name decides which setup runs; private secondary processes carry a ':'
        // suffix.
        String processName = IflyHelper.getCurrentProcessName(this);
        Log.d("xxx", "进程启动: " + processName);

        //判断是否需要删除老的离线音库
        removeOldJetFiles();

        startPlayerService();      //启动并绑定播放服务
        initPayment();

        //初始化fresco
        Fresco.initialize(this);
        FlowerCollector.setDebugMode(IflyHelper.isDebug());
        FlowerCollector.openPageMode(true);
        FlowerCollector.setChannel(IflyHelper.getChannel(this));
        // The result is discarded; the call only makes sure the singleton is created here, on the
        // main thread.
        Dispatch.getInstance();

        //以下仅在主进程中初始化
        if (processName != null && !processName.contains(":")) {
            Logger.setDebugable(IflyHelper.isDebug());
            Logger.init(getApplicationContext());
            Logging.setEnabled(IflyHelper.isDebug());

            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
            strategy.setUploadProcess(true);
            CrashReport.initCrashReport(getApplicationContext(), getString(R.string.bulgy_app_id), IflyHelper.isDebug(), strategy);
            Fresco.initialize(this);

            try {
                DatabaseHelper helper = new DatabaseHelper(this, "reader.db");
                SQLiteDatabase db = helper.getWritableDatabase();
                DaoMaster daoMaster = new DaoMaster(db);
                // If opening the database throws, the exception is dropped and daoSession stays
                // null.
                daoSession = daoMaster.newSession();
            } catch (Exception e) {
            }

            runStartupTask();
            initAds();
            BackgroundThread thread = new BackgroundThread(this);
            thread.start();
        }

        // These two are set in every process, after the main-process block.
        storageManager = new LocationService(getApplicationContext());
        vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);

        SDKInitializer.initialize(getApplicationContext());
    }


    private void startPlayerService() {
        Intent serviceIntent = new Intent(this, PlayerService_.class);
        startService(serviceIntent);
        bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
    }

    /**
     * Returns null until the service connection has assigned playerService.
     */
    public static PlayerService getPlayerService() {
        return HMApp.getApp().playerService;
    }

    private void initPayment() {
        DripPayConfig.Builder builder = new DripPayConfig.Builder();
        builder.setWxAppId(getString(R.string.wxpay_appid));
        builder.setWxPartnerId(getString(R.string.wxpay_partnerid));
        builder.setDebugMode(IflyHelper.isDebug());
        DripPayConfig config = builder.build();
        try {
            DripPay.initialize(this, config);
        } catch (DripPayException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void runStartupTask() {
        AsyncTask<Void, Void, Void> task = new StartupTask(this);
        // From API 11, executeOnExecutor runs the task on the shared pool instead of the serial
        // queue that execute uses there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public static HMApp getApp() {
        return sInstance;
    }

    /**
     * Null in secondary processes and when opening reader.db failed, so callers must handle null.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 依次尝试IMEI、MAC地址和ANDROID_ID作为设备标识
     */
    @Deprecated
    public String getDeviceId2() {
        // Once any source gives a non-empty value it is kept in deviceId and returned on later
        // calls without asking again.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // Exceptions such as a missing phone permission are printed, and the lookup falls
                // through to the next source.
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(deviceId)) {
            WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            deviceId = info.getMacAddress();
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    private void initAds() {
        // All ad setup sits inside one try, so a failure here is printed and application start
        // continues.
        try {
            AdView.setAppSid(sInstance, getString(R.string.baidu_mssp_app_id));
            // The second ad setup runs only when the dcd_appid resource is not blank.
            if (!StringUtils.isBlank(getString(R.string.dcd_appid))) {
                android.app.droid.d_2.a(getString(R.string.dcd_appid));
                android.app.droid.d_2.b(IflyHelper.getChannel(this));
                android.app.droid.d_2.a(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
