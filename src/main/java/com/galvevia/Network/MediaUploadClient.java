/*
 * Uploads images, audio and avatar photos as multipart POSTs to the configured host and returns
 * the result field of the JSON reply. The constructor builds one HttpClient, which every call on
 * the instance reuses, and each call sets the upload timeout on it. A non-200 status surfaces as
 * an UploadException, while failures in reading or parsing the reply yield null.
 */
package com.galvevia.Network;

import android.net.Uri;

import com.galvevia.MXingLog;
import com.galvevia.Model.ContentType;
import com.galvevia.Utility.ImageUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class MediaUploadClient {
	
	private static final String UPLOAD_PATH = "/api/files/upload.do";
	
	private static final String UPLOAD_AVATAR_PATH = "/api/accounts/setImage2.do";

	/**
	 * 90 s, set as both the connect timeout and the socket timeout.
	 */
	private static final int UPLOAD_TIMEOUT = 90000;

	private HttpClient client;

	public MediaUploadClient() {
		this.client = NetworkUtility.createHttpClient(false, false);
	}
	
	/**
	 * fileFlag selects the part: ContentType.IMAGE uploads a scaled JPEG, ContentType.AUDIO
	 * uploads the file as audio/3gp, and any other value posts a multipart body with no parts.
	 * fileUri.toString() is used directly as a file path.
	 */
	public String uploadFile(final Uri fileUri, int fileFlag) throws ClientProtocolException, IOException, UploadException {
		
		// 2.创建上传的url
		StringBuilder url = new StringBuilder();
		url.append(NetworkConfig.OnlineHost());
		url.append(UPLOAD_PATH);
		MXingLog.log("MediaUploadClient", "upload url is: " + url.toString());
		NetworkUtility.setTimeout(client, UPLOAD_TIMEOUT);
		HttpPost post = new HttpPost(url.toString());
		MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		String strFileLog = fileUri.toString();
		MXingLog.log("MediaUploadClient-Image",
				strFileLog);
		// 67: 图片, 119: 音频
		if (fileFlag == ContentType.IMAGE) {
			// 对于jpg的图片压缩到768*1024,并把结果交给mediaImgPath
			String mediaImgPath = ImageUtility.scaleImageTo(fileUri.toString(),
					768, 1024);
			// A null path from scaleImageTo aborts the upload with a bare IOException before
			// anything is sent.
			if (mediaImgPath == null) {
				throw new IOException();
			} else {
				FileBody uploadedFile = new FileBody(new File(mediaImgPath),
						"image/jpeg");

				mulentity.addPart("file", uploadedFile);

			}
		} else if (fileFlag == ContentType.AUDIO) {
			File file = new File(fileUri.toString());
			FileBody uploadedFile = new FileBody(file, "audio/3gp");

			mulentity.addPart("file", uploadedFile);

		}
		post.setEntity(mulentity);
		HttpResponse response = null;
		// Throws an UploadException for any status other than 200, so the code below only sees
		// successful replies.
		response = executeRequest(post);
		MXingLog.log("MediaUploadClient-Status",
				String.valueOf(response.getStatusLine()));
		String result = null;
		try {
			// 转化为系统可以识别的表现形式
			InputStream outStream = response.getEntity().getContent();
			StringBuilder builder = new StringBuilder();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					outStream));
			String line = reader.readLine();
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			MXingLog.log("MediaCientUploadResult", builder.toString());
			// The reply must be a JSON object with a string result key. A malformed body or a
			// missing key makes the constructor or getString throw, and the catch turns that into
			// null.
			JSONObject resultDict = new JSONObject(builder.toString());
			result = resultDict.getString("result");

		} catch (Throwable e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	/**
	 * Same flow as the image branch of uploadFile, plus a userid form field. Returns the server's
	 * result string, or null when the reply cannot be read or parsed.
	 */
	public String uploadAvatarFile(String userid, final Uri fileUri) throws ClientProtocolException, IOException, UploadException {
		
		// 2.创建上传的url
		String url = NetworkConfig.OnlineHost() + UPLOAD_AVATAR_PATH;
		NetworkUtility.setTimeout(client, UPLOAD_TIMEOUT);
		HttpPost post = new HttpPost(url.toString());
		MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		// 对于jpg的图片压缩到768*1024,并把结果交给mediaImgPath
		String mediaImgPath = ImageUtility.scaleImageTo(fileUri.toString(),
				768, 1024);
		if (mediaImgPath == null) {
			throw new IOException();
		} else {
			FileBody uploadedFile = new FileBody(new File(mediaImgPath),
					"image/jpeg");

			mulentity.addPart("file", uploadedFile);

		}

		StringBody userID = new StringBody(userid);
		mulentity.addPart("userid", userID);

		post.setEntity(mulentity);
		HttpResponse response = null;
		response = executeRequest(post);

		String result = null;
		try {
			// 转化为系统可以识别的表现形式
			InputStream outStream = response.getEntity().getContent();
			StringBuilder builder = new StringBuilder();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					outStream));
			String line = reader.readLine();
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			MXingLog.log("MediaCientAvatarUploadResult", builder.toString());
			JSONObject resultDict = new JSONObject(builder.toString());
			result = resultDict.getString("result");

		} catch (Throwable e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Status 200 is the only success; for any other code the body is consumed and an
	 * UploadException carries the code.
	 */
	private HttpResponse executeRequest(HttpUriRequest request)
			throws ClientProtocolException, IOException, UploadException {
		HttpResponse response = NetworkUtility.executeRequest(client, request);
		int status = response.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			response.getEntity().consumeContent();
			throw new UploadException(status);
		}
		return response;
	}

}
