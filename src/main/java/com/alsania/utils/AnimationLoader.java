/*
 * Fetches an animation resource archive, unpacks it into a folder for each key under the app
 * cache, and reports the files found there to a ResultCallback as a JSONObject. load() answers at
 * once from an existing folder, or else joins or starts a download. pendingLoaders is static, so
 * all instances share it; it maps each resource key to the loaders waiting on it, which lets one
 * download serve them all. The AsyncTask downloads and unzips in the background, then calls
 * deliverResult on every waiting loader and drops the key.
 */
package com.alsania.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alsania.config.NetworkHelper;
import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class AnimationLoader {
	/**
	 * Root folder for unpacked resources; each key gets a subfolder named by
	 * FileNameUtils.getFileName(key).
	 */
	public static final String animResDir;
	/**
	 * A present entry means a download for that key is in flight. It is only read or changed
	 * inside synchronized (pendingLoaders), because load can run on any caller thread while finish
	 * runs when the task completes.
	 */
	private static HashMap<String, List<AnimationLoader>> pendingLoaders = new LinkedHashMap<String, List<AnimationLoader>>();
	static {
		animResDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "animres";
	}

	public interface ResultCallback {
		void onResult(int code, int flag, JSONObject jsonObject);
	}
	
	private String resourceKey;
	private ResultCallback listener; 
	private String animationType;
	private int roomId;
	/**
	 * Echoed back unchanged as the code argument of onResult.
	 */
	private int callbackId;
	/**
	 * Assigned only by load(); deliverResult reads it, so load must run before any result can be
	 * delivered.
	 */
	private File resourceDir;
	private Counter counter;
	/**
	 * Copied into the result JSON after the standard keys, so a duplicate key replaces the
	 * standard value.
	 */
	private HashMap<String, Object> extraParams;

	/**
	 * Only stores the arguments and makes sure animResDir exists; no download or callback happens
	 * until load().
	 */
	public AnimationLoader(String resKey, ResultCallback listener,
		String animationType, int roomId, int callbackId, Counter counter, HashMap<String, Object> extraParams) {
		File dir = new File(animResDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		this.resourceKey = resKey;
		this.listener = listener;
		this.animationType = animationType;
		this.roomId = roomId;
		this.callbackId = callbackId;
		this.counter = counter;
		this.extraParams = extraParams;
	}
	
	/**
	 * Extracts into a sibling folder named as the archive minus its last extension, e.g.
	 * animres/abc.res becomes animres/abc, which is exactly resourceDir. If extraction throws,
	 * that folder is removed so a later load sees no folder and downloads again instead of
	 * treating a half-filled one as cached. The archive is deleted afterwards on success or caught
	 * failure.
	 */
	private void unzip(File zipFile) {
		try {
			ZipFile zip = new ZipFile(zipFile);
			
			Enumeration<? extends ZipEntry> zipEntries = zip.entries();
			
			String dirname = zipFile.getAbsolutePath().substring(0, zipFile.getAbsolutePath().lastIndexOf("."));
			File dir = new File(dirname);
			dir.mkdirs();
			while (zipEntries.hasMoreElements()) {
				ZipEntry e = zipEntries.nextElement();
				if (e.isDirectory()) {
					String dirstr = dirname + File.separator + e.getName();

					File dirs = new File(dirstr);
					// Entry names such as ../x resolve outside dir and are skipped rather than
					// created.
					if (!isWithin(dir, dirs)) {
						continue;
					}
					dirs.mkdir();
				} else {
					File file = new File(dir, e.getName());
					if (!isWithin(dir, file)) {
						continue;
					}

					InputStream io = zip.getInputStream(e);

					if (file.exists()) {
						file.delete();
					}

					FileUtils.writeStream(io, file);
				}
			}
			zip.close();
		} catch (Exception e) {
			e.printStackTrace();
			String path = zipFile.getAbsolutePath();
			int dot = path.lastIndexOf(".");
			if (dot > 0) {
				Utils.deleteTree(new File(path.substring(0, dot)));
			}
		}
		zipFile.delete();
	}

	/**
	 * Canonical paths resolve .. segments before comparing; the appended separator keeps a sibling
	 * such as /c/animres/abc2 from passing as inside /c/animres/abc.
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}
	
	private class ResourceDownloadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return download(params);
		}
		
		protected String download(String... params) {
			// load executes the task with resourceKey, so the key doubles as the download url and
			// as the base of both file names below.
			String url = params[0];
			try {
				InputStream in = NetworkHelper.openStream(url);
				File file = new File(animResDir + File.separator + FileNameUtils.getFileName(url) + "temp.restemp");
				if (file.exists()) {
					file.delete();
				}
				FileUtils.writeStream(in, file);
				
				// Only a non-empty download is renamed to <name>.res and unpacked; on an empty
				// file or an exception no folder appears, and waiters still get notified with a
				// null result.
				if (file.exists() && file.length() > 0) {
					File unzipfile = new File(animResDir + File.separator + FileNameUtils.getFileName(AnimationLoader.this.resourceKey) + ".res");
					if (unzipfile.exists()) {
						unzipfile.delete();
					}
					file.renameTo(unzipfile);
					file.delete();
					unzip(unzipfile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return url;
		}
		
		@Override 
		protected void onPostExecute(String result) {
			finish(result);
		}
		
		// Notifies every loader that waited on this resource, then clears the pending entry
		protected void finish(String path) {
			// Runs on the main thread after doInBackground. Holding the lock while notifying stops
			// a concurrent load from joining a list that is about to be removed unserved; path
			// equals resourceKey, so the same entry is removed.
			synchronized (pendingLoaders) {
				List<AnimationLoader> loaders = pendingLoaders.get(resourceKey);
				if (loaders != null) {
					for (int i = 0; i < loaders.size(); i++) {
						loaders.get(i).deliverResult();
					}
				}
				pendingLoaders.remove(path);
			}
		}
	}
	
	/**
	 * Scans the top level of resourceDir plus its music and uilabel subfolders, keeping the
	 * absolute path of the last matching file of each kind in listFiles order. A null value passed
	 * to JSONObject.put removes the key, so kinds not found are simply absent. A missing folder,
	 * as after a failed download, gives the listener null instead.
	 */
	private void deliverResult() {
		if (resourceDir.exists() && resourceDir.isDirectory()) {
			String animation_exportJson = null;
			String animation_name = null;
			String ui_name = null;
			String ui_exportJson = null;
			String music_path = null;
			String c3b_path = null;
			String spine_atlas = null;
			String spine_json = null;
			String svga = null;
			
			File[] files = resourceDir.listFiles();
			for (File file: files) {
				if (file != null && file.isDirectory()){
					// The music folder is matched ignoring case, but uilabel must match exactly.
					if (file.getName().equalsIgnoreCase("music")) {
						File[] mp3files = file.listFiles();
						for (File mp3 : mp3files) {
							if (mp3.getName().endsWith(".mp3")) {
								music_path = mp3.getAbsolutePath();
							}
						}
					} else if (file.getName().equals("uilabel")) {
						if (file != null) {
							File[] folderFiles = file.listFiles();
							for (File folderFile : folderFiles) {
								if (folderFile != null && folderFile.length() > 0 && folderFile.getName().endsWith(".ExportJson")) {
									ui_name = folderFile.getName();
									ui_exportJson = folderFile.getAbsolutePath();
								}
							}
						}
					}
				} else if (file != null && file.length() > 0) {
					if (file.getName().endsWith(".ExportJson")) {
						String name = file.getName(); 
						animation_exportJson = file.getAbsolutePath(); 
						animation_name = name.substring(0, name.lastIndexOf("."));
					} else if (file.getName().endsWith(".c3b")) {
						c3b_path = file.getAbsolutePath();
					} else if (file.getName().endsWith(".atlas")) {
						spine_atlas = file.getAbsolutePath();
					} else if (file.getName().endsWith(".json")) {
						spine_json = file.getAbsolutePath();
					} else if (file.getName().endsWith(".svga")) {
						svga = file.getAbsolutePath();
					}
				}
			}
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("animation_exportJson", animation_exportJson);
				jsonObject.put("animation_name", animation_name);
				jsonObject.put("ui_name", ui_name);
				jsonObject.put("ui_exportJson", ui_exportJson);
				jsonObject.put("music_path", music_path);
				jsonObject.put("c3b_path", c3b_path);
				jsonObject.put("spine_atlas", spine_atlas);
				jsonObject.put("spine_json", spine_json);
				if (!TextUtils.isEmpty(svga)) {
					jsonObject.put("svga", svga);
				}
				jsonObject.put("animationType", animationType);
				jsonObject.put("roomid", roomId);
				if (extraParams != null && extraParams.size() > 0) {
					for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
						jsonObject.put(entry.getKey(), entry.getValue());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Pre-increment: three loaders sharing one Counter that starts at 0 receive flags 1, 2
			// and 3 in delivery order.
			listener.onResult(callbackId, (counter != null ? ++counter.value : 0), jsonObject);
		} else {
			listener.onResult(callbackId, (counter != null ? ++counter.value : 0), null);
		}
	}
	
	/**
	 * Under the lock, either joins an in-flight download, starts one, or, when the folder already
	 * exists, calls the listener synchronously on this thread while still holding the lock.
	 */
	public void load() {
		String name = FileNameUtils.getFileName(resourceKey);
		resourceDir = new File(animResDir + File.separator + name);
		
		synchronized (pendingLoaders) {
			if (pendingLoaders.containsKey(resourceKey) && pendingLoaders.get(resourceKey) != null) {
				// a download for this key is already running; wait for its result
				pendingLoaders.get(resourceKey).add(this);
			} else {
				if (!resourceDir.exists()) {
					// The starter is the first entry of the list, so finish notifies it along with
					// every later joiner.
					pendingLoaders.put(resourceKey, new ArrayList<AnimationLoader>(Arrays.asList(this)));
					new ResourceDownloadTask().execute(resourceKey);
				} else {
					deliverResult();
				}
			}
		}
	}
	
	/**
	 * A mutable int box shared by reference, so several loaders number their deliveries from one
	 * sequence.
	 */
	public static class Counter {
		public int value;
	};
}
