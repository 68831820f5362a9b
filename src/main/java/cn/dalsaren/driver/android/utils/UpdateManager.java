/*
 * Runs an in-app upgrade in three steps on one instance. First a notice dialog shows the version
 * name, size and change text. "Update now" then swaps it for a progress dialog and starts a worker
 * thread. The worker streams the apk into the app's external files directory and hands the file to
 * the package installer. The dialog and progress views are fields shared by the main thread and
 * the worker. The worker touches them only through runnables posted to mHandler.
 */
package cn.dalsaren.driver.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalsaren.driver.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新 --- shows the update dialog for the version that driver/center/upgrade returned,
 * downloads the apk with a progress dialog and hands it to the package installer.
 */
public class UpdateManager {

	private Context context;
	private String content;      //更新内容
	private String apkUrl;       //apk下载地址
	private String name;         //apk文件名
	private int mainversion;
	private int subversion;
	private String channel;
	private String appSize;      //安装包大小
	private String appVersion;   //版本名
	private int ifforce;         //0:可选更新;1:强制更新

	/**
	 * A field so the anonymous button listeners can reach the dialog they close.
	 */
	private AlertDialog noticeDialog;
	/**
	 * These three are assigned in showDownloadDialog before the worker thread starts. Every
	 * runnable the worker posts therefore finds them set.
	 */
	private AlertDialog downloadDialog;
	private ProgressBar update_progress;
	private TextView tv_finish_percentId;
	/** Progress and the end of the download go back to the main thread through it. */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Only stores the values. Nothing appears until checkUpdateInfo or checkUpdateInfoManual is
	 * called.
	 */
	public UpdateManager(Context context, String content, String apkUrl,
			String name, int mainversion, int subversion, String channel,
			String appSize, String appVersion, int ifforce) {
		this.context = context;
		this.content = content;
		this.apkUrl = apkUrl;
		this.name = name;
		this.mainversion = mainversion;
		this.subversion = subversion;
		this.channel = channel;
		this.appSize = appSize;
		this.appVersion = appVersion;
		this.ifforce = ifforce;
	}

	/** 可选更新: "later" closes the dialog. */
	public void checkUpdateInfoManual() {
		showNoticeDialog(false);
	}

	/** 强制更新: no "later" button and the dialog cannot be cancelled. */
	public void checkUpdateInfo() {
		showNoticeDialog(true);
	}

	/**
	 * Builds the notice from R.layout.dialog_version_update and fills version name, size and
	 * change text. The force flag decides whether the dialog can be left without upgrading.
	 */
	private void showNoticeDialog(boolean force) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_version_update, null);
		TextView tvVersion = (TextView) view.findViewById(R.id.tv_version_update_dialog_versitonId);
		TextView tvSize = (TextView) view.findViewById(R.id.tv_version_update_dialog_fileSizeId);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_version_update_dialog_update_contentId);
		Button btnLater = (Button) view.findViewById(R.id.btn_dialog_letterUpdateId);
		Button btnNow = (Button) view.findViewById(R.id.btn_dialog_UpdateNowId);
		tvVersion.setText(appVersion);
		tvSize.setText(appSize);
		tvContent.setText(content);
		// The dialog is created but not shown yet, so its cancelable state and button listeners
		// can be set first.
		noticeDialog = new AlertDialog.Builder(context, R.style.myDialogTheme).setView(view).create();
		// When forced, the later button is hidden and back or outside taps cannot close the
		// dialog, so "update now" is the only way out.
		if (force) {
			btnLater.setVisibility(View.GONE);
			noticeDialog.setCancelable(false);
		} else {
			btnLater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
				}
			});
		}
		btnNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notice closes before the progress dialog opens, so only one of this
				// manager's dialogs is on screen at a time.
				noticeDialog.dismiss();
				showDownloadDialog();
			}
		});
		noticeDialog.show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.progress, null);
		update_progress = (ProgressBar) view.findViewById(R.id.update_progress);
		tv_finish_percentId = (TextView) view.findViewById(R.id.tv_finish_percentId);
		// The bar runs from 0 to 100 to match the whole percent computed in downloadApk.
		update_progress.setMax(100);
		update_progress.setProgress(0);
		tv_finish_percentId.setText("0%");
		downloadDialog = new AlertDialog.Builder(context, R.style.myDialogTheme).setView(view).create();
		// Not cancellable. The dialog stays until the worker's success or failure runnable
		// dismisses it.
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		// The network read runs off the main thread because Android throws
		// NetworkOnMainThreadException for network access there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	/** Runs on the background thread. */
	private void downloadApk() {
		try {
			// The file is named by the server's file name. FileOutputStream truncates any earlier
			// file of that name, so a repeated download starts clean.
			final File file = new File(context.getExternalFilesDir(null), name);
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// Ten seconds to connect and thirty seconds of silence per read. Either timeout throws
			// and ends in the catch branch.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Content-Length, or -1 when the server omits it or the body exceeds Integer.MAX_VALUE
			// bytes.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			// A long, so count * 100 cannot overflow for any int length.
			long count = 0;
			int lastPercent = -1;
			int read;
			while ((read = is.read(buf)) != -1) {
				os.write(buf, 0, read);
				count += read;
				// An unknown length (-1) leaves the bar at 0% until the end.
				int percent = length > 0 ? (int) (count * 100 / length) : 0;
				// Posts only when the whole percent changes, one post per distinct value whatever
				// the file size. For example, length 1,000,000 and count 8,192 give 0, and count
				// 16,384 gives 1, the first post after the initial 0.
				if (percent != lastPercent) {
					lastPercent = percent;
					postProgress(percent);
				}
			}
			// Closing the output before posting means the file is complete when installApk hands
			// it to the installer.
			os.close();
			is.close();
			conn.disconnect();
			// Fills the bar, closes the dialog and then starts the installer, all on the main
			// thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					update_progress.setProgress(100);
					tv_finish_percentId.setText("100%");
					downloadDialog.dismiss();
					installApk(file);
				}
			});
		} catch (Exception e) {
			// Any exception, from a malformed URL to a read timeout, lands here. The dialog is
			// dismissed on the main thread and a toast asks the user to check the network.
			e.printStackTrace();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					downloadDialog.dismiss();
					Toast.makeText(context, "下载失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Called from the worker. percent is final so each posted runnable shows the value from the
	 * moment it was posted.
	 */
	private void postProgress(final int percent) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				update_progress.setProgress(percent);
				tv_finish_percentId.setText(percent + "%");
			}
		});
	}

	/** 安装apk */
	private void installApk(File file) {
		// ACTION_VIEW with the apk MIME type opens the system installer. FLAG_ACTIVITY_NEW_TASK
		// lets a context that is not an activity start it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
