// Stand-in for Umeng social's QQ share content.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
