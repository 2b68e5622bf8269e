// Small stand-in for ShareSDK's QQ platform name (cn.sharesdk), written for this project.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
