/*
 * Stores and reads text cache files in the directory that StorageUtils gives, and can delete that
 * whole directory. I/O errors are printed, not thrown. A read returns null when the directory is
 * null, the file is missing or reading fails.
 */
package com.dorderia.haotu.cache;

import android.content.Context;
import android.util.Log;

import com.dorderia.haotu.utils.FileUtils;
import com.dorderia.haotu.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FileCache {
	private static final String TAG = FileCache.class.getSimpleName();
	
	public static void writeCache(Context context, String fileName, String content) {
		String dirPath = StorageUtils.getCacheDir(context);
		if(dirPath != null) {
			 File file;
			try {
				// The name is URL-encoded as UTF-8. Plain names such as those in CacheConstants
				// encode to themselves, which readCache relies on because it opens the name
				// without encoding.
				file = new File(dirPath, URLEncoder.encode(fileName, "UTF-8"));
				 if(file != null) {
					 FileUtils.writeTextFile(file, content);
					 Log.d(TAG, "write cache, fileName = " +fileName);
				 }
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String readCache(Context context, String fileName) {
		String dirPath = StorageUtils.getCacheDir(context);
		String ret = null;
		if(dirPath != null) {
			 try {
				 File file = new File(dirPath, fileName);
				 // A missing file leaves ret null, so the caller receives null.
				 if(file != null && file.exists()) {
					 ret = FileUtils.readTextFile(file);
					 Log.i(TAG, "use cache, fileName = " +fileName);
				 }
			 } catch (UnsupportedEncodingException e) {
				 e.printStackTrace();
			 } catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	 public static void clearCache(Context context) {
    	 String dirPath = StorageUtils.getCacheDir(context);
    	 if(dirPath != null) {
    		 // Removes the whole cache directory through FileUtils.removeDir.
    		 FileUtils.removeDir(dirPath);
    	 }
     }
}
