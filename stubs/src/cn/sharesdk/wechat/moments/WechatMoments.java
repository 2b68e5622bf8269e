// Small stand-in for ShareSDK's WechatMoments platform name (cn.sharesdk), written for this project.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
