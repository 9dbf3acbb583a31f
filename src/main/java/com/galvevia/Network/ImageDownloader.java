/*
 * Runs as a consumer loop that takes download requests from a shared blocking queue, skips any
 * whose listener reports them invalid, and starts a separate thread for each valid one. Each
 * worker fetches the bitmap, sets it on the WebImage, writes it to the ImageStore and posts a
 * completed or failed Message to the handler, with the request as obj. MediaDownloadClient also
 * posts progress updates for circle-shown images through the same handler.
 */
package com.galvevia.Network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.galvevia.Image.ImageStore;

import java.util.concurrent.BlockingQueue;

public class ImageDownloader implements Runnable {
	
	/**
	 * Values of Message.what posted to the handler; the third is sent by MediaDownloadClient with
	 * the percentage in arg1.
	 */
	public static final int IMAGE_DOWNLOAD_COMPLETED = 1;
	public static final int IMAGE_DOWNLOAD_FAILED = 2;
	public static final int IMAGE_DOWNLOAD_UPDATE_CIRCLE = 3;

	private Context context;
	private BlockingQueue<ImageDownloadRequest> requestQueue;
	private Handler handler;
	private ImageStore imageStore;
	private MediaDownloadClient downloadClient;
	
	public ImageDownloader(Context context, Handler handler, BlockingQueue<ImageDownloadRequest> requestQueue) {
		this.context = context;
		this.requestQueue = requestQueue;
		this.handler = handler;
		this.imageStore = new ImageStore();
		this.downloadClient = new MediaDownloadClient(handler);
	}
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			// 尝试从队列中获取一个新的请求(阻塞方式)
			ImageDownloadRequest temp = null;
			try {
				// Blocks until a request arrives. An interrupt makes take throw; the catch below
				// then reports a failure with a null request, and the loop carries on.
				temp = requestQueue.take();
				if (temp.isValid()) {
					final ImageDownloadRequest request = temp;
					new Thread() {
						@Override
						public void run() {
							try {
								Bitmap image = getBitmapViaNetwork(request);
								if (image != null) {
									//下载完成
									request.getWebImage().setImage(image);
									// 写入到本地仓库
									imageStore.putBitmap(request.getWebImage());
									// 消息传给UI线程
									sendMessage(request, IMAGE_DOWNLOAD_COMPLETED);

								} else {
									//下载失败
									sendMessage(request, IMAGE_DOWNLOAD_FAILED);
								}
								sleep(10);
							} catch (Exception e) {
								// Any exception from the download or the store write is reported
								// to the handler as a failure.
								sendMessage(request, IMAGE_DOWNLOAD_FAILED);
							}
						}

					}.start();
					// Short pause before taking the next request.
					Thread.sleep(10);
				}
				
			} catch (Exception e) {
				// 异常发生时，发送下载失败消息
				sendMessage(temp, IMAGE_DOWNLOAD_FAILED);
			}
		}		
	}
	
	private void sendMessage(ImageDownloadRequest request, int messageCode) {
		Message message = new Message();
		message.what = messageCode;
		message.obj = request;
		handler.sendMessage(message);
	}
	
	/**
	 * Circle-shown images use the request overload, which also posts progress; all other images
	 * use the plain WebImage overload.
	 */
	private Bitmap getBitmapViaNetwork(ImageDownloadRequest request) throws Exception {
		// 通过Http取得数据
		return request.getWebImage().isShowCircle() ? downloadClient.downloadImage(request) : downloadClient.downloadImage(request.getWebImage());
	}

}
