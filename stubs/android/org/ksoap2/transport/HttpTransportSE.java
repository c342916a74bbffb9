package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for ksoap2-android (not served): posts the envelope's bodyOut as a SOAP 1.1 request
 * and reads the reply's body element into bodyIn.
 */
public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = writeRequest((SoapObject) envelope.bodyOut).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            envelope.bodyIn = readBody(readAll(in));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Children are always written inside the method element's default namespace, whatever dotNet
     * says; ksoap2 does that only when dotNet is true and otherwise leaves them unqualified.
     */
    private static String writeRequest(SoapObject body) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>")
                .append('<').append(body.getName()).append(" xmlns=\"").append(body.getNamespace()).append("\">");
        for (int i = 0; i < body.getPropertyCount(); i++) {
            String name = body.getPropertyName(i);
            Object value = body.getProperty(i);
            xml.append('<').append(name).append('>');
            if (value != null) {
                xml.append(escape(value.toString()));
            }
            xml.append("</").append(name).append('>');
        }
        return xml.append("</").append(body.getName()).append("></soap:Body></soap:Envelope>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * The first element inside soap:Body; a fault is thrown as an IOException.
     */
    private static Object readBody(String xml) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new java.io.StringReader(xml));
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                parser.nextTag();
                // A fault is thrown here as a plain IOException, where ksoap2 builds a SoapFault
                // from the fault element.
                if ("Fault".equals(parser.getName())) {
                    throw new IOException("SOAP fault: " + readElement(parser));
                }
                return readElement(parser);
            }
        }
        throw new XmlPullParserException("no SOAP body");
    }

    /**
     * Reads the element the parser stands on: text only gives a SoapPrimitive, children or no
     * content a SoapObject.
     */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Attributes are not read here, so an xsi:nil element yields an empty SoapObject where
        // ksoap2 yields null.
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean children = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                children = true;
                object.addProperty(parser.getName(), readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (!children && text.length() > 0) {
            return new SoapPrimitive(text.toString());
        }
        return object;
    }
}
