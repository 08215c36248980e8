/*
 * Downloads a URL into a directory on external storage on a background thread, resuming from a
 * partial file. start launches DownloadThread, which calls prepare to check storage, resolve the
 * local name, open the file for append and send a Range request. It then copies the stream into
 * the file. Progress and state changes go through MsgHander to the listener. A download saved
 * under a .tmp name is tracked in default SharedPreferences keyed by URL, so a later start can
 * resume it, and the file is renamed on completion.
 */
package com.selmevia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader
{

	private Context context = null;
	/**
	 * Created with the constructing thread's Looper, so listener callbacks run on that thread, not
	 * on the download thread.
	 */
	private MsgHander handler = new MsgHander();

	private String filePath = null;
	private String fileURL = null;
	private String fileName = null;
	private String SDDir = null;

	/**
	 * Total expected bytes, counting bytes already on disk; progress is bytes written so far.
	 */
	private long fileSize = 0;
	private long progress = 0;
	/**
	 * isWorking covers the thread's whole run; isDownloading is set only after prepare succeeds
	 * and is cleared by stop to end the read loop.
	 */
	private boolean isWorking = false;
	private boolean isDownloading = false;

	private HttpURLConnection connection = null;
	private InputStream inputStream = null;
	private FileOutputStream fileOutputStream = null;

	private DownloadListener listener = null;

	public FileDownloader(Context context)
	{
		this.context = context;
	}

	public void setDownloadListener(DownloadListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 设置下载文件的URL
	 * 
	 * @param fileURL
	 *            文件URL地址
	 * @param filePath
	 *            文件保存目录
	 */
	public void setURL(String fileURL, String filePath)
	{
		this.fileURL = fileURL;
		this.filePath = filePath;
	}

	/** 准备，检查SD卡，创建目录，创建文件，检查存储空间 */
	private boolean prepare()
	{

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			handler.stateChanged(DownloadListener.STATE_NOCARD);
			return false;
		}

		SDDir = Environment.getExternalStorageDirectory().toString();
		File filePathFolder = new File(filePath);

		if (!filePathFolder.exists())
			filePathFolder.mkdirs();

		fileName = makeFileName();
		if (fileName.equals(""))
		{
			handler.stateChanged(DownloadListener.STATE_ERROR);
			return false;
		}

        File file = new File(filePathFolder.getPath() + "/" + fileName);

        if (!file.exists())
        	try
			{
				file.createNewFile();
			} catch (IOException e)
			{
				handler.stateChanged(DownloadListener.STATE_ERROR);
				return false;
			}
        
		// Existing file length is the resume point.
		progress = file.length();

		try
		{
			// true表示向文件末尾追加
			fileOutputStream = new FileOutputStream(file, true);
		} catch (FileNotFoundException e1)
		{
			handler.stateChanged(DownloadListener.STATE_ERROR);
			return false;
		}

		try
		{
			URL url = new URL(fileURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");

			// E.g. a 5000-byte partial file sends "bytes=5000-".
			if (progress != 0)
				connection.setRequestProperty("Range", "bytes=" + progress + "-");

			// 服务器忽略Range返回整个文件时从头重写
			if (progress != 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// A 200 rather than 206 means the whole body is coming, so the file is reopened
				// without append to truncate it.
				fileOutputStream.close();
				fileOutputStream = new FileOutputStream(file);
				progress = 0;
			}

			// Content length counts only the remaining bytes: 5000 on disk plus 3000 remaining
			// gives 8000. An unknown length (-1) makes this progress - 1.
			fileSize = connection.getContentLength() + progress;
			if (getAvailableSize(SDDir) < fileSize)
			{
				handler.stateChanged(DownloadListener.STATE_INSUFFICIENT);
				return false;
			}

			if (progress == fileSize)
			{
				handler.stateChanged(DownloadListener.STATE_FINISH);
				return false;
			}

			inputStream = connection.getInputStream();

		} catch (MalformedURLException e)
		{
			handler.stateChanged(DownloadListener.STATE_NETEXCEPTION);
			return false;
		} catch (IOException e)
		{
			handler.stateChanged(DownloadListener.STATE_NETEXCEPTION);
			return false;
		}

		return true;
	}

	/** 获取本地保存的文件名，没有记录时生成一个不重名的临时文件名并记录 */
	private String makeFileName()
	{
		// 判断我们是否保存了该URL的文件
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);

		// 我们没有保存这个url的文件
		if (!sharedPre.contains(fileURL))
		{
			fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1);
			System.out.println("fileURL:" + fileURL);
			System.out.println("fileName:" + fileName);

			// 最后一段没有扩展名时整段作文件名
			int dot = fileURL.lastIndexOf(".") > fileURL.lastIndexOf("/") ? fileURL.lastIndexOf(".") : fileURL.length();
			// For .../app.apk this gives shortname "app" and extension ".apk". If app.apk exists,
			// the loop tries app(1).apk, and so on.
			String shortname = fileURL.substring(fileURL.lastIndexOf("/") + 1, dot);
			String extensionName = fileURL.substring(dot);
			int tempInt = 0;

			while (true)
			{
				// SDCard中有同名的文件时加序号
				File tempFile = new File(filePath + "/"+ shortname + (tempInt == 0 ? "" : "(" + tempInt + ")") + extensionName);
				if (!tempFile.exists())
				{
					SharedPreferences.Editor edit = sharedPre.edit();
					// The .tmp name is recorded under the URL so a restart finds the same partial
					// file.
					edit.putString(fileURL, tempFile.getName() + ".tmp");
					edit.commit();

					return tempFile.getName() + ".tmp";
				}
				tempInt++;
			}
		}
		else
			return sharedPre.getString(fileURL, "");
	}

	@SuppressWarnings("deprecation")
	private long getAvailableSize(String path)
	{
		StatFs statfs = new StatFs(path);
		statfs.restat(path);
		// Both factors are cast to long before multiplying so large volumes do not overflow int.
		return (long) statfs.getAvailableBlocks() * (long) statfs.getBlockSize();
	}

	/** 开始下载 */
	public void start()
	{
		// A new thread starts only when fully idle. If a download is running, STATE_START is
		// re-sent. During prepare, nothing happens.
		if (!isWorking && !isDownloading)
			new DownloadThread().start();
		else if (isWorking && isDownloading)
			handler.stateChanged(DownloadListener.STATE_START);
	}

	/** 停止下载 */
	public void stop()
	{
		// Stop only clears the flag, and the loop exits after its current read. The .tmp file and
		// preference entry stay, so start resumes later.
		if (isWorking && isDownloading)
			isDownloading = false;
		return;
	}

	/** 获取文件本地保存的全路径 */
	public String getFilePath()
	{
		return filePath + "/" + fileName;
	}

	/** 获取文件名 */
	public String getFileName()
	{
		return fileName;
	}

	/** 获取文件大小 */
	public long getFileSize()
	{
		return fileSize;
	}

	/** 获取下载进度 */
	public float getProgress()
	{
		// E.g. 4000 of 8000 bytes gives 0.5.
		return progress / (float) fileSize;
	}

	// 用于处理消息的内部类
	private class MsgHander extends Handler
	{
		public void handleMessage(Message msg)
		{
			// what 0 carries an Integer state in obj; what 1 signals progress only.
			if (msg.what == 0)
			{
				if (listener != null)
					listener.onStateChanged(listener, (Integer) msg.obj);
			} else if (msg.what == 1)
			{
				if (listener != null)
					listener.onDateChanged(listener);
			}

			super.handleMessage(msg);
		}

		public void stateChanged(int state)
		{
			Message msg = new Message();
			msg.what = 0;
			msg.obj = state;
			sendMessage(msg);
		}

		public void dataChanged()
		{
			Message msg = new Message();
			msg.what = 1;
			sendMessage(msg);
		}
	}

	// 获取数据的线程
	private class DownloadThread extends Thread
	{

		public void run()
		{
			isWorking = true;

			if (!prepare())
			{
				isWorking = false;
				return;
			}

			isDownloading = true;
			handler.stateChanged(DownloadListener.STATE_START);

			try
			{
				byte[] buffer = new byte[1024000];
				int offset = 0;
				// 没有Content-Length时读到数据流结束为止
				while (isDownloading && (progress < fileSize || connection.getContentLength() == -1))
				{
					
					offset = inputStream.read(buffer);
					// 数据流提前结束
					if (offset == -1)
					{
						// With no Content-Length, the end of the stream defines the size, so the
						// check below counts the download as complete.
						if (connection.getContentLength() == -1)
							fileSize = progress;
						break;
					}
					fileOutputStream.write(buffer, 0, offset);
					fileOutputStream.flush();
					progress += offset;
					handler.dataChanged();
				}

				// Ending short, from stop or an early end of stream, reports STATE_STOP and leaves
				// the .tmp file for resuming.
				if (progress != fileSize)
					handler.stateChanged(DownloadListener.STATE_STOP);
				else
				{
					//更改文件名称
					File tmpFile = new File(filePath + "/" + fileName);
					fileName = fileName.replace(".tmp", "");
					tmpFile.renameTo(new File(filePath + "/" + fileName));
					
					//除去该url记录
					SharedPreferences.Editor edit= PreferenceManager.getDefaultSharedPreferences(context).edit();
					// Dropping the record means a later download of this URL picks a fresh name.
					edit.remove(fileURL);
					edit.commit();
					
					handler.stateChanged(DownloadListener.STATE_FINISH);
				}

			} catch (IOException e)
			{
				handler.stateChanged(DownloadListener.STATE_NETEXCEPTION);
			}

			finally
			{
				try
				{
					// Closing and clearing both flags lets a later start launch a new thread.
					fileOutputStream.close();
					inputStream.close();
					isWorking = false;
					isDownloading = false;
				} catch (IOException e)
				{
					handler.stateChanged(DownloadListener.STATE_NETEXCEPTION);
				}
			}
		}
	}

	public interface DownloadListener
	{
		/**
		 * Delivered as msg.obj and passed to onStateChanged.
		 */
		public static final int STATE_START = 0;
		public static final int STATE_STOP = 1;
		public static final int STATE_FINISH = 2;
		public static final int STATE_INSUFFICIENT = 3;
		public static final int STATE_NETEXCEPTION = 4;
		public static final int STATE_ERROR = 5;
		public static final int STATE_NOCARD = 6;

		public abstract void onStateChanged(DownloadListener listener, int state);

		public abstract void onDateChanged(DownloadListener listener);
	}

}
