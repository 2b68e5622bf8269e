// Small stand-in for ksoap2's SoapEnvelope (org.ksoap2), written for this project: SOAP 1.1 only.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Element[] headerOut;
	public Object bodyOut;
	public Object bodyIn;

	/** Writes the whole envelope: header elements, then the body. */
	public abstract void write(XmlSerializer writer) throws IOException;

	/** Reads the reply and sets bodyIn. */
	public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
