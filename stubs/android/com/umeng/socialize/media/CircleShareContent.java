// Stand-in for Umeng social's WeChat Moments share content.
package com.umeng.socialize.media;

public class CircleShareContent extends BaseShareContent {
}
