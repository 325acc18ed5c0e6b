package com.quaratra.etv.session;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches the service's XML and HTML over HTTP and reads values out of its DOM. Failures are
 * printed, not thrown: a failed fetch gives null (HTML: ""), a failed parse a null Document.
 */
public class XMLParser {

	private static final int TIMEOUT = 15000;

	/**
	 * Posts the params as a form when there are any, otherwise makes a plain GET.
	 */
	public String getXmlFromUrl(String url, List<NameValuePair> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (NameValuePair p : params) {
					if (form.length() > 0) form.append('&');
					form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(form.toString().getBytes("UTF-8"));
				os.close();
			}
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A news page by GET; "" when it can't be had.
	 */
	public String getHtmlFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private String readBody(HttpURLConnection conn) throws Exception {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " from " + conn.getURL());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Parses the XML text. aTrim drops the white space that a script may print before the XML
	 * declaration, which the parser would otherwise reject. Null in, or a parse error, gives null.
	 */
	public Document getDomElement(String xml, boolean aTrim) {
		if (xml == null) return null;
		if (aTrim) xml = xml.trim();
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return db.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The text of the item's first child element named aKey; "" when the item or the element is
	 * missing or empty.
	 */
	public String getValue(Element item, String aKey) {
		if (item == null) return "";
		NodeList n = item.getElementsByTagName(aKey);
		if (n.getLength() == 0) return "";
		Node elem = n.item(0);
		StringBuilder value = new StringBuilder();
		for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				value.append(child.getNodeValue());
			}
		}
		return value.toString();
	}
}
