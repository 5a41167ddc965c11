// Stand-in for Umeng social's Qzone share content.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
