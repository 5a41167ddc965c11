/*
 * Checks that request URLs carry the version and channel query parameters, and that
 * CustomStringRequest adds an Authorization header the image service requires: the signed request
 * gets an answer, while a plain StringRequest to the same URL gets 401.
 */
package com.dorderia.haotu.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dorderia.haotu.ImageServiceStub;
import com.dorderia.haotu.Loopers;
import com.dorderia.haotu.RequestQueueProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

    @Test
    public void requestsCarryVersionChannelAndSignatureWhichTheServiceRequires() throws Exception {
        ImageServiceStub.start();
        Context context = RuntimeEnvironment.getApplication();
        String url = UrlManager.getRefreshDataUrl(context, 3);
        Uri uri = Uri.parse(url);
        assertEquals("1.0", uri.getQueryParameter("clientVer"));
        assertEquals("official", uri.getQueryParameter("clientChannel"));
        assertEquals("3", uri.getQueryParameter("catid"));

        Map<String, Object> answers = new ConcurrentHashMap<>();
        Request<String> signed = new CustomStringRequest(url, r -> answers.put("signed", r), e -> answers.put("signed", e));
        String auth = signed.getHeaders().get("Authorization");
        long seconds = System.currentTimeMillis() / 1000;
        // The header must be "CHK ", whole seconds, a bar and 32 lower-case hex digits; the
        // substring from index 4 to the bar takes the seconds, which may differ from now by at
        // most 1.
        assertTrue(auth, auth.matches("CHK \\d+\\|[0-9a-f]{32}"));
        assertTrue(auth, Math.abs(Long.parseLong(auth.substring(4, auth.indexOf('|'))) - seconds) <= 1);

        RequestQueueProxy.getInstance().add(signed, "test");
        RequestQueueProxy.getInstance().add(new StringRequest(url, r -> answers.put("plain", r),
                e -> answers.put("plain", e.networkResponse.statusCode)), "test");
        // Each listener writes under its own key, so the wait ends when both requests have
        // answered, whether with a body or an error.
        Loopers.idleUntil(() -> answers.size() == 2);
        assertTrue(String.valueOf(answers.get("signed")).contains("photo_list"));
        assertEquals(401, answers.get("plain"));
    }
}
