// Stand-in for Umeng social's WeChat handler: a token with no behaviour.
package com.umeng.socialize.sso;

public class UMWXHandler {
}
