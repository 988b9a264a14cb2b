/*
 * Downloads an APK in a started service, shows its progress in the status bar, then opens the
 * system installer or deletes the partial file. onStartCommand reads the URL and target path from
 * intent extras, posts a short ticker notice and runs downloadApk on a worker thread. The worker
 * never touches the UI; it sends codes to the main-thread handler, which redraws the progress
 * notice, launches the install or cleans up. The downloading flag, progress and the path fields
 * are shared by both threads. transUpdateStr is a separate static helper that turns an
 * update-check XML reply into a map.
 */
package com.meltavel.view.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;
import android.widget.RemoteViews;

import com.meltavel.view.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Service类主要用来更新版本
 */
public class UpdateService extends Service {
	private NotificationManager notificationManager;
	private Notification mNotification;
	/**
	 * DOWNLOAD is also the id of the progress notification, which is how the cancel branch removes
	 * it.
	 */
	private final static int DOWNLOAD = 0;
	private final static int DOWNLOADFINISH = 1;
	private final static int DOWNLOADCANCAL = -1;
	private int progress;
	private String downloadUrl = "";
	/**
	 * Static so the static DeleteApkThread can read it when deleting.
	 */
	private static String installPath = "";
	private String installFatherPath = "";
	private ApkInstallation apkInstallationRec;
	private String appName = "sellara.apk";
	private boolean cancalDownload;
	/**
	 * Volatile because onStartCommand sets it on the main thread while the worker clears it in
	 * downloadApk's finally block.
	 */
	private volatile boolean downloading;
	/**
	 * Built with the no-argument constructor during construction, so it runs on the service's
	 * creating (main) looper even for messages sent from the worker.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// 更改状态栏图标视图,第二个参数即为我们自定义的视图
				RemoteViews remoteView = new RemoteViews(getPackageName(),
						R.layout.notification_view);
				remoteView.setTextViewText(R.id.tv, "下载进度:" + progress);// 更改自定义View中的内容
				remoteView.setProgressBar(R.id.progressBar, 100, progress,false);
				// Tapping the notice restarts this service with the same extras; the downloading
				// guard then starts nothing new.
				Intent pIntent = new Intent(UpdateService.this,
						UpdateService.class);
				pIntent.putExtra("downPath", downloadUrl);
				pIntent.putExtra("toFilePath", installPath);
				PendingIntent pendIntent = PendingIntent
						.getService(UpdateService.this, 0, pIntent, 0);
				mNotification = new Notification.Builder(UpdateService.this)
						.setContentText("更新进度:" + progress + "%")
						.setSmallIcon(R.drawable.ic_launcher)
						.setProgress(100, progress, false)
						.setContentIntent(pendIntent).getNotification();
				// Replacing the flags with ongoing keeps the user from swiping the notice away
				// mid-download.
				mNotification.flags = android.app.Notification.FLAG_ONGOING_EVENT;
				mNotification.contentView = remoteView;
				notificationManager.notify(DOWNLOAD, mNotification);
				break;

			case DOWNLOADFINISH:
				// 关闭通知栏
				notificationManager.cancelAll();
				// 安装
				File apkfile = new File(installFatherPath, appName);
				if (!apkfile.exists()) {
					return;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
						"application/vnd.android.package-archive");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				stopSelf();
				break;
			// Sent only from downloadApk's catch block, so any connect, read or write failure
			// deletes the file and drops the notice.
			case DOWNLOADCANCAL:
				// 删除apk文件
				cancelAndDeleteApk();
				notificationManager.cancel(DOWNLOAD);
				stopSelf();
				break;
			}
		}
	};

	/**
	 * 添加一个通知
	 */
	@SuppressWarnings("deprecation")
	private void setUpNotification() {
		int icon = R.drawable.ic_launcher; // 通知图标
		CharSequence tickerText = "你有下载任务"; // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis(); // 通知产生的时间

		mNotification = new Notification.Builder(this).setTicker(tickerText)
				.setSmallIcon(icon).getNotification();

		// Id 100 differs from DOWNLOAD so the worker can cancel this ticker alone.
		notificationManager.notify(100, mNotification);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		apkInstallationRec = new ApkInstallation();
		IntentFilter filter = new IntentFilter("android.intent.action.apkInstallation");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// service.
		registerReceiver(apkInstallationRec, filter);
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 正在下载时(如点了进度通知)不再开始第二个下载
		if (downloading) {
			return super.onStartCommand(intent, flags, startId);
		}
		// Set before the worker starts, so a second start arriving early still hits the guard.
		downloading = true;
		if(intent != null && intent.hasExtra("downPath")){
			downloadUrl = intent.getStringExtra("downPath");
		}
		if(intent != null && intent.hasExtra("toFilePath")){
			installPath = intent.getStringExtra("toFilePath");
			// Splits at the last slash: "/sdcard/app/new.apk" gives appName "new.apk" and
			// installFatherPath "/sdcard/app/"; with no slash lastIndexOf is -1, so appName is the
			// whole string and the parent is empty.
			appName = installPath.substring(installPath.lastIndexOf("/")+1);
			installFatherPath = installPath.substring(0, installPath.lastIndexOf("/")+1);
		}
		setUpNotification();

		new Thread() {
			public void run() {
				try {
					// 给service预留一定的响应时间
					SystemClock.sleep(500);
					notificationManager.cancel(100);
					downloadApk();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(apkInstallationRec);
		super.onDestroy();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		int current = 0;// 上次通知时的进度
		int count = 0;// 总共下载量;
		int progress_step = 3;// 增加progress的步长
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				URL url = new URL(downloadUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.connect();
				// 获取文件大小
				int length = conn.getContentLength();
				is = conn.getInputStream();
				installPath = installFatherPath + appName;
				File ApkFile = new File(installPath);
				if (ApkFile.exists()) {
					ApkFile.mkdir();
				}
				fos = new FileOutputStream(ApkFile);
				byte[] buffer = new byte[1024];
				do {
					int numread = is.read(buffer);
					// A read of zero or less is the only way DOWNLOADFINISH is sent.
					if (numread <= 0) {
						// 下载完成
						handler.sendEmptyMessage(DOWNLOADFINISH);
						break;
					}
					count += numread;
					// Float division keeps the fraction: count 512 of length 2048 gives 0.25, so
					// progress 25.
					progress = (int) (((float) count / length) * 100);
					System.out.println(length+"-----------------------count="+ count+";progress="+progress);
					// The first chunk always reports and lifts current to 3; later a report goes
					// out when progress exceeds current by more than 3, and current rises by only
					// 3 each time, e.g. progress 10 with current 3 reports and current becomes 6.
					if (current == 0 || progress-current > progress_step) {
						current+=progress_step;
						Log.v("======", progress+"");
						handler.sendEmptyMessage(DOWNLOAD);
					}
					fos.write(buffer, 0, numread);
					fos.flush();
				} while (!cancalDownload);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DOWNLOADCANCAL);
		}finally{
			// Cleared on every exit so a later start can download again.
			downloading = false;
			if (conn != null) {
				conn.disconnect();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 下载完成,安装
	 */
	private void installApk() {
		// Same steps as the DOWNLOADFINISH branch, run from the receiver through the application
		// context, without cancelling notices or stopping the service.
		File apkfile = new File(installFatherPath, appName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(i);
	}

	/**
	 * 下载完成的广播
	 */
	class ApkInstallation extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			installApk();
		}
	}

	/**
	 * 获取自动更新信息的方法
	 */
	public static Map<String, String> transUpdateStr(String xml) throws Exception {
		// Collects four tags matched without regard to case under fixed keys; absent tags leave no
		// key and a repeated tag keeps its last value, e.g. <r><IsOk>1</IsOk><path>x</path></r>
		// gives {IsOk=1, path=x}.
		Map<String, String> trans_result = new HashMap<String, String>();
		// 创建一个字节的输入流
		ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		// 获取解析器实例
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流编码
		parser.setInput(is, "UTF-8");
		// 获取事件节点
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String simpleName = parser.getName();// 获取节点名称
				if (simpleName.equalsIgnoreCase("IsOk")) {
					// nextText leaves the parser on the end tag, so the next() below moves past
					// it.
					trans_result.put("IsOk", parser.nextText());
				}else if (simpleName.equalsIgnoreCase("ErrorMsg")) {
					trans_result.put("ErrorMsg", parser.nextText());
				}else if (simpleName.equalsIgnoreCase("path")) {
					trans_result.put("path", parser.nextText());
				} else if (simpleName.equalsIgnoreCase("newVersionCode")) {
					trans_result.put("newVersionCode", parser.nextText());
				} 
				break;
			}
			event = parser.next();
		}
		return trans_result;
	}
	/**
	 * 取消下载并移除文件
	 */
	private static void cancelAndDeleteApk(){
		new DeleteApkThread().start();
	}
	private static class DeleteApkThread extends Thread{
		@Override
		public void run() {
			// Reads the static installPath when it runs; nothing happens without mounted storage
			// or an existing file.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// SD卡存在
				File file = new File(installPath);// 判断文件是否存在，若存在时先删除原文件
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}
}
