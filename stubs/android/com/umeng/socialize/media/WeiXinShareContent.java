// Stand-in for Umeng social's WeChat share content.
package com.umeng.socialize.media;

public class WeiXinShareContent extends BaseShareContent {
}
