/*
 * Wraps Apache HttpClient and HttpURLConnection calls for the library: form, string and multipart
 * POSTs and GETs return the response body as a string, or null when an error is swallowed, and
 * three download methods stream a URL into a file in 2048-byte chunks. While streaming, the
 * download methods broadcast an "action.download.percent" intent carrying a url and a progress
 * fraction through MMUtils.getContext(). saveFile and saveFileToPhone also keep a per-URL record
 * in ImageStoreUtils (start time, completion flag, nanoTime id). An existing file whose download
 * finished, or started recently, is then reused. An older run stops once a newer run for the same
 * URL has stored its id.
 */
package com.belvilio.mmutils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HTTP相关请求
 * 
 *
 */
public class HttpUtil {

	public final static String JSON_STRING = "jsonString";

	/**
	 * Firstly advice set timeout,especially in upload image.
	 */
	public static final int CONNECT_TIMEOUT = 10 * 1000; // 超时时间
	/**
	 * Both timeouts are in milliseconds (10 000 each); in this class only doGet applies them, so
	 * the POST and download methods run with the client's own settings.
	 */
	public static final int SO_TIMEOUT = 10 * 1000;



	/**
	 * Turns each map entry into a form field, sends them URL-encoded as UTF-8, and returns the
	 * body only for status 200; a null map skips the request and returns null, as do other
	 * statuses and any caught exception.
	 */
	public static String doPost(String url,Map<String, String> params) {

		String returnConnection = null;
		if (params != null) {
			List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			for (String key : params.keySet()) {
				postParams.add(new BasicNameValuePair(key, params.get(key)));
			}

			try {
				url = handleCharater(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
				HttpResponse response = httpClient.execute(httpPost);
				if(response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					// No fallback charset is passed here, unlike doGet, so a body that declares no
					// charset is decoded with EntityUtils' default.
					returnConnection = EntityUtils.toString(entity);
				}
				httpClient.getConnectionManager().shutdown();

			} catch (UnsupportedEncodingException e) {
			} catch (IOException e) {
				Log.e("doPost IOException", "" + e.toString());
			} catch (IllegalStateException e) {
			}
		}
		return returnConnection;

	}

	/**
	 * Same flow as the map variant but sends the string as a raw UTF-8 body, such as a JSON text;
	 * a null string returns null without any request.
	 */
	public static String doPost(String url,String entityPostString) {

		String returnConnection = null;
		if (entityPostString != null) {
			try {
				url = handleCharater(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new StringEntity(entityPostString,"UTF-8"));
				HttpResponse response = httpClient.execute(httpPost);
				if(response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					returnConnection = EntityUtils.toString(entity);
				}
				httpClient.getConnectionManager().shutdown();

			} catch (UnsupportedEncodingException e) {
			} catch (IOException e) {
				Log.e("doPost IOException", "" + e.toString());
			} catch (IllegalStateException e) {
			}
		}
		return returnConnection;

	}

	/**
	 * Sends a GET with connect and read timeouts on this client's params and decodes a 200 body as
	 * UTF-8 unless the response names another charset; a timeout arrives as an IOException, is
	 * logged, and yields null.
	 */
	public static String doGet(String url) {

		String returnConnection = null;
		try {
			url = handleCharater(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(
					httpParams, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

			HttpResponse response = httpClient.execute(httpGet);
			if(response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				returnConnection = EntityUtils.toString(entity,"UTF-8");
			}
			httpClient.getConnectionManager().shutdown();

		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
			Log.e("doPost IOException", "" + e.toString());
		} catch (IllegalStateException e) {
		}
		return returnConnection;

	}

	// Sends the pairs as multipart form data; the pair whose name matches type is sent as a file.

	public static String sendDataWithImage(String url,
			List<NameValuePair> nameValuePairs, String type) {
		String resMsg = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);

		try {
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// Parts keep list order and the URL is not passed through handleCharater; the matching
			// pair's value is taken as a local file path, and a path that cannot be opened
			// surfaces as an IOException during execute, which yields null.
			for (int i = 0; i < nameValuePairs.size(); i++) {
				if (nameValuePairs.get(i).getName()
						.equalsIgnoreCase(type)) {
					entity.addPart(
							nameValuePairs.get(i).getName(),
							new FileBody(new File(nameValuePairs.get(i)
									.getValue())));
				} else {
					entity.addPart(nameValuePairs.get(i).getName(),
							new StringBody(nameValuePairs.get(i).getValue(), Charset.forName("UTF-8")));
				}
			}

			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost, localContext);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resentity = response.getEntity();
				resMsg = EntityUtils.toString(resentity);
			}
			httpClient.getConnectionManager().shutdown();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resMsg;
	}

	/**
	 * Returns true on every path that returns, failures included, so callers learn the outcome
	 * only from the file and its ImageStoreUtils record.
	 */
	public static boolean saveFile( String url, String localTempPath) {

		float ratio = 0f;
		File tempLocalFile=new File(localTempPath);
		// An existing file is reused when its record is complete or was started less than two
		// minutes ago; otherwise it is downloaded again over the old copy.
		if(tempLocalFile.exists()&&!ImageStoreUtils.isTimeOut(url, false)){
			return true;
		}
		InputStream inputStream = null;
		OutputStream outputStream=null;
		try {
			MyLog.i("loadBitmap saveFile start download:" + url);
			URL loadFile = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) loadFile.openConnection();
			urlConnection.connect();

			inputStream = urlConnection.getInputStream();
			// localTempPath must contain a separator: without one lastIndexOf gives -1, substring
			// throws, and the catch ends the download.
			String saveFileLocation=localTempPath.substring(0,localTempPath.lastIndexOf(File.separator));
			File saveFileFolder=new File(saveFileLocation);
			if(!saveFileFolder.exists())
				saveFileFolder.mkdirs();

			int contentLenth = urlConnection.getContentLength();
			int downloadSize = 0;
			outputStream=new BufferedOutputStream(new FileOutputStream(tempLocalFile));
			byte buffer[] = new byte[2048];


			int size;
			// Storing this id with isComplete false marks the download as in progress for
			// isTimeOut and replaces the id of any earlier run on the same url, which that run
			// then sees through isAlive.
			long udid=System.nanoTime();
			ImageStoreUtils.saveImage(url, false, udid);
			while((size = inputStream.read(buffer)) > 0) {
				// another download of the same url has taken over
				if(!ImageStoreUtils.isAlive(url, udid)) {
					// Setting ratio to 1 keeps the finally block from deleting the file the newer
					// run is writing.
					ratio = 1f;
					return true;
				}
				outputStream.write(buffer,0,size);
				downloadSize+=size;
				// With a known length the fraction reaches exactly 1 on the last chunk, e.g. 4096
				// bytes read as 2048 + 2048 gives 0.5 then 1.0; an unknown length is -1, so
				// broadcast values are negative until the check after the loop sets ratio to 1.
				ratio = (float)downloadSize/contentLenth;
				Intent it = new Intent("action.download.percent");
				Bundle bl = new Bundle();
				bl.putString("url", url);
				bl.putFloat("percent", ratio);
				it.putExtras(bl);
				MMUtils.getContext().getApplicationContext().sendBroadcast(it);
			}
			if(contentLenth < 0) ratio = 1f;
			ImageStoreUtils.saveImage(url, true, udid);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			System.gc();  
			System.runFinalization();
		}finally{ 
			if (outputStream != null) {
				try{
					outputStream.close();
				}catch(Exception e){

				}
			}
			if(inputStream!=null){
				try{
					inputStream.close();
				}catch(Exception e){

				}
			}
			// Any run that ended below ratio 1, such as one stopped by an exception or
			// OutOfMemoryError, deletes the file, even one that failed before writing, which also
			// removes the old copy being refreshed.
			if(tempLocalFile!=null&&tempLocalFile.exists()&&ratio!=1f)
				try{
					MyLog.i("loadBitmap saveFile delete:" + localTempPath);
					tempLocalFile.delete();
				}catch(Exception ex){}
		}
		return true;
	}

	/**
	 * Same scheme as saveFile but writes into the app's private files area through openFileOutput;
	 * errors from closing the streams in finally are not caught here and propagate through the
	 * declared Exception.
	 */
	public static boolean saveFileToPhone(String url, String localFileString) throws Exception {
		float ratio = 0f;
		// The existence check and the final delete use this path built from the package name,
		// while the write goes through openFileOutput with the same file name.
		File file =new File("data/data/"+MMUtils.getContext().getPackageName()+"/files/"+localFileString);
		if(file.exists()&&!ImageStoreUtils.isTimeOut(url, false)){
			return true;
		}
		InputStream inputStream = null;
		OutputStream outputStream=null;

		try {
			URL loadFile = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) loadFile.openConnection();
			urlConnection.connect();
			inputStream = urlConnection.getInputStream();
			int contentLenth = urlConnection.getContentLength();
			int downloadSize = 0;
			outputStream=new BufferedOutputStream(MMUtils.getContext().getApplicationContext().openFileOutput(localFileString, Context.MODE_PRIVATE));
			byte buffer[] = new byte[2048];

			int size;
			long udid=System.nanoTime();
			ImageStoreUtils.saveImage(url, false, udid);
			while((size = inputStream.read(buffer)) > 0) {
				// another download of the same url has taken over
				if(!ImageStoreUtils.isAlive(url, udid)) {
					ratio = 1f;
					return true;
				}
				outputStream.write(buffer,0,size);
				downloadSize+=size;
				ratio = (float)downloadSize/contentLenth;
				Intent it = new Intent("action.download.percent");
				Bundle bl = new Bundle();
				bl.putString("url", url);
				bl.putFloat("percent", ratio);
				it.putExtras(bl);
				MMUtils.getContext().getApplicationContext().sendBroadcast(it);
			}
			if(contentLenth < 0) ratio = 1f;
			ImageStoreUtils.saveImage(url, true, udid);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			System.gc();
			System.runFinalization();
		}finally{
			if (outputStream != null) {
				outputStream.close();
			}
			if(inputStream!=null){
				inputStream.close();
			}
			if(file!=null&&file.exists()&&ratio!=1f)
				try{
					file.delete();
				}catch(Exception ex){}
		}
		return true;
	}

	/**
	 * Downloads into a "temp_" file beside localFileStr and renames it into place after the stream
	 * is fully read, returning true only on that path; an existing target returns true at once
	 * with no timeout or ImageStoreUtils check.
	 */
	public static boolean saveFileByTemp(String url, String localFileStr, boolean isFullBitmap,boolean hasFullSize,String finalUrl) throws Exception {
		int rs = 0;
		float ratio = 0f;
		File localFile=new File(localFileStr);
		if(localFile.exists()) return true;
		InputStream inputStream = null;
		OutputStream fileOutput=null;
		URL loadFile = null;
		try {
			MyLog.i("HttpUtil saveFileByTemp start download:"+url);
			loadFile = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) loadFile.openConnection();
			urlConnection.connect();

			inputStream = urlConnection.getInputStream();

			String saveFileLocation=localFileStr.substring(0,localFileStr.lastIndexOf(File.separator));
			String saveFileName=localFileStr.substring(localFileStr.lastIndexOf(File.separator)+1);
			File saveFileFolder=new File(saveFileLocation);
			if(!saveFileFolder.exists())
				saveFileFolder.mkdirs();
			File tempLoadFile=new File(saveFileLocation,"temp_"+saveFileName);

			int contentLenth = urlConnection.getContentLength();
			int downloadSize = 0;
			fileOutput=new BufferedOutputStream(new FileOutputStream(tempLoadFile));
			byte buffer[] = new byte[2048];


			int size;
			long udid=System.nanoTime();
			while((size = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer,0,size);
				downloadSize+=size;
				ratio = (float)downloadSize/contentLenth;
				Intent it = new Intent("action.download.percent");
				Bundle bl = new Bundle();
				bl.putString("url", finalUrl);
				// With hasFullSize the bar is split in halves: the full bitmap reports ratio/2 and
				// the other download 0.5 + ratio/2, so ratio 0.4 broadcasts 0.2 or 0.7; progress
				// is keyed by finalUrl, not url.
				if(hasFullSize){
					if(isFullBitmap)
						bl.putFloat("percent", ratio/2);
					else
						bl.putFloat("percent", 0.5f+ratio/2);
				}else
					bl.putFloat("percent", ratio);
				MyLog.i("HttpUtil saveFileByTemp downloading:"+url+"  "+ratio);
				it.putExtras(bl);
				MMUtils.getContext().getApplicationContext().sendBroadcast(it);
			}
			if(contentLenth < 0) ratio = 1f;
			tempLoadFile.renameTo(localFile);
			rs = 1;
		} catch (Exception e) {
			rs = 0;
		} catch (OutOfMemoryError e) {
			rs = 0;
			System.gc(); 
			System.runFinalization();
		}finally{ 
			if (fileOutput != null) {
				fileOutput.close();
			}
			if(inputStream!=null){
				inputStream.close();
			}
			if(localFile!=null&&localFile.exists()&&ratio!=1f)
				try{
					MyLog.i("HttpUtil saveFileByTemp delete:"+localFileStr);
					localFile.delete();
				}catch(Exception ex){}
		}
			return rs==1?true:false;
	}

	/**
	 * Posts to the URL with no body and returns the entity text whatever the status code; any
	 * exception or OutOfMemoryError gives null.
	 */
	public static String request(String url) {
		String resMsg = null;

		try {
			url = handleCharater(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			resMsg = EntityUtils.toString(entity);

		} catch (OutOfMemoryError e) {

		} catch (Exception e) {
		}
		return resMsg;
	}


	public static String searchRequest(String url, String keywords,
			int type, String brand, String model, int priceLow, int priceHigh,
			int screenHigh, int screenLow) {
		String resMsg = null;
		HttpPost httpPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		return resMsg;
	}

	// Escapes spaces and pipes in the url.
	private static String handleCharater(String url) {
		// For example "a b|c" becomes "a%20b%7Cc"; all other characters, including an existing %,
		// are left as they are.
		url=url.replace(" ", "%20")
				.replace("|","%7C");
		return url;
	}

}
