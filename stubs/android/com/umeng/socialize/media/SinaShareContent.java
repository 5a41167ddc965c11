// Stand-in for Umeng social's Weibo share content.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
