/*
 * Sends the app's HTTP requests to its server and always hands back a string, usually JSON. Each
 * method builds its own short-lived HttpClient, adds headers from ContextStack.getMergedContext,
 * sends the request, then shuts that client's connection manager down in finally. Request text is
 * encrypted with DesCrypto using Utils.getCryptoKey() in some methods and sent as is in others. A
 * 200 reply without the substring "status" is decrypted, gzip replies are inflated first, and most
 * results are passed to ContextStack.pushJsonContext. Local failures are returned as
 * {"status":{...}} objects carrying -1000 and a string resource message, so callers parse one
 * shape for both server replies and local errors. Only uploadFile registers its request in
 * pendingRequests, which abortAll drains.
 */
package com.alsania.net;

import android.content.Context;
import android.os.Build;

import com.leisi.ui.R;
import com.alsania.context.ContextStack;
import com.alsania.crypto.DesCrypto;
import com.alsania.domain.AppInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.UrlUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppConnectionManager;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	/**
	 * Holds the uploadFile posts that are still running so that abortAll can cancel them;
	 * uploadFile adds an entry just before executing and removes it in its finally block.
	 */
	private static ArrayList<HttpPost> pendingRequests = new ArrayList<HttpPost>();

	/**
	 * Performs a GET and returns the reply body, decrypted when needed, or null if the status is
	 * not 200 or anything throws. Unlike the POST methods, it sets no timeouts or User-Agent, runs
	 * no connectivity check and does not add Accept-Encoding, so replies are read as UTF-8 text
	 * without gzip handling.
	 */
	public static String httpGet(String url){
		HttpClient httpClient = null;
		// The final URL comes from UrlUtils.buildGetUrl, not from the caller's string directly.
		url = UrlUtils.buildGetUrl(url);
		try {
			// Every call builds its own registry, connection manager and client, so no connection
			// pool is shared between calls and the finally block can shut everything down.
			SchemeRegistry schemeRegistry = new SchemeRegistry(); 
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	    	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
		    HttpParams params = new DefaultHttpClient().getParams();   
		    
		    ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		    httpClient = new DefaultHttpClient(cm, params);
			
			HttpGet httpGet = new HttpGet(url);
			// addCommonHeaders returns the same request object, so the cast back to HttpGet always
			// succeeds.
			httpGet = (HttpGet) addCommonHeaders(httpGet);
			HttpResponse response = httpClient.execute(httpGet);
			if (response != null
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String result = EntityUtils.toString(entity, HTTP.UTF_8);
				// The substring test tells plain replies from encrypted ones: a body such as
				// {"status":{...}} is kept as it is, while a body without the word "status"
				// anywhere is passed to DesCrypto.decrypt.
				if (result != null && !result.contains("status")) {
					result = DesCrypto.decrypt(result, Utils.getCryptoKey());
				}
				// The result is pushed only on a 200 reply; the null and exception paths skip this
				// step.
				ContextStack.pushJsonContext(result);
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Releases the connections of this call's private manager; it runs on every path,
			// including the early returns inside the try.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends an encrypted multipart upload of one required photo file, an optional audio file and
	 * the JSON text, and returns the reply JSON or a -1000 status object. The photo is stored
	 * under the part name given in put, and the audio under the fixed name "audio".
	 */
	public static String uploadPhotoAndAudio(String url, File file, File audiofile, String jsonStr, String put, Context context){
		// The URL is built from the plain jsonStr, before that text is encrypted for the body.
		url = UrlUtils.buildPostUrl(url, jsonStr);
		// When there is no network the method returns at once with a no_connectivity_internet
		// status, so no client is created and the finally block is never entered.
		if (!Utils.isNetworkAvailable(ShowSelfApp.getInstance().getApplicationContext())) {
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.no_connectivity_internet));
				jsonobj.put("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonobj.toString();
		}
		HttpClient httpClient = null;
		String result = null;
	    // schemaRegistry对象中定义了该应用程序支持的URI
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry(); 
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	    	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
		    HttpParams params = new DefaultHttpClient().getParams();   
		    // The User-Agent joins the login resource, the Android release and the device model
		    // with underscores, so resource "r", release "9" and model "M" give "r_9_M".
		    params.setParameter(CoreProtocolPNames.USER_AGENT, XmppConnectionManager.loginResource + "_" 
		   		      + Build.VERSION.RELEASE + "_" + Build.MODEL);
		    ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		    httpClient = new DefaultHttpClient(cm, params);
			// Connect and read timeouts both come from AppInfo in seconds; a value of 30 becomes
			// 30000 ms. A connect timeout ends up in the ConnectTimeoutException branch, while a
			// read timeout is caught by the general Exception branch.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), AppInfo.getInstance().getTimeoutSeconds() * 1000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), AppInfo.getInstance().getTimeoutSeconds() * 1000);
			HttpPost httpPost = new HttpPost(url);
			httpPost = (HttpPost) addCommonHeaders(httpPost);
			// Asks for compressed replies; the gzip check after execute relies on the server's
			// Content-Encoding header to decide whether to inflate.
			httpPost.addHeader("Accept-Encoding", "gzip, deflate");
			MultipartEntity mpe = new MultipartEntity();
			// A missing or empty photo stops the upload before anything is sent: the
			// network_get_photo_fail object is returned from inside the try, and finally still
			// shuts the client down.
			if (file != null
					&& file.exists()
					&& file.length() > 0) {
				mpe.addPart(put, new FileBody(file)); 
			} else {
				JSONObject jsonobj = new JSONObject();
				JSONObject status = new JSONObject();
				try {
					status.put(NetConfig.StatusCodeKey,
							-1000);
					status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
							.getString(R.string.network_get_photo_fail));
					jsonobj.put("status", status);
					return jsonobj.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The audio part is optional: a null, missing or zero-length audio file is left out
			// without error.
			if (audiofile != null && audiofile.exists()
					&& audiofile.length() > 0) {
				mpe.addPart("audio", new FileBody(audiofile));
			}
			// The JSON text travels encrypted in the "jsonstr" part, while the URL was built from
			// the unencrypted text.
			String str = DesCrypto.encrypt(jsonStr, Utils.getCryptoKey());
			StringBody sb = new StringBody(str, Charset.forName(HTTP.UTF_8));
			mpe.addPart("jsonstr", sb);//Adding text 
			httpPost.setEntity(mpe); 
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				Header contentEncoding = entity.getContentEncoding();
				// Only the header value "gzip", in any letter case, triggers inflation. The
				// inflated text is read without the explicit UTF-8 charset that the other branch
				// passes.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					HttpEntity gzipEntity = new GzipDecompressingEntity(entity);
					result = EntityUtils.toString(gzipEntity);
				} else {
					result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				}
				// This uses the same "status" substring test as httpGet to choose between a plain
				// reply and decryption.
				if (result != null && !result.contains("status")) {
					result = DesCrypto.decrypt(result, Utils.getCryptoKey());
				}
			} else if (response != null) {
				HttpEntity entity = response.getEntity();
				Header contentEncoding = entity.getContentEncoding();
				String str1 = null;
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					HttpEntity gzipEntity = new GzipDecompressingEntity(entity);
					str1 = EntityUtils.toString(gzipEntity);
				} else {
					str1 = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				}
				throw new Exception(response.getStatusLine()
						.getStatusCode() + "  " + str1);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.network_sotimeout));
				jsonobj.put("status", status);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsonobj.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.network_cannot_use));
				jsonobj.put("status", status);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsonobj.toString();
		} finally {
			// This runs before the JSON check below, so the connection is already closed when the
			// result is validated.
			httpClient.getConnectionManager().shutdown();
		}
		// a missing or non-JSON reply is reported as no connectivity
		try {
			new JSONObject(result);
		} catch (Exception e) {
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.no_connectivity_internet));
				jsonobj.put("status", status);
				result = jsonobj.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
				result = null;
			}
			e.printStackTrace();
		}
		// Whatever survives the check is pushed, which can be a replacement status object or null
		// if building that object failed.
		ContextStack.pushJsonContext(result);
		return result;
	}

	/**
	 * Like uploadPhotoAndAudio, but both files are optional, both part names come from the caller,
	 * jsonStr is sent unencrypted, and the reply is not checked for valid JSON before it is pushed
	 * and returned.
	 */
	public static String uploadFilesMultipart(String url, File file, File audiofile, String jsonStr, String putFile, String putAudio){
		url = UrlUtils.buildPostUrl(url, jsonStr);
		if (!Utils.isNetworkAvailable(ShowSelfApp.getInstance().getApplicationContext())) {
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.no_connectivity_internet));
				jsonobj.put("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonobj.toString();
		}
		HttpClient httpClient = null;
		String result = null;
	    // schemaRegistry对象中定义了该应用程序支持的URI
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry(); 
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	    	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
		    HttpParams params = new DefaultHttpClient().getParams();   
		    params.setParameter(CoreProtocolPNames.USER_AGENT, XmppConnectionManager.loginResource + "_" 
		   		      + Build.VERSION.RELEASE + "_" + Build.MODEL);
		    ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		    httpClient = new DefaultHttpClient(cm, params);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), AppInfo.getInstance().getTimeoutSeconds() * 1000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), AppInfo.getInstance().getTimeoutSeconds() * 1000);
			HttpPost httpPost = new HttpPost(url);
			httpPost = (HttpPost) addCommonHeaders(httpPost);
			httpPost.addHeader("Accept-Encoding", "gzip, deflate");
			MultipartEntity mpe = new MultipartEntity();
			// A missing or empty file is skipped instead of aborting the request, so the post can
			// carry only the "jsonstr" part.
			if (file != null && file.exists() && file.length() > 0) {
				mpe.addPart(putFile, new FileBody(file));
			}
			if (audiofile != null && audiofile.exists() && audiofile.length() > 0) {
				mpe.addPart(putAudio, new FileBody(audiofile));
			}
			// The JSON text goes out as given; only the reply may be decrypted.
			StringBody sb = new StringBody(jsonStr, Charset.forName(HTTP.UTF_8));
			mpe.addPart("jsonstr", sb);//Adding text 
			httpPost.setEntity(mpe); 
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				Header contentEncoding = entity.getContentEncoding();
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					HttpEntity gzipEntity = new GzipDecompressingEntity(entity);
					result = EntityUtils.toString(gzipEntity);
				} else {
					result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				}
				if (result != null && !result.contains("status")) {
					result = DesCrypto.decrypt(result, Utils.getCryptoKey());
				}
			} else if (response != null) {
				HttpEntity entity = response.getEntity();
				Header contentEncoding = entity.getContentEncoding();
				String str1 = null;
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					HttpEntity gzipEntity = new GzipDecompressingEntity(entity);
					str1 = EntityUtils.toString(gzipEntity);
				} else {
					str1 = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				}
				throw new Exception(response.getStatusLine()
						.getStatusCode() + "  " + str1);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.network_sotimeout));
				jsonobj.put("status", status);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsonobj.toString();
			
		} catch (Exception e) {
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.network_cannot_use));
				jsonobj.put("status", status);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsonobj.toString();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// On a 200 reply this is the decrypted or plain body; if the response was null, result is
		// still null and null is pushed and returned.
		ContextStack.pushJsonContext(result);
		return result;
	}

	/**
	 * Posts a single file under the part name field to the URL exactly as given, with no
	 * buildPostUrl step and no "jsonstr" part. This is the only call that abortAll can cancel. The
	 * reply is returned without being pushed to ContextStack.
	 */
	public static String uploadFile(String url, File file, String field) {
		if(!Utils.isNetworkAvailable(ShowSelfApp.getInstance().getApplicationContext())){
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources().getString(R.string.no_connectivity_internet));
				jsonobj.put("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonobj.toString();
		}
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;

		// schemaRegistry对象中定义了该应用程序支持的URI
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry(); 
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	    	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
		    HttpParams params = new DefaultHttpClient().getParams();   
		    params.setParameter(CoreProtocolPNames.USER_AGENT, XmppConnectionManager.loginResource + "_" 
		   		      + Build.VERSION.RELEASE + "_" + Build.MODEL);
		    ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		    httpClient = new DefaultHttpClient(cm, params);
		    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), AppInfo.getInstance().getTimeoutSeconds() * 1000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), AppInfo.getInstance().getTimeoutSeconds() * 1000);
			httpPost = new HttpPost(url);
			// The post is registered before execute so that an abortAll call from another thread
			// can cancel it mid-transfer; the aborted execute then throws and the caller gets the
			// network_cannot_use object.
			pendingRequests.add(httpPost);
			// Accept-Encoding is added before the context headers here, the reverse of the other
			// methods; addHeader appends, so a context entry with the same name becomes a second
			// header rather than replacing this one.
			httpPost.addHeader("Accept-Encoding", "gzip, deflate");
			httpPost = (HttpPost) addCommonHeaders(httpPost);
			MultipartEntity mpe = new MultipartEntity();
			// A null, missing or zero-length file never reaches the network; the
			// network_get_file_fail object is returned instead.
			if (file != null && file.exists() && file.length() > 0) {
				mpe.addPart(field, new FileBody(file));
				httpPost.setEntity(mpe);
				HttpResponse response = httpClient.execute(httpPost);
				if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					Header contentEncoding = entity.getContentEncoding();
					String result = null;
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						HttpEntity gzipEntity = new GzipDecompressingEntity(entity);
						result = EntityUtils.toString(gzipEntity);
					} else {
						result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					}
					if (result != null && !result.contains("status")) {
						result = DesCrypto.decrypt(result, Utils.getCryptoKey());
					}
					// Returning from inside the try still runs finally, which removes the post
					// from pendingRequests and shuts the client down.
					return result;
				} else if (response != null) {
					HttpEntity entity = response.getEntity();
					Header contentEncoding = entity.getContentEncoding();
					String str1 = null;
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						HttpEntity gzipEntity = new GzipDecompressingEntity(entity);
						str1 = EntityUtils.toString(gzipEntity);
					} else {
						str1 = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					}
					throw new Exception(response.getStatusLine().getStatusCode() + "  " + str1);
				}
			} else {
				JSONObject jsonobj = new JSONObject();
				JSONObject status = new JSONObject();
				try {
					status.put(NetConfig.StatusCodeKey, -1000);
					status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources().getString(R.string.network_get_file_fail));
					jsonobj.put("status", status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonobj.toString();
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.network_sotimeout));
				jsonobj.put("status", status);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsonobj.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.network_cannot_use));
				jsonobj.put("status", status);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsonobj.toString();
		} finally {
			// The guard covers failures that happen before the post was created, such as an
			// exception while the client was being built.
			if (httpPost != null)
				pendingRequests.remove(httpPost);
			httpClient.getConnectionManager().shutdown();
		}
		// This is reached only when execute gave no response, since every other path returns or
		// throws inside the try.
		return null;
	}

	/**
	 * Uploads one file under the part name field together with the text fileField. That text is
	 * sent unencrypted in the "jsonstr" part and is also used to build the URL; a missing or empty
	 * file returns network_get_file_fail before any request is made.
	 */
	public static String uploadFileWithField(String url, File file, String fileField, String field) {
		// fileField serves both as the input to buildPostUrl and, below, as the text part, so both
		// carry the same text.
		url = UrlUtils.buildPostUrl(url, fileField);
		if (!Utils.isNetworkAvailable(ShowSelfApp.getInstance().getApplicationContext())) {
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey,
						ShowSelfApp.getInstance().getResources()
								.getString(R.string.no_connectivity_internet));
				jsonobj.put("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonobj.toString();
		}
		HttpClient httpClient = null;
		String result = null;
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			HttpParams params = new DefaultHttpClient().getParams();
			params.setParameter(CoreProtocolPNames.USER_AGENT, XmppConnectionManager.loginResource
					+ "_" + Build.VERSION.RELEASE + "_" + Build.MODEL);
			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			httpClient = new DefaultHttpClient(cm, params);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), AppInfo.getInstance().getTimeoutSeconds() * 1000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), AppInfo.getInstance().getTimeoutSeconds() * 1000);
			HttpPost httpPost = new HttpPost(url);
			httpPost = (HttpPost) addCommonHeaders(httpPost);
			httpPost.addHeader("Accept-Encoding", "gzip, deflate");
			MultipartEntity mpe = new MultipartEntity();
			if (file != null && file.exists() && file.length() > 0) {
				mpe.addPart(field, new FileBody(file));
				// The text part is added only when the file exists, so the request is either file
				// plus text or not sent at all.
				StringBody sb = new StringBody(fileField, Charset.forName(HTTP.UTF_8));
				mpe.addPart("jsonstr", sb);// Adding text
				httpPost.setEntity(mpe);
				HttpResponse response = httpClient.execute(httpPost);
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					Header contentEncoding = entity.getContentEncoding();
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						HttpEntity gzipEntity = new GzipDecompressingEntity(entity);
						result = EntityUtils.toString(gzipEntity);
					} else {
						result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					}
					if (result != null && !result.contains("status")) {
						result = DesCrypto.decrypt(result, Utils.getCryptoKey());
					}
				} else if (response != null) {
					HttpEntity entity = response.getEntity();
					Header contentEncoding = entity.getContentEncoding();
					String str = null;
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						HttpEntity gzipEntity = new GzipDecompressingEntity(entity);
						str = EntityUtils.toString(gzipEntity);
					} else {
						str = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					}
					throw new Exception(response.getStatusLine().getStatusCode() + "  " + str);
				}
			} else {
				JSONObject jsonobj = new JSONObject();
				JSONObject status = new JSONObject();
				try {
					status.put(NetConfig.StatusCodeKey, -1000);
					status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources().getString(R.string.network_get_file_fail));
					jsonobj.put("status", status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonobj.toString();
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.network_sotimeout));
				jsonobj.put("status", status);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsonobj.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.network_cannot_use));
				jsonobj.put("status", status);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsonobj.toString();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// The result is pushed without a JSON check; a null response leaves result null here.
		ContextStack.pushJsonContext(result);
		return result;
	}

	/**
	 * Sends jsonStr as an encrypted form post; through postBody the body becomes "jsonstr="
	 * followed by the encrypted text.
	 */
	public static String postForm(String url, String jsonStr){
		return postBody(url, jsonStr, "application/x-www-form-urlencoded", true);
	}

	/**
	 * Posts jsonStr, always encrypted, as a single string body with the given content type. When
	 * addJsonKey is true it is prefixed as a form field; the reply is decoded, decrypted if
	 * needed, pushed and returned like in the other methods.
	 */
	public static String postBody(String url, String jsonStr, String type, boolean addJsonKey) {
		url = UrlUtils.buildPostUrl(url, jsonStr);
		if (!Utils.isNetworkAvailable(ShowSelfApp.getInstance().getApplicationContext())) {
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.no_connectivity_internet));
				jsonobj.put("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonobj.toString();
		}
		HttpClient httpClient = null;
		String result = null;
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			HttpParams params = new DefaultHttpClient().getParams();
			params.setParameter(CoreProtocolPNames.USER_AGENT, XmppConnectionManager.loginResource
					+ "_" + Build.VERSION.RELEASE + "_" + Build.MODEL);
			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			httpClient = new DefaultHttpClient(cm, params);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), AppInfo.getInstance().getTimeoutSeconds() * 1000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), AppInfo.getInstance().getTimeoutSeconds() * 1000);
			HttpPost httpPost = new HttpPost(url);
			httpPost = (HttpPost) addCommonHeaders(httpPost);
			httpPost.addHeader("Accept-Encoding", "gzip, deflate");

			// the body is always encrypted; the flag only adds the form key
			String str = DesCrypto.encrypt(jsonStr, Utils.getCryptoKey());
			// With addJsonKey true and encrypted text X the body is "jsonstr=X"; with false it is
			// just "X", for raw-body content types.
			StringEntity stringEntity = new StringEntity((addJsonKey ? "jsonstr=" : "") + str, HTTP.UTF_8);
			stringEntity.setContentEncoding(HTTP.UTF_8);
			// The caller's type sets the Content-Type header; the charset given to the
			// StringEntity constructor only decides how the text is encoded into bytes.
			stringEntity.setContentType(type);
			httpPost.setEntity(stringEntity);
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				Header contentEncoding = entity.getContentEncoding();
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					HttpEntity gzipEntity = new GzipDecompressingEntity(entity);
					result = EntityUtils.toString(gzipEntity);
				} else {
					result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				}
				if (result != null && !result.contains("status")) {
					result = DesCrypto.decrypt(result, Utils.getCryptoKey());
				}
			} else if (response != null) {
				HttpEntity entity = response.getEntity();
				Header contentEncoding = entity.getContentEncoding();
				String str1 = null;
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					HttpEntity gzipEntity = new GzipDecompressingEntity(entity);
					str1 = EntityUtils.toString(gzipEntity);
				} else {
					str1 = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				}
				throw new Exception(response.getStatusLine().getStatusCode() + "  " + str1);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.network_sotimeout));
				jsonobj.put("status", status);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsonobj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject jsonobj = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put(NetConfig.StatusCodeKey, -1000);
				status.put(NetConfig.MessageKey, ShowSelfApp.getInstance().getResources()
						.getString(R.string.network_cannot_use));
				jsonobj.put("status", status);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsonobj.toString();
		} finally {
			// This is the only finally block that checks httpClient for null.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		ContextStack.pushJsonContext(result);
		return result;
	}

	/**
	 * Copies every entry of the merged context map onto the request as an added header and returns
	 * the same request object for chaining. A null map leaves the request unchanged; since
	 * addHeader appends, duplicate names produce repeated headers.
	 */
	private static HttpRequestBase addCommonHeaders(HttpRequestBase request){
		HashMap<String, String> contextHeaders = ContextStack.getMergedContext();
		
		if(contextHeaders != null){
			for(Map.Entry<String, String> entry : contextHeaders.entrySet()){
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
		return request;
	}

	/**
	 * Cancels every upload currently registered by uploadFile and empties the list; it returns at
	 * once when nothing is pending.
	 */
	public static void abortAll() {
		if (pendingRequests.size() == 0) {
			return;
		}
		// Walking from the last index down means each remove leaves the remaining lower indexes
		// valid, so every entry is visited once.
		for (int i = pendingRequests.size() - 1; i >= 0; i--) {
			HttpPost r = pendingRequests.remove(i);
			// Aborting makes the blocked execute in uploadFile throw, and that call then returns
			// its network_cannot_use object. Its finally block tries to remove the post again,
			// which does nothing because the post is already gone from the list.
			r.abort();
		}
	}
}
