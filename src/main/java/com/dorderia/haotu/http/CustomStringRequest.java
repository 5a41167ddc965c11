/*
 * Volley string request that signs every call. getHeaders builds an Authorization header from the
 * URL path, a fixed auth code and the current time in seconds. deliverResponse logs the body
 * before handing it on. The nested RequestParams collects query pairs, starting with the app
 * version and channel, and renders them as the query string that UrlManager appends to its base
 * URLs.
 */
package com.dorderia.haotu.http;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorderia.haotu.utils.MD5Utils;
import com.dorderia.haotu.utils.PackageUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 使用volley进行网络请求
 */
public class CustomStringRequest extends StringRequest {
	private static final String TAG = CustomStringRequest.class.getSimpleName();
	private static final String AUTH_CODE = "YOUR_AUTH_CODE";
	/**
	 * Kept because getHeaders needs the full URL to cut out the signed path.
	 */
	private String mUrl;
    
    public CustomStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mUrl = url;
        Log.d(TAG, "request url--->" +url);
    }
    
    public CustomStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Delegates with Method.GET, so this form always issues a GET request.
        this(Method.GET, url, listener, errorListener);
        mUrl = url;
        Log.d(TAG, "request url--->" +url);
    }
    
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String , String> headers = new HashMap<String, String>();
        // Seconds, not milliseconds. The same value is hashed and written into the header, so the
        // header carries the exact time that was signed.
        long currentTimeSeconds = System.currentTimeMillis()/1000;
        // path after the host, signed together with the auth code and time
        int indexOfUrl = mUrl.indexOf(".com/") + 5;
        int urlLength = mUrl.length();
        // Guards substring, which throws when the start index exceeds the length. If the guard
        // fails, an empty header map is returned.
        if(urlLength >= indexOfUrl) {
        	String urlSubstring = mUrl.substring(indexOfUrl);
        	Log.d(TAG, "url--->" + urlSubstring);
        	String md5Str = MD5Utils.hexDigest(urlSubstring+AUTH_CODE+currentTimeSeconds);
        	// Header value form: CHK, a space, the seconds, a pipe, then the digest, e.g. "CHK
        	// 123|<hex digest>".
        	String authStr  = "CHK " + currentTimeSeconds+"|"+md5Str;
        	headers.put("Authorization", authStr);
        }
        return headers;

    }
    
    @Override
    protected void deliverResponse(String response) {
    	  Log.d(TAG, "request response--->" + response);
          // The superclass passes the string to the Response.Listener given at construction.
          super.deliverResponse(response);
    }
    
    public static class RequestParams {
    	private Map<String, Object> mMap = new HashMap<String, Object>();
        /**
         * A private constructor plus a package-private create means only classes in this package,
         * such as UrlManager, build params. Each instance starts with clientVer and clientChannel.
         */
        private RequestParams(Context context ) {
        	add("clientVer", PackageUtils.getVersionName(context));
        	add("clientChannel", PackageUtils.getChannel(context));
        }
        
        static RequestParams create(Context context) {
    		return new RequestParams(context);
        }
    
    	public void add(String key, Object value) {
    		// A repeated key overwrites the earlier value, since the map keeps one value per key.
    		mMap.put(key, value);
    	}
    	
    	@Override
    	public String toString() {
    		String ret = "";
    		if(mMap != null) {
                // The first pair gets "?" and the rest get "&". For example, {area=1-max, ccv=3}
                // gives ?area=1-max&ccv=3. Pair order follows HashMap iteration, so it is not
                // fixed.
                int i=0;
                Iterator<String> keys = mMap.keySet().iterator();
                while (keys.hasNext()) {
                    if (i++ ==0) {
                        ret+="?";
                    } else {
                        ret+="&";
                    }
                    String key = keys.next();
                    ret+=key.toString()+"="+mMap.get(key).toString();
                }
    		}
    		return ret;
    	}
	}
}
