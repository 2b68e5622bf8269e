// Small stand-in for ksoap2's SoapSerializationEnvelope (org.ksoap2), written for this project.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	/** Only SoapEnvelope.VER11 is supported. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	public void write(XmlSerializer w) throws IOException {
		w.setPrefix("v", ENV);
		w.startTag(ENV, "Envelope").startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element e : headerOut) {
				e.write(w);
			}
		}
		w.endTag(ENV, "Header").startTag(ENV, "Body");
		SoapObject so = (SoapObject) bodyOut;
		if (dotNet) {
			w.setPrefix("", so.namespace); // .NET wants the method namespace as the default one
		}
		w.startTag(so.namespace, so.name);
		for (PropertyInfo p : so.properties) {
			w.startTag(so.namespace, p.getName());
			if (p.getValue() != null) {
				// No xsi type attribute is written, which ksoap2 adds unless implicitTypes is set.
				w.text(p.getValue().toString());
			}
			w.endTag(so.namespace, p.getName());
		}
		w.endTag(so.namespace, so.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
		w.flush();
	}

	/** bodyIn becomes the first element in the body, its property 0 the last text of the reply. */
	@Override
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject result = null;
		PropertyInfo last = new PropertyInfo();
		boolean inBody = false;
		String tag = null;
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e == XmlPullParser.START_TAG) {
				tag = p.getName();
				if (p.getDepth() == 2) {
					inBody = tag.equals("Body");
				} else if (inBody && result == null && p.getDepth() == 3) {
					result = new SoapObject(p.getNamespace(), tag);
				}
			} else if (e == XmlPullParser.TEXT && !p.isWhitespace()) {
				last.setName(tag);
				last.setValue(p.getText());
			}
		}
		// ksoap2 maps each child element to its own property; here the one property is the last
		// non-whitespace text, named by the latest start tag.
		bodyIn = result == null ? null : result.addProperty(last);
	}
}
