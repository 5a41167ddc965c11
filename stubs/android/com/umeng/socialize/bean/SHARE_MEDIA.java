// Stand-in for Umeng social's SHARE_MEDIA: only the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    DOUBAN, SMS, RENREN, EMAIL, QQ, TENCENT
}
