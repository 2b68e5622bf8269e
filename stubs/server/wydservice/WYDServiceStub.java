// Stand-in for the merchant's WYDService web service, written for this project from the app's side: the SOAP-over-HTTP server on loopback.
package wydservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the merchant's WYDService back end (not the real one): the SOAP-over-HTTP server on loopback that
 * answers the app's connectWYD calls (KW header) and connectWeb calls (Admin header), written from the app's side.
 * The data and the methods are in {@link Service}.
 */
public final class WYDServiceStub {
	static final String SMS_PROPERTY = "wydservice.sms.";
	private static final String DES_KEY = "YOUR_DES", KW_KEY = "YOUR_KW_KEY";
	private static final String ADMIN = "(?s).*Admin>YOUR_ADMIN_NAME</.*Password>YOUR_ADMIN_PASSWORD</.*";
	private static final Map<String, String> HOME = new HashMap<>();
	private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
			"html", "text/html; charset=utf-8", "apk", "application/vnd.android.package-archive");
	private static final Pattern PARAM = Pattern.compile("<(\\w+)\\s*(?:/>|>([^<]*)</\\1\\s*>)");
	private static boolean started;

	static {
		String[] e = { "/sys/Sys.asmx", "Login GetSmsCode CheckSmsCode resetpwd UserAdd UserInfoUpdate GetShareUrl GetCodeUrl QueryVersion AddFeedBack",
				"/Active/Active.asmx", "ActiveCount ReadCount QueryActive",
				"/Contacts/Contacts.asmx", "AddContacts EditContacts DelContacts QueryTelFromInfo QueryContactsID",
				"/Msg/Template.asmx", "QueryOneTemplate QueryTemplate AddTemplate EditTemplate DelTemplate QueryUserTemplate SetTemplate",
				"/Msg/Msg.asmx", "AddMsg",
				"/Recerve/Recerve.asmx", "TimeQuery NameQuery TopQuery QueryBoxs AddRecerve EditRecerve ComeRecerve ShowRecerve DelRecerve",
				"/TelList/TelList.asmx", "AddTelRecord QueryTelRecord DelTelRecord" };
		for (int i = 0; i < e.length; i += 2)
			for (String m : e[i + 1].split(" "))
				HOME.put(m, e[i]);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8010;
		create(port).start();
		System.out.println("[WYDService] listening on loopback port " + port);
	}

	/** Starts the stand-in once on loopback port 8010 as a daemon; a bound port means it already runs. */
	public static synchronized void start() {
		if (started)
			return;
		try {
			HttpServer s = create(8010);
			Thread t = new Thread(s::start);
			t.setDaemon(true);
			t.start();
			t.join();
		} catch (BindException e) {
			// already running (another class loader or process)
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}

	/** The last SMS code the stand-in made for tel, or null. */
	public static String lastSmsCode(String tel) {
		return System.getProperty(SMS_PROPERTY + tel);
	}

	private static HttpServer create(int port) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		Service svc = new Service("http://server.example:" + port, Paths.get("stubs/server/seed.txt"));
		s.createContext("/", x -> handle(x, svc));
		return s;
	}

	private static void handle(HttpExchange x, Service svc) throws IOException {
		String path = x.getRequestURI().getPath(), type = "text/xml; charset=utf-8";
		byte[] out = null;
		try {
			if (x.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
				String name = path.substring(7);
				out = svc.file(name);
				type = TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream");
			} else if (x.getRequestMethod().equals("POST") && HOME.containsValue(path)) {
				String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String m = String.valueOf(x.getRequestHeaders().getFirst("SOAPAction"));
				m = m.substring(m.lastIndexOf('/') + 1).replaceAll("\\W", "");
				Matcher kw = Pattern.compile("<KW>([^<]*)</KW>").matcher(body);
				boolean ok = path.equals(HOME.get(m)) && (kw.find() && kwOk(kw.group(1)) || body.matches(ADMIN));
				out = envelope(m, ok ? svc.call(m, params(body)) : "{\"state\":0}");
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = envelope("Error", "{\"state\":0}");
		}
		if (out == null) {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, out.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(out);
		}
	}

	/** The children of the element that opens the SOAP body, by name. */
	private static Map<String, String> params(String body) {
		Map<String, String> p = new HashMap<>();
		Matcher m = Pattern.compile("<\\w+[^>]*>").matcher(body);
		int b = body.indexOf(":Body>");
		if (b < 0 || !m.find(b))
			return p;
		Matcher q = PARAM.matcher(body).region(m.end(), body.length());
		while (q.find())
			p.put(q.group(1), unescape(q.group(2) == null ? "" : q.group(2)));
		return p;
	}

	private static boolean kwOk(String kw) throws Exception {
		return kw.matches("\\d{14}#\\w+")
				&& md5(KW_KEY + kw.substring(0, 8) + "1.0" + kw.substring(8, 14)).equalsIgnoreCase(kw.substring(15));
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	/** Decrypts a value the app's DES made: DES/CBC/PKCS5Padding, key = IV, Base64. */
	static String undes(String b64) throws Exception {
		byte[] k = DES_KEY.getBytes(StandardCharsets.US_ASCII);
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
		return new String(c.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
	}

	/** One line, the JSON as the last text: connectWYD returns the last TEXT event. */
	private static byte[] envelope(String m, String json) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
				+ m + "Response xmlns=\"WYDService\"><" + m + "Result>" + escape(json) + "</" + m + "Result></" + m
				+ "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
