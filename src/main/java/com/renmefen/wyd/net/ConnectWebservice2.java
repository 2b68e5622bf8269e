/*
 * Sends SOAP 1.1 requests to a web service and returns the reply as a string, in two ways.
 * connectWeb uses ksoap2 with an Admin/Password header and returns the first property of the reply
 * body, or null on any failure. connectWYD writes the envelope by hand with a time-based KW
 * header, posts it over HttpURLConnection and returns the last text found in the reply. Both build
 * the endpoint from Util.ip_addr and Util.first_level plus the two path parts the caller passes.
 * connectWYD keeps its open connection in the con field, which disconnect and its own finally
 * block release.
 */
package com.renmefen.wyd.net;

import android.util.Log;
import android.util.Xml;

import com.renmefen.wyd.util.MD5;
import com.renmefen.wyd.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 访问webservice
 */

public class ConnectWebservice2 {

	private HttpURLConnection con = null;

	private static ConnectWebservice2 connectWebservice = null;

	private ConnectWebservice2() {

	}

	/**
	 * Builds a new instance on every call and overwrites the static field, so callers never share
	 * the con field between calls to this method.
	 */
	public static ConnectWebservice2 getInStance() {
		connectWebservice = new ConnectWebservice2();
		return connectWebservice;

	}

	/**
	 * webservice连接函数
	 * 
	 * @param second_level
	 *            二级连接地址
	 * @param third_level
	 *            三级连接地址
	 * @param methodname
	 *            连接的方法名
	 * @param pils
	 *            传递给webservice的参数列表
	 */
	public String connectWeb(String second_level, String third_level,
			String methodname, List<PropertyInfo> pils) {

		// 接口命名空间
		String nameSpace = "http://wsService.wsi.renmefen.com";
		// EndPoint
		String endPoint = "http://" + Util.ip_addr + Util.first_level
				+ second_level + third_level;
		// For example, third_level "X" and methodname "M" give the action "X/M".
		String soapAction = third_level + "/" + methodname;

		// 指定webservice的命名空间和调用的方法名
		SoapObject sop = new SoapObject(nameSpace, methodname);
		// Properties go in list order, which becomes the order of the child elements in the
		// request body.
		for (int i = 0; i < pils.size(); i++) {
			sop.addProperty(pils.get(i));
		}

		// A single Header element in the service namespace, with Admin and Password children, is
		// sent as the SOAP header.
		Element element[] = new Element[1];
		element[0] = new Element().createElement(nameSpace, "Header");

		Element admin = new Element().createElement(nameSpace, "Admin");
		admin.addChild(Node.TEXT, "YOUR_ADMIN_NAME");
		element[0].addChild(Node.ELEMENT, admin);

		Element password = new Element().createElement(nameSpace, "Password");
		password.addChild(Node.TEXT, "YOUR_ADMIN_PASSWORD");
		element[0].addChild(Node.ELEMENT, password);

		// 生成调用WebService方法的SOAP请求信息，并指定SOAP的版本

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.headerOut = element;
		envelope.bodyOut = sop;

		// 设置是否调用的是.Net开发的WebService

		envelope.dotNet = true;

		// 将SoapObject对象设置为SoapSerializationEnvelope对象的传出SOAP消息
		envelope.setOutputSoapObject(sop);

		// 创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE transport = null;
		try {
			// The 5000 is the ksoap2 timeout in milliseconds; any exception from building or
			// making the call is logged and turns into a null result.
			transport = new HttpTransportSE(endPoint, 5000);
			transport.call(soapAction, envelope);// 调用
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("webservice", "exception=" + e.toString());
			return null;
		}

		String xmlString = null;
		SoapObject result = null;
		try {
			// 获取返回的数据
			result = (SoapObject) envelope.bodyIn;
			// A body that is not a SoapObject, a null body or a result with no properties all
			// throw here and end in null.
			Log.d("webservice", "SoapObject=" + result.toString());
			// 获取返回的结果
			xmlString = result.getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
			xmlString = null;
		}

		return xmlString;
	}

	public String connectWYD(String second_level, String third_level,
			String methodname, List<PropertyInfo> pils) {
		// Drops any connection this instance still holds from an earlier call before opening a new
		// one.
		this.disconnect();

		// EndPoint
		String ServerUrl = "http://" + Util.ip_addr + Util.first_level
				+ second_level + third_level;

		System.out.println("请求Url:------------->" + ServerUrl);
		// SOAPAction
		String soapAction = "WYDService/" + methodname;

		// 生成 KW 参数
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// nowtime has 14 digits, so substring(0, 8) is the yyyyMMdd part and substring(8) the
		// HHmmss part; the hashed text is the key, the date part, "1.0" and the time part, and KW
		// is the plain timestamp, "#", then that hash.
		String nowtime = sdf.format(new Date());
		String kw = nowtime + "#"
				+ MD5.GetMD5Code("YOUR_KW_KEY" + nowtime.substring(0, 8) + "1.0" + nowtime.substring(8));

		// 生成 XML

		try {
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
			sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
			sb.append("<soap:Header>\r\n<MySoapHeader xmlns=\"WYDService\">\r\n<KW>");
			sb.append(kw).append("</KW>\r\n</MySoapHeader>\r\n</soap:Header>\r\n");
			sb.append("<soap:Body>\r\n<").append(methodname)
					.append(" xmlns=\"WYDService\">\r\n");
			// Each parameter becomes an element named by getName holding its escaped value, and a
			// null value gives an empty element; for example name "a" with value "x<y" gives
			// <a>x&lt;y</a>.
			for (int i = 0; i < pils.size(); i++) {
				String pName = pils.get(i).getName();
				String pValue = "";
				if (pils.get(i).getValue() != null) {
					pValue = escapeXml(pils.get(i).getValue().toString());
				}

				sb.append("<").append(pName).append(">").append(pValue)
						.append("</").append(pName).append(">\r\n");
			}
			sb.append("</").append(methodname).append(">\r\n")
					.append("</soap:Body>\r\n");
			sb.append("</soap:Envelope>");

			String requestData = sb.toString();

			URL url = new URL(ServerUrl);
			System.out.println("ServerUrl----" + ServerUrl);
			con = (HttpURLConnection) url.openConnection();
			// Content-Length is set from this UTF-8 byte count, not the string length, because one
			// character can take several bytes.
			byte[] data = requestData.getBytes("utf-8");

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false); // 不允许使用缓存
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			con.setRequestProperty("SOAPAction", soapAction);
			con.setRequestProperty("Content-Length", "" + data.length);

			con.setConnectTimeout(5 * 1000);

			OutputStream out = con.getOutputStream();

			out.write(data);
			out.flush();
			out.close();
			
			// The whole reply is reduced to one string by parser.
			String xmlString = parser(con.getInputStream());
			
			System.out.println("【soapAction】：----" + soapAction);

			return xmlString;

		} catch (OutOfMemoryError e1) {

		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit path, including after the return value is computed, so the
			// connection is released and con is left null.
			if (this.con != null) {
				this.con.disconnect();
				this.con = null;
			}
		}
		// Reached only after an OutOfMemoryError is caught, because the normal path returns inside
		// try and the Exception handler returns null.
		return "{state:0}";
	}

	// 转义参数值中的XML特殊字符
	private static String escapeXml(String value) {
		// The ampersand must be replaced first; otherwise the ampersands added for &lt; and &gt;
		// would be escaped again into &amp;lt; and &amp;gt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Walks every pull event and keeps only the last TEXT event, so a reply like <r><v>abc</v></r>
	 * yields "abc". Whitespace between tags also comes from next() as TEXT and can replace an
	 * earlier value. On a parse or I/O error it returns whatever text it last kept, or "" if there
	 * was none.
	 */
	private static String parser(final InputStream in) {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		String data = "";
		try {
			xmlPullParser.setInput(in, "utf-8");
			int evenType = xmlPullParser.getEventType();

			// 一直循环遍历，直到文档结束
			while (evenType != XmlPullParser.END_DOCUMENT) {
				switch (evenType) {
				case XmlPullParser.TEXT:
					data = xmlPullParser.getText();
					break;
				default:
					break;
				}
				evenType = xmlPullParser.next();
			}
		} catch (final XmlPullParserException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * A second call finds con null and does nothing.
	 */
	public void disconnect() {
		if (this.con != null) {
			this.con.disconnect();
			this.con = null;
		}
	}

}
