/*
 * Runs the launch screen: onCreate applies the online subtitle setting, starts the download
 * service, copies launch extras into static fields, chooses the server address and, on a first
 * start, copies bundled resources. It then builds a message handler, repairs stored shelf books or
 * seeds default ones, and starts a one-second timer. Every path to the main screen goes through
 * handler messages: arg1 5 is turned into arg1 4, and arg1 4 opens the main screen at most once,
 * guarded by flashFlag. Default books are chosen by the running package name, and any book whose
 * content ID is already in history is skipped.
 */
package com.iflytek.ggread.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.config.Constants;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.download.DownloadService;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookShelfModel;
import com.iflytek.lab.util.Logging;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.UMOnlineConfigListener;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.log.EventLog;
import com.iflytek.util.setting.IflySetting;
import com.mfxsts.novel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 初始授权页
 */
public class GuGuAuthActivity extends GuGuBaseActivity implements View.OnClickListener {
	/**
	 * Launch extras copied from the starting intent in onCreate. They are static, so they keep the
	 * values of the most recent launch that carried a bundle, even across new instances of this
	 * activity.
	 */
	static String contentname = "";
	static String bookid = "";
	static String buyflag = "";
	static String chapterid = "";
	static String contenturl = "";
	static String contenttype = "";
	static String feeChapterid = "";
	
	private Button btnCloseAd;
	
	/**
	 * Splash wait in milliseconds before doStart runs. CountDownHandler also divides it by 1000 to
	 * get its starting count, which is 1 with this value.
	 */
	private static final int SPLASH_DURATION = 1000;
	

	/**
	 * Cleared by the first arg1 4 message, so showMainActivity and finish run only once even when
	 * the timer, the close button and the countdown each post navigation.
	 */
	boolean flashFlag = true;

	/**
	 * First and later launches take the same path here, so both wait SPLASH_DURATION before
	 * doStart.
	 */
	private void doFirstFlash() {
		doNormalFlash();

	}

	private void doNormalFlash() {
		// doStart runs on the Timer's own thread, not the UI thread, so it only posts handler
		// messages and touches no views.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				doStart();
			}
		};

		// Each call creates a new Timer and schedules one run of the task after 1000 ms.
		new Timer().schedule(task, SPLASH_DURATION);
	}

	/**
	 * Executes on the Timer thread, not the UI thread. Navigation is posted through handler with a
	 * 500 ms delay when the showUseNetworkDialog resource is "1" and the "LLRead" preference of
	 * that name is still unset. Otherwise it navigates through toMainActivity at once.
	 */
	final void doStart() {
		String showDialog = this.getString(R.string.showUseNetworkDialog);


		if (showDialog.equals("1")) {
			SharedPreferences pref = this.getSharedPreferences("LLRead", 0);
			String value = pref.getString("showUseNetworkDialog", null);

			if (value == null) {

				Message msg = handler.obtainMessage();
				// arg1 5 makes handleMessage call toMainActivity, which posts arg1 4, so this
				// branch reaches the main screen about 500 ms after the branch that navigates
				// directly.
				msg.arg1 = 5;
				handler.sendMessageDelayed(msg, 500);
				return;
			}
		}
		toMainActivity();
	}


	//加载书架书籍，补全缺失字段后按包名添加默认书籍
	private void loadBooks() {
		// onSuccess does all the work; start, failure and completion are ignored, so a failed load
		// neither repairs nor seeds any books.
		BookShelfModel.getInstance().loadShelfBooks(new BookShelfModel.OnLoadBooksListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(List<GuGuBook> data) {
				// The bulk repair runs once. isUpdate is set after saving, and onCreate then sends
				// later launches to updateAllBooks instead of here. A null list skips the repair
				// but still runs the package checks below.
				if (data != null&&!PreferenceUtils.getInstance().getBoolean("isUpdate")) {
					for (GuGuBook dt : data) {
						// readType is defaulted first, because the ttsRecord default just below
						// depends on it.
						if (dt.getReadType() == null) {
							dt.setReadType("1");
						}
						// ttsRecord follows readType: "2" gives "1" and anything else gives "0". A
						// book with no readType has already become "1" above, so it ends with
						// ttsRecord "0".
						if(dt.getTtsRecord()==null){
							if(dt.getReadType()!=null&&"2".equals(dt.getReadType())){

								dt.setTtsRecord("1");
							}else{

								dt.setTtsRecord("0");
							}
						}
						if (dt.getShelfShow() == null) {
							dt.setShelfShow("1");
						}
					}
					// All books in the list are saved in one call, repaired or not, before the
					// flag is raised.
					DataSupport.saveAll(data);
					PreferenceUtils.getInstance().putBoolean("isUpdate",true);
				}
				// getPackageName returns a single value, so at most one of these checks matches. A
				// match seeds that package's three default books, and a package that matches none
				// gets no default books.
				if("com.mfscxs.novel".equals(getPackageName())){
					addThreeBookToScShelf();
				}
				if("com.ttxs.novel".equals(getPackageName())){
					addThreeBookToTTShelf();
				}
				if("com.tmfxs.novel".equals(getPackageName())){
					addThreeBookToTMFXSShelf();
				}
				if("com.sssq.novel".equals(getPackageName())){
					addThreeBookToSSSQShelf();
				}
				if("com.qbtxtydq.novel".equals(getPackageName())){
					addThreeBookToQBTXTYDQShelf();
				}
				if("com.mfsxxs.novel".equals(getPackageName())){
					addThreeBookToMFSXXSShelf();
				}
				if("com.xsdd.novel".equals(getPackageName())){
					addThreeBookToXSDDShelf();
				}
				if("com.lztsydq.novel".equals(getPackageName())){
					addThreeBookToLZTSTDQShelf();
				}
				if("com.xmts.novel".equals(getPackageName())){
					addThreeBookToXMTSShelf();
				}
				if("com.ireader.novel".equals(getPackageName())){
					addThreeBookToIreaderhelf();
				}
				if("com.mfqbxs.novel".equals(getPackageName())){
					addThreeBookToMFQBXShelf();
				}
				if("com.mfdzsydq.novel".equals(getPackageName())){
					addThreeBookToMFDZSYDQShelf();
				}
				if("com.mfxsat.novel".equals(getPackageName())){
					addThreeBookToMFXSATShelf();
				}
				if("com.mfkxs.novel".equals(getPackageName())){
					addThreeBookToMFKXSShelf();
				}
				if("com.qbmfxs.novel".equals(getPackageName())){
					addThreeBookToQBMFXSShelf();
				}
				if("com.azmfxs.novel".equals(getPackageName())){
					addThreeBookToAZMFXSShelf();
				}
				if("com.mfxsyd.novel".equals(getPackageName())){
					addThreeBookToMFXSYDShelf();
				}

				if("com.tsxsdq.novel".equals(getPackageName())){
					addThreeBookToTSXSDQShelf();
				}

				if("com.mfxszsdq.novel".equals(getPackageName())){
					addThreeBookToMFXSZSDQShelf();
				}

				if("com.scxsyd.novel".equals(getPackageName())){
					addThreeBookToSCXSYDShelf();
				}

				if("com.xsktsc.novel".equals(getPackageName())){
					addThreeBookToXSKTSCShelf();
				}


			}


			@Override
			public void onFailure(Exception e) {

			}

			@Override
			public void onComplete() {

			}
		});
	}

	private static GuGuAuthActivity.CountDownHandler countDownHandler;
	/**
	 * Created in onCreate after the extras and resources are handled and before newStart, so it
	 * already exists when the timer fires doStart.
	 */
	private Handler handler;

	/**
	 * 启动闪屏，首次启动时记录启动标记
	 */
	private void newStart() {

		// IflySetting is initialised in onCreate before this runs. A value of 0 marks the first
		// launch, and it is set to 1 straight away so that later launches take the normal branch.
		int firstStart = IflySetting.getInstance().getSetting(
				"FIRST_START");

		if (firstStart == 0) {

			IflySetting.getInstance().setSetting("FIRST_START",
					1);

			doFirstFlash();
		} else {
			doNormalFlash();
		}
	}

	/**
	 * Reached only through handleMessage on the handler's thread. When onCreate raised the SMS
	 * flag (1), no plugin fee type is set and the user is authenticated, the flag is set to 2 so
	 * this confirmation is requested only once. It then opens the main screen with clear-top and
	 * finishes this activity.
	 */
	final void showMainActivity() {
		if (SystemInfo.showSendSMSDialog == 1
				&& SystemInfo.pluginSupportFeeType == 0
				&& SystemInfo.isAuthenticated) {
			SystemInfo.showSendSMSDialog = 2;
			SystemInfo.ConfirmSendSMSMessage(context, null, null, true, true);
		}
		GuGuMainActivity.startClearTop(this);
		finish();
	}

	final void toMainActivity() {
		// Posts arg1 4 rather than navigating, so every caller, including the Timer thread and the
		// countdown, ends up in handleMessage and passes the flashFlag guard.
		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is in place for the base onCreate. Global
		// params are set up further down through SystemInfo.initGlobalParams instead.
		initGlobalParams = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gugu_activity_auth);
		btnCloseAd = (Button)findViewById(R.id.btn_close);
		btnCloseAd.setOnClickListener(this);
		//加载在线配置
		FlowerCollector.updateOnlineConfig(this, new UMOnlineConfigListener() {
			@Override
			public void onDataReceived(JSONObject jsonObject) {
				if (jsonObject != null) {
					if ((jsonObject.optString("isopen") == null) || "".equals(jsonObject.optString("isopen")) || "null".equals(jsonObject.optString("isopen"))){
						Constants.SUBTITLE_DEFAULT_OPEN = false;
					}else {
						Constants.SUBTITLE_DEFAULT_OPEN = jsonObject.optString("isopen").equals("0");
					}
				}
				}


		});
		//登陆界面统计
		EventLog.getInstance().onEventBegin(
				"EVENT_LOGIN_VIEW");
		// The download service is started on every creation of this screen, before the launch
		// extras are read.
		Intent serviceIntent = new Intent(GuGuAuthActivity.this,DownloadService.class);
		startService(serviceIntent);
		Dispatch.getInstance();
		IflySetting.getInstance().init(getApplicationContext());
		// 是否第一次启动
		boolean firstStart = false;
		// Extras are copied into the static fields. When firstStart is false or absent, the bundle
		// is dropped, so initGlobalParams receives null and only a first-start launch passes its
		// extras on.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			contentname = bundle.getString("contentname");
			bookid = bundle.getString("bookid");
			buyflag = bundle.getString("buyflag");
			chapterid = bundle.getString("chapterid");
			contenturl = bundle.getString("contenturl");
			contenttype = bundle.getString("contenttype");
			feeChapterid = bundle.getString("feeChapterid");
			firstStart = bundle.getBoolean("firstStart");
			SystemInfo.firstStart = firstStart;
			if (!firstStart) {
				bundle = null;
			}
		}


		IflytekConfigs.getDoMainName();
		IflytekConfigs.getGuideDownloadLink();
		IflytekConfigs.getReadChapter();

		// Runs after the extras are processed, so the bundle passed here is either a first-start
		// bundle or null.
		SystemInfo.initGlobalParams(this, bundle);

		IflytekConfigs.getAutoSwitch();

		// A found index selects that entry of doMainName, and -1 falls back to API_HEAD plus
		// DO_MAIN. An exception is only printed and leaves the address unchanged. The TEST_FLAG
		// metadata below then overrides either choice with the debug address resource.
		int index = IflytekConfigs.findAvailableDoMainName();
		try {
			if (index != -1) {
				VersionInfo.setSeverAddress(IflytekConfigs.doMainName[index]);
			} else {
				VersionInfo.setSeverAddress(VersionInfo.API_HEAD
						+ VersionInfo.DO_MAIN);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (IflyHelper.getMetaBoolean("TEST_FLAG")) {
			String debugServerAddress = getString(R.string.pluginServerAddressDebug);
			VersionInfo.setSeverAddress(debugServerAddress);

		}

		// Resource copying happens only on a first-start launch, and only when the resources
		// folder is new or the ResourceState "initialized" flag is unset. The flag is written
		// before the copies, so a copy that throws is not attempted again on a later launch.
		if (firstStart) {
			try {
				String resourceDir = this.getFilesDir().getAbsolutePath()
						+ "/resources";
				File resFolder = new File(resourceDir);
				SharedPreferences preferences = getSharedPreferences(
						"ResourceState", MODE_PRIVATE);
				boolean copyResource = false;
				if (!resFolder.exists()) {
					resFolder.mkdir();
					preferences.edit().putBoolean("initialized", true).apply();
					copyResource = true;
				} else {
					if (!preferences.getBoolean("initialized", false)) {
						preferences.edit().putBoolean("initialized", true)
								.apply();
						copyResource = true;
					}
				}
				if (copyResource) {
					SystemInfo
							.ProcessResourceData(this, resourceDir
											+ "/nd_banner.jpg", R.raw.nd_banner,
									false, null, true);
					SystemInfo.ProcessResourceData(this, resourceDir
									+ "/nd_book.jpg", R.raw.nd_book, false, null,
							true);
					SystemInfo.ProcessResourceData(this, resourceDir
									+ "/nd_double.jpg", R.raw.nd_double, false,
							null, true);
					SystemInfo.ProcessResourceData(this, resourceDir
									+ "/initpage.htm", R.raw.initpage, false, null,
							true);

					// The resource version and user info are saved only after all four copies, and
					// only when copying took place.
					SystemInfo.resourceVersion = getString(R.string.resourceVersion);
					SystemInfo.saveUserInfo(this);
				}

				SharedPreferences pref = this.getSharedPreferences(
						"ServerAddress", MODE_PRIVATE);
				String value = pref.getString("routerServerAddressVersion", null);

				// routerServerAddressVersion is written only when it is absent, so the first value
				// stored is kept across later first-start launches.
				if (value == null) {
					pref.edit()
							.putString("routerServerAddressVersion",
									VersionInfo.PLUGIN_CLIENT_VERSION).apply();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Dispatches on arg1: 4 opens the main screen once, 5 is re-posted as 4, and other values
		// are ignored. It is created on the thread running onCreate, so messages posted from the
		// Timer thread are handled there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int arg = msg.arg1;

				if (arg == 4) {

					if (flashFlag) {
						flashFlag = false;
						showMainActivity();


					}

				} else if (arg == 5) {
					toMainActivity();
				}
			}
		};
		// isUpdate picks the book pass. Before it is set, loadBooks repairs fields in bulk and
		// seeds default books. Afterwards, updateAllBooks repairs each stored book and writes it
		// back one by one.
		if (!PreferenceUtils.getInstance().getBoolean("isUpdate")) {
			loadBooks();
		} else {
			updateAllBooks();
		}

		// The SMS flag is raised only when this resource is "1" and the LLRead preference of the
		// same name is unset. showMainActivity later reads the flag and sets it to 2.
		String showDialog = this.getString(R.string.showSendSMSDialog);

		if (showDialog.equals("1")) {
			SharedPreferences pref = this.getSharedPreferences("LLRead", 0);
			String value = pref.getString("showSendSMSDialog", null);

			if (value == null) {
				SystemInfo.showSendSMSDialog = 1;
			}
		}

		// The splash timer starts last, so the handler and all the setup above exist before
		// doStart can fire.
		newStart();


	}



	/**
	 * Matches on content ID only, comparing each history entry's ID with the book's ID as a
	 * string. A history entry with ID "56603" therefore keeps that default book out. Null or empty
	 * history returns false, and any exception, such as an entry with a null ID, is printed and
	 * also returns false.
	 */
	public boolean queryBookExist(List<GuGuBook> history,GuGuBook book){
		try {
			if(history==null||history.size()==0){
				return false;
			}
			for (int i = 0; i < history.size(); i++) {
				GuGuBook gubook = history.get(i);
				if(gubook.getContentID().equals(""+book.getContentID())){
					return  true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	//添加3本默认书籍
	public void addThreeBookToScShelf(){
		String urlStr ="";

		List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
		List<GuGuBook> books = new ArrayList<GuGuBook>();
		GuGuBook book = new GuGuBook();
		book.setContentID("56877");
		book.setContentName("我当阴阳先生的那几年");
		book.setWriterName("崔走召");
		book.setItemType(8);
		urlStr ="/upload/2013/20131230/349188377/cover75100.jpg";
		book.setCoverURL(VersionInfo.CDN_HEAD + VersionInfo.DO_MAIN + urlStr);
		book.setShelfShow("1");
		// Unlike newBook, this set uses readType "3". Each cover URL is CDN_HEAD plus DO_MAIN plus
		// the relative path.
		book.setReadType("3");

		if(!queryBookExist(history, book)){
			books.add(book);
		}

		GuGuBook book2 = new GuGuBook();
		book2.setContentID("56603");
		book2.setContentName("斗罗大陆");
		book2.setWriterName("唐家三少");
		book2.setShelfShow("1");
		book2.setItemType(8);
		book2.setReadType("3");
		urlStr = "/upload/2013/20131230/174501/cover.jpg";
		book2.setCoverURL(VersionInfo.CDN_HEAD + VersionInfo.DO_MAIN + urlStr);

		if(!queryBookExist(history, book2)){
			books.add(book2);
		}

		GuGuBook book3 = new GuGuBook();
		book3.setContentID("44543");
		book3.setContentName("凤啸九天");
		book3.setWriterName("晓云");
		book3.setItemType(8);
		book3.setShelfShow("1");
		book3.setReadType("3");
		urlStr ="/upload/2013/20131207/382982113/cover.jpg";
		book3.setCoverURL(VersionInfo.CDN_HEAD + VersionInfo.DO_MAIN + urlStr);

		if(!queryBookExist(history, book3)){
			books.add(book3);
		}
		// Only books not already in history are saved, so the list can hold anywhere from zero to
		// three books.
		DataSupport.saveAll(books);



	}
	//添加3本默认书籍
		public void addThreeBookToTTShelf(){
			// The three books are built by hand, but with the same values newBook would set,
			// including readType "1".
			String urlStr ="";

			List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
			List<GuGuBook> books = new ArrayList<GuGuBook>();
			GuGuBook book = new GuGuBook();
			book.setContentID("56203");
			book.setContentName("校花的贴身高手");
			book.setWriterName("鱼人二代");
			book.setShelfShow("1");
			book.setItemType(8);
			book.setReadType("1");
			urlStr ="/upload/2013/20131230/358868286/cover.jpg";
			book.setCoverURL(VersionInfo.CDN_HEAD + VersionInfo.DO_MAIN + urlStr);

			if(!queryBookExist(history, book)){
				books.add(book);
			}

			GuGuBook book2 = new GuGuBook();
			book2.setContentID("296820");
			book2.setContentName("龙血王者");
			book2.setWriterName("绯翔");
			book2.setShelfShow("1");
			book2.setItemType(8);
			book2.setReadType("1");
			urlStr = "/upload/2016/20160417/404942517/cover.jpg";
			book2.setCoverURL(VersionInfo.CDN_HEAD + VersionInfo.DO_MAIN + urlStr);

			if(!queryBookExist(history, book2)){
				books.add(book2);
			}

			GuGuBook book3 = new GuGuBook();
			book3.setContentID("57619");
			book3.setContentName("庶女有毒");
			book3.setWriterName("秦简");
			book3.setShelfShow("1");
			book3.setItemType(8);
			book3.setReadType("1");
			urlStr ="/upload/2013/20131230/380852635/cover.jpg";
			book3.setCoverURL(VersionInfo.CDN_HEAD + VersionInfo.DO_MAIN + urlStr);

			if(!queryBookExist(history, book3)){
				books.add(book3);
			}
			// Any book whose content ID is already in history was left out above. The rest are
			// saved together.
			DataSupport.saveAll(books);



		}
		//添加3本默认书籍
				public void addThreeBookToTMFXSShelf(){
					// Same pattern as the other seeders: history is read once, each newBook result
					// is added only if its content ID is absent, and the remaining books are
					// stored in a single saveAll call.
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					GuGuBook book = newBook("56575","神印王座","唐家三少","/upload/2013/20131230/369634474/cover.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("57229","妻居一品","夜惠美","/upload/2013/20131230/371074674/cover75100.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("57147","史上第一混乱","张小花","/upload/2013/20131230/4547418/cover75100.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}


				//添加3本默认书籍
				public void addThreeBookToMFXSATShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					// The three IDs in each set are distinct, so one run never adds the same book
					// twice. Some IDs appear in the sets of several packages, but only one
					// package's seeder runs.
					GuGuBook book = newBook("351104","圣墟","辰东","/upload/2017/20170119/451775907/cover.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("350344","龙王传说","唐家三少","/upload/2016/20160823/602812233/cover.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("174867","琉璃美人命","猫小猫","/upload/2014/20140321/370796282/cover.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}

				//添加3本默认书籍
				public void addThreeBookToMFXSYDShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					GuGuBook book = newBook("351506","琴帝","唐家三少","/upload/2017/20170211/4798034/cover.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("56673","鬼吹灯","本物天下霸唱","/upload/2013/20131230/346827111/cover75100.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("351414","寻找前世之旅","vivibear","/upload/2017/20170211/441130211/cover.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}

				//添加3本默认书籍
				public void addThreeBookToMFXSZSDQShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					// Because history is read before any save, a book is judged only against what
					// existed before this run.
					GuGuBook book = newBook("56561","斗破苍穹","天蚕土豆","/upload/2013/20131230/549843/cover.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("351104","圣墟","辰东","/upload/2017/20170119/451775907/cover.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("287505","择天记","猫腻","/upload/2015/20151231/397316757/cover.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}

				//添加3本默认书籍
				public void addThreeBookToSCXSYDShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					GuGuBook book = newBook("277398","总裁在上","姜小牙","/upload/2015/20150818/409423859/cover.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("349599","吞噬狂帝","荒凉记忆","/upload/2016/20160912/447116813/cover.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("125101","修罗武神","善良的蜜蜂","/upload/2014/20140220/384206990/cover.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}
				//添加3本默认书籍
				public void addThreeBookToTSXSDQShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					// Cover paths are relative, and newBook prefixes them with the CDN host, so a
					// path must start with "/".
					GuGuBook book = newBook("56257","大主宰","天蚕土豆","/upload/2013/20131230/384873336/cover.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("351505","玄界之门","忘语","/upload/2017/20170211/602812232/cover.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("297235","龙符","梦入神机","/upload/2016/20160421/640392126/cover.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}
				//添加3本默认书籍
				public void addThreeBookToAZMFXSShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					GuGuBook book = newBook("256175","永夜君王","烟雨江南","/upload/2014/20140616/395018333/cover.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("349599","吞噬狂帝","荒凉记忆","/upload/2016/20160912/447116813/cover.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("351509","农门辣妻：田园种包子","多多殿","/upload/2017/20170211/441069304/cover.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}


				//添加3本默认书籍
				public void addThreeBookToQBMFXSShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					// This set shares its first two books with the set in addThreeBookToMFQBXShelf
					// and differs only in the third.
					GuGuBook book = newBook("351104","圣墟","辰东","/upload/2017/20170119/451775907/cover.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("3399","三生三世十里桃花","唐七公子","/upload/2013/20130916/376682464/cover.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("121993","恶魔少爷别吻我","锦夏末","/upload/2014/20140219/383570422/cover.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}


				//添加3本默认书籍
				public void addThreeBookToMFKXSShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					GuGuBook book = newBook("56559","武动乾坤","天蚕土豆","/upload/2013/20131230/362039951/cover.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("56603","斗罗大陆","唐家三少","/upload/2013/20131230/174501/cover.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("56203","校花的贴身高手","鱼人二代","/upload/2013/20131230/358868286/cover.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}


				//添加3本默认书籍
				public void addThreeBookToMFDZSYDQShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					GuGuBook book = newBook("350997","最强升级系统","大海好多水","/upload/2017/20170106/451147677/cover.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("121993","恶魔少爷别吻我","锦夏末","/upload/2014/20140219/383570422/cover.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("349867","一念永恒","耳根","/upload/2016/20161019/446887810/cover.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}



				//添加3本默认书籍
				public void addThreeBookToMFQBXShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					GuGuBook book = newBook("351104","圣墟","辰东","/upload/2017/20170119/451775907/cover.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("3399","三生三世十里桃花","唐七公子","/upload/2013/20130916/376682464/cover.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("56203","校花的贴身高手","鱼人二代","/upload/2013/20131230/358868286/cover.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}

				//添加3本默认书籍
				public void addThreeBookToMFSXXSShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					// Seeding runs again on any launch where isUpdate is still unset, and the
					// history check keeps such repeats from adding books that are already stored.
					GuGuBook book = newBook("125163","养个女鬼当老婆","花刺1913","/upload/2014/20140220/358430823/cover75100.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("4601","雪中悍刀行","烽火戏诸侯","/upload/2013/20131107/376248797/cover.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("175341","古董局中局","马伯庸","/upload/2014/20140321/376183735/cover.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}


				//添加3本默认书籍
				public void addThreeBookToQBTXTYDQShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					GuGuBook book = newBook("182685","祖传仙医","明月星云","/upload/2014/20140409/378062308/cover75100.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("56565","遮天","辰东","/upload/2013/20131230/351770106/cover75100.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("171709","鬼瞳：天才通灵师","南宫清鸢","/upload/2014/20140314/387425021/cover180240.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}

				//添加3本默认书籍
				public void addThreeBookToSSSQShelf(){
					List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
					List<GuGuBook> books = new ArrayList<GuGuBook>();
					GuGuBook book = newBook("56597","黄金瞳","打眼","/upload/2013/20131230/350597812/cover.jpg");
					if(!queryBookExist(history, book)){
						books.add(book);
					}

					GuGuBook book2 = newBook("57595","豪门小老婆","古默","/upload/2013/20131230/368417105/cover75100.jpg");
					if(!queryBookExist(history, book2)){
						books.add(book2);
					}

					GuGuBook book3 = newBook("55543","异世医仙","汉宝","/upload/2013/20131229/362258741/cover75100.jpg");
					if(!queryBookExist(history, book3)){
						books.add(book3);
					}
					DataSupport.saveAll(books);
				}


	//添加3本默认书籍
	public void addThreeBookToLZTSTDQShelf(){
		List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
		List<GuGuBook> books = new ArrayList<GuGuBook>();
		// Every book here comes from newBook, so all of them get readType "1", shelfShow "1" and
		// itemType 8.
		GuGuBook book = newBook("57229","妻居一品","夜惠美","/upload/2013/20131230/371074674/cover75100.jpg");
		if(!queryBookExist(history, book)){
			books.add(book);
		}

		GuGuBook book2 =  newBook("56597","黄金瞳","打眼","/upload/2013/20131230/350597812/cover.jpg");
		if(!queryBookExist(history, book2)){
			books.add(book2);
		}

		GuGuBook book3 = newBook("171709","鬼瞳：天才通灵师","南宫清鸢","/upload/2014/20140314/387425021/cover180240.jpg");
		if(!queryBookExist(history, book3)){
			books.add(book3);
		}
		DataSupport.saveAll(books);
	}


	//添加3本默认书籍
	public void addThreeBookToXSKTSCShelf(){
		List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
		List<GuGuBook> books = new ArrayList<GuGuBook>();
		GuGuBook book = newBook("56603","斗罗大陆","唐家三少","/upload/2013/20131230/174501/cover.jpg");
		if(!queryBookExist(history, book)){
			books.add(book);
		}

		GuGuBook book2 = newBook("287981","逆鳞","柳下挥","/upload/2016/20160108/413224465/cover.jpg");
		if(!queryBookExist(history, book2)){
			books.add(book2);
		}

		GuGuBook book3 = newBook("56569","仙逆","耳根","/upload/2013/20131230/12992991/cover75100.jpg");
		if(!queryBookExist(history, book3)){
			books.add(book3);
		}
		DataSupport.saveAll(books);
	}

	//添加3本默认书籍
	public void addThreeBookToXSDDShelf(){
		List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
		List<GuGuBook> books = new ArrayList<GuGuBook>();
		GuGuBook book = newBook("296820","龙血王者","绯翔","/upload/2016/20160417/404942517/cover.jpg");
		if(!queryBookExist(history, book)){
			books.add(book);
		}

		GuGuBook book2 = newBook("182685","祖传仙医","明月星云","/upload/2014/20140409/378062308/cover75100.jpg");
		if(!queryBookExist(history, book2)){
			books.add(book2);
		}

		GuGuBook book3 = newBook("57619","庶女有毒","秦简","/upload/2013/20131230/380852635/cover.jpg");
		if(!queryBookExist(history, book3)){
			books.add(book3);
		}
		DataSupport.saveAll(books);
	}

	//添加3本默认书籍
	public void addThreeBookToXMTSShelf(){
		List<GuGuBook> history =HistoryBookManager.getInstance().getHistoryBooks();
		List<GuGuBook> books = new ArrayList<GuGuBook>();
		GuGuBook book = newBook("122635","完美世界","辰东","/upload/2014/20140220/387365246/cover.jpg");
		if(!queryBookExist(history, book)){
			books.add(book);
		}

		GuGuBook book2 = newBook("56573","很纯很暧昧","鱼人二代","/upload/2013/20131230/105137/cover.jpg");
		if(!queryBookExist(history, book2)){
			books.add(book2);
		}

		GuGuBook book3 = newBook("44543","凤啸九天","晓云","/upload/2013/20131207/382982113/cover.jpg");
		if(!queryBookExist(history, book3)){
			books.add(book3);
		}
		DataSupport.saveAll(books);
	}

	//添加3本默认书籍
	public void addThreeBookToIreaderhelf() {
		List<GuGuBook> history = HistoryBookManager.getInstance().getHistoryBooks();
		List<GuGuBook> books = new ArrayList<GuGuBook>();
		// History is read once per call, so all three checks see the same list.
		GuGuBook book = newBook("56575", "神印王座", "唐家三少", "/upload/2013/20131230/369634474/cover.jpg");
		if (!queryBookExist(history, book)) {
			books.add(book);
		}

		GuGuBook book2 = newBook("284784", "屌丝道士", "小飞鹅", "/upload/2015/20151119/398612368/cover180240.jpg");
		if (!queryBookExist(history, book2)) {
			books.add(book2);
		}

		GuGuBook book3 = newBook("57229", "妻居一品", "夜惠美", "/upload/2013/20131230/371074674/cover75100.jpg");
		if (!queryBookExist(history, book3)) {
			books.add(book3);
		}
		DataSupport.saveAll(books);
	}


		/**
		 * Sets shelfShow "1", itemType 8 and readType "1", matching the defaults the repair passes
		 * apply. ttsRecord is left unset, which those passes would fill with "0" because readType
		 * is "1". The cover URL is CDN_HEAD + DO_MAIN + coverPath, and the same string is printed
		 * to standard output.
		 */
		public GuGuBook newBook(String contentID, String contentName, String writerName, String coverPath) {
			GuGuBook book = new GuGuBook();
			book.setContentID(contentID);
			book.setContentName(contentName);
			book.setWriterName(writerName);
			book.setShelfShow("1");
			book.setItemType(8);
			book.setReadType("1");
			book.setCoverURL(VersionInfo.CDN_HEAD + VersionInfo.DO_MAIN + coverPath);
			System.out.println("IMAGE_URL   " + (VersionInfo.CDN_HEAD + VersionInfo.DO_MAIN + coverPath));
			return book;

		}

	//补全已保存书籍缺失的字段并逐本更新
	public void updateAllBooks(){
		// Reads every stored book. The logged figure is the number of books read, not a time.
		List<GuGuBook> booksAll = HistoryBookManager.getInstance().getAllHistoryBooks();
		Logging.d("TAG", "[QUERY]  query shelf booksAll cost : " + booksAll.size());
		for(GuGuBook dt :(List<GuGuBook>)booksAll){
			// readType is defaulted first so that the ttsRecord rule below sees a value.
			if (dt.getReadType() == null) {
				dt.setReadType("1");
			}
			// Example: a book with readType "2" and no ttsRecord gets "1", and one with readType
			// "3" gets "0".
			if (dt.getTtsRecord() == null) {
				if(dt.getReadType()!=null&&"2".equals(dt.getReadType())){

					dt.setTtsRecord("1");
				}else{

					dt.setTtsRecord("0");
				}
			}

			if (dt.getShelfShow() == null) {
				dt.setShelfShow("1");
			}

			// Each book is written back by its id even when no field changed, so the number of
			// updates equals the number of stored books.
			HistoryBookManager.getInstance().update(dt, dt.getId());
		}
	}



	/**
	 * Updates the button text, so it must run on the UI thread. At 0 it posts navigation, and
	 * otherwise it asks countDownHandler for another tick one second later. With SPLASH_DURATION
	 * 1000 the count starts at 1, so the first tick yields onNext(0) and navigates.
	 */
	public void countDown(int num) {
		btnCloseAd.setText(getString(R.string.close_splash_ad, num));
		if (num == 0){
			toMainActivity();
		} else {
			countDownHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}


	@Override
	public void onClick(View v) {
		// Only the close button is handled. It skips the rest of the wait by posting navigation at
		// once, and flashFlag stops the later timer post from opening the main screen a second
		// time.
		switch (v.getId()) {
			case R.id.btn_close:
				toMainActivity();
				break;
		}
	}

	/**
	 * Drives the countdown. Each message decrements num before handing it to the listener. As a
	 * static nested class it holds no implicit reference to the activity, so any link back goes
	 * through the listener.
	 */
	private static class CountDownHandler extends Handler {
		private GuGuAuthActivity.CountDownHandler.OnNextListener onNextListener;

		public interface OnNextListener {
			void onNext(int num);
		}

		protected CountDownHandler(GuGuAuthActivity.CountDownHandler.OnNextListener onNextListener) {
			this.onNextListener = onNextListener;
		}

		/**
		 * Per-instance count taken from SPLASH_DURATION: 1000 / 1000 = 1, so exactly one tick
		 * reaches 0.
		 */
		private int num = (SPLASH_DURATION / 1000);

		@Override
		public void handleMessage(Message msg) {
			// Pre-decrement, so the listener sees the count after the tick: 1 becomes 0 on the
			// first message.
			onNextListener.onNext(--num);
		}
	}
}
