// Small stand-in for ShareSDK's Wechat platform name (cn.sharesdk), written for this project.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
