// Small stand-in for ShareSDK's WechatTimelineNotSupportedException (cn.sharesdk), written for this project.
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Throwable {
}
