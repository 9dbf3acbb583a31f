package com.galvevia.Network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.galvevia.Image.WebImage;
import com.galvevia.MXingLog;
import com.galvevia.Utility.FileUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.ByteArrayBuffer;

public class MediaDownloadClient {

	private static final String MEDIA_IMAGE_PREFIX = "/media/images/";

	private static final String MEDIA_CRYPT_IMAGE_PREFIX = "/media/crypt_images/";

	/**
	 * Applied as both the connect timeout and the socket timeout, in milliseconds (90 s).
	 */
	private static final int DOWNLOAD_TIMEOUT = 90000;

	private HttpClient client;
	
	/**
	 * Set only by the Handler constructor; the progress messages of the request overload post
	 * through it.
	 */
	private Handler handler;
	
	public MediaDownloadClient() {
	}
	
	public MediaDownloadClient(Handler handler) {
		this.handler = handler;
	}
	
	public Bitmap downloadImage(WebImage webImage)
			throws IOException {
		// 创建Http客户端
		this.client = NetworkUtility.createHttpClient(false, false);

		Bitmap bitmap = null;
		// 创建下载的url
		StringBuilder url = new StringBuilder();
		String imageUrl = webImage.getImageURL();
		if (imageUrl.startsWith("http://")) {
			// 原始的url地址
			url.append(imageUrl);
		} else {
			url.append(NetworkConfig.OnlineHost());
			// /media/images/ 开头的路径改为 /media/crypt_images/
			if (imageUrl.startsWith(MEDIA_IMAGE_PREFIX)) {
				url.append(MEDIA_CRYPT_IMAGE_PREFIX);
				url.append(imageUrl.substring(MEDIA_IMAGE_PREFIX.length()));
			} else {
				url.append(imageUrl);
			}
		}
		// 设置超时
		NetworkUtility.setTimeout(client, DOWNLOAD_TIMEOUT);
		// 创建Get请求
		HttpGet get = new HttpGet(url.toString());
		HttpResponse response = null;
		try {
			// 执行Get请求
			response = executeRequest(get);
			int readLength = 0;
			byte[] temp = new byte[4096];
			ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
			InputStream stream = response.getEntity().getContent();
			while ((readLength = stream.read(temp)) > 0) {
				// 判断是否需要加密图片
				if (webImage.isNeedEncrypt()) {
					for (int i = 0; i < readLength; i++) {
						// Adds one to each byte modulo 256 before buffering, e.g. 0xFF becomes
						// 0x00; only the first readLength bytes are changed, so stale bytes past
						// them are left alone.
						temp[i] = (byte) ((temp[i] + 1) & 0xff);
					}
				}
				// 将网络数据全部写入
				buffer.append(temp, 0, readLength);
				// 暂停一会儿再下载下边的数据以节约CPU时间，避免影响动画效果
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
			// 转换类型
			byte[] imageBuffers = buffer.toByteArray();
			// decodeByteArray returns null for data it cannot decode, and that null is returned as
			// a failed download.
			bitmap = BitmapFactory.decodeByteArray(imageBuffers, 0,
					imageBuffers.length);

		} catch (Throwable e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (response != null) {
				// Drains and closes the entity so the connection is released. It is skipped when
				// executeRequest threw, because response is then still null and the entity was
				// already consumed there.
				response.getEntity().consumeContent();
			}
		}

		return bitmap;

	}
	
	/**
	 * Same URL rules and decoding as the WebImage overload, but reads through HttpURLConnection
	 * and posts an IMAGE_DOWNLOAD_UPDATE_CIRCLE message after every chunk.
	 */
	public Bitmap downloadImage(ImageDownloadRequest request)
			throws IOException {
		// 创建Http客户端
		this.client = NetworkUtility.createHttpClient(false, false);
		WebImage webImage = request.getWebImage();
		
		Bitmap bitmap = null;
		// 创建下载的url
		StringBuilder url = new StringBuilder();
		String imageUrl = webImage.getImageURL();
		if (imageUrl.startsWith("http://")) {
			// 原始的url地址
			url.append(imageUrl);
		} else {
			url.append(NetworkConfig.OnlineHost());
			// /media/images/ 开头的路径改为 /media/crypt_images/
			if (imageUrl.startsWith(MEDIA_IMAGE_PREFIX)) {
				url.append(MEDIA_CRYPT_IMAGE_PREFIX);
				url.append(imageUrl.substring(MEDIA_IMAGE_PREFIX.length()));
			} else {
				url.append(imageUrl);
			}
		}
		// 设置超时
		NetworkUtility.setTimeout(client, DOWNLOAD_TIMEOUT);

		HttpURLConnection conn = (HttpURLConnection)(new URL(url.toString())).openConnection();
		// Asks for the body without compression.
		conn.setRequestProperty("Accept-Encoding", "identity");
	    conn.connect();
	    conn.getContentLength();
	    try {
	    	InputStream stream = conn.getInputStream();
	    	int readLength = 0;
	    	int totalLength = 0;
	    	// Multiplier applied to the bytes read so far to form the progress denominator, so the
	    	// percentage rises without needing the content length. Example: after a first
	    	// 4096-byte chunk, 4096*100/(5.0*4096) gives 20; after a second chunk with 8192 in
	    	// total, 8192*100/(4.5*8192) gives 22.
	    	double circleProgress = 5.0;
			byte[] temp = new byte[4096];
			ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
			while ((readLength = stream.read(temp)) > 0) {
				// 判断是否需要加密图片
				if (webImage.isNeedEncrypt()) {
					for (int i = 0; i < readLength; i++) {
						temp[i] = (byte) ((temp[i] + 1) & 0xff);
					}
				}
				// 将网络数据全部写入
				buffer.append(temp, 0, readLength);
				totalLength += readLength;
				// 发动画进度信息
				sendMessage(request, ImageDownloader.IMAGE_DOWNLOAD_UPDATE_CIRCLE, totalLength, circleProgress * totalLength);
				// 关于动画
				circleProgress -= 0.5;
				// The factor steps 5, 4.5, 4 … 1.5, and once it reaches 1.0 it is clamped at 1.1.
				// In-progress values therefore stay at 90 at most (100/1.1), until the final
				// message below.
				if (circleProgress <= 1.0) {
					circleProgress = 1.1;
				}
				// 暂停一会儿再下载下边的数据以节约CPU时间，避免影响动画效果
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
			// 发最后一个消息保证进度是100
			sendMessage(request, ImageDownloader.IMAGE_DOWNLOAD_UPDATE_CIRCLE, totalLength, totalLength);
			// 转换类型
			byte[] imageBuffers = buffer.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(imageBuffers, 0,
					imageBuffers.length);

	    } catch (Throwable e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			// Closes the connection on success and on failure alike.
			conn.disconnect();
		}

		return bitmap;

	}
	
	/**
	 * Turns a byte count and a denominator into an integer percentage carried in arg1. A
	 * denominator of 0 or -1 sends nothing, and negative percentages are dropped.
	 */
	private void sendMessage(ImageDownloadRequest request, int messageCode, int readLength, double length) {
		MXingLog.log("readLength-length", String.valueOf(readLength) + "-" + String.valueOf(length));
		if (length ==-1 || length == 0) {
			return;
		}
		// readLength * 100 is computed in int before the double division, so past 21,474,836 bytes
		// it wraps to a negative value and the check below drops the message.
		int circleProgress = (int)((readLength * 100) / length);
		if (circleProgress >= 0) {
			Message message = new Message();
			message.what = messageCode;
			message.obj = request;
			message.arg1 = circleProgress;
			handler.sendMessage(message);
		}
		
	}
	
	/**
	 * Only status 200 passes; any other code consumes the body and throws a DownloadException
	 * carrying that status.
	 */
	private HttpResponse executeRequest(HttpUriRequest request)
			throws ClientProtocolException, IOException, DownloadException {
		HttpResponse response = NetworkUtility.executeRequest(client, request);
		int status = response.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			response.getEntity().consumeContent();
			throw new DownloadException(status);
		}
		return response;
	}
	
	/**
	 * Streams host + audioUrl straight into destinationUri; unlike images, the audio path is
	 * always appended to the host. Errors from executeRequest, such as a non-200 status, propagate
	 * before any file is created. A failure while writing deletes the partial file and is rethrown
	 * as an IOException.
	 */
	public void downloadAudio(String audioUrl, String destinationUri)
			throws ClientProtocolException, IOException, DownloadException {
		
		// 1.创建client
		this.client = NetworkUtility.createHttpClient(false, false);	
		// 2.创建下载的url
		String currentUrl = NetworkConfig.OnlineHost();		
		String strTempFile = FileUtility.getTempAudioPath();
		File fileTemp = new File(strTempFile);
		// Creates the temp audio path and its parents as directories; destinationUri is opened
		// separately below.
		fileTemp.mkdirs();
		NetworkUtility.setTimeout(client, DOWNLOAD_TIMEOUT);
		HttpGet get = new HttpGet(currentUrl + audioUrl);

		// 3.开始下载
		HttpResponse response = null;

		response = executeRequest(get);

		// 创建文件
		File file = null;
		FileOutputStream fileOutputStream = null;
		try {
			// 创建文件
			file = new File(destinationUri);
			// 保存数据
			fileOutputStream = new FileOutputStream(file);
			// 准备读取数据
			byte[] temp = new byte[4096];
			InputStream stream = response.getEntity().getContent();
			int readLength = 0;
			while ((readLength = stream.read(temp)) > 0) {
				// 写入文件
				fileOutputStream.write(temp, 0, readLength);
				// 暂停一会儿再保存下边的数据以节约CPU时间，避免影响动画效果
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
		} catch (Throwable e) {
			// 异常时删除文件
			e.printStackTrace();
			// Closes and nulls the stream so the finally block does not close it a second time.
			if (fileOutputStream != null) {
				fileOutputStream.close();
				fileOutputStream = null;
			}
			if (file != null) {
				file.delete();
			}
			throw new IOException(e.toString());
		} finally {
			// 释放文件句柄
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}

		}
	}

}
