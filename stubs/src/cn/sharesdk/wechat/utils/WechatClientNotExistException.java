// Small stand-in for ShareSDK's WechatClientNotExistException (cn.sharesdk), written for this project.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}
