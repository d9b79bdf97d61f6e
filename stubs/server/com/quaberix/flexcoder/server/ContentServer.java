// Stands in for the project's content server (web services): a small in-process HTTP server on
// 127.0.0.1. A POST body is an 8-digit length prefix and a QUERYPARAM document; the reply is the
// rows of its own tables that match the posted PARAMs (Name = column, text = value), as a
// FLEXCODER fragment with WSRESULTTABLES, framed the same way. A GET gets the document held for
// its path, framed the same way. A POST to /register (a device registration, form fields) is kept
// in registrations.
package com.quaberix.flexcoder.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ContentServer implements HttpHandler {

	private final HttpServer server;
	private final Vector tables = new Vector();
	private final Hashtable documents = new Hashtable();
	/** the last posted body, prefix included */
	public volatile byte[] lastBody;
	public final Vector registrations = new Vector();

	public ContentServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** rows: one array of values a row, in column order */
	public void addTable(int id, String name, String[] columns, String[][] rows) {
		tables.add(new Object[] { Integer.valueOf(id), name, columns, rows });
	}

	public void putDocument(String path, String xml) {
		documents.put(path, xml);
	}

	public void stop() {
		server.stop(0);
	}

	public static byte[] frame(byte[] data) {
		byte[] out = new byte[data.length + 8];
		System.arraycopy(String.format("%08d", data.length).getBytes(), 0, out, 0, 8);
		System.arraycopy(data, 0, out, 8, data.length);
		return out;
	}

	public void handle(HttpExchange ex) throws IOException {
		byte[] reply = null;
		try {
			if (ex.getRequestMethod().compareTo("POST") == 0) {
				byte[] body = ex.getRequestBody().readAllBytes();
				lastBody = body;
				if (ex.getRequestURI().getPath().compareTo("/register") == 0) {
					registrations.add(new String(body, "UTF-8"));
					reply = new byte[0];
				} else {
					if (Integer.parseInt(new String(body, 0, 8)) != body.length - 8)
						throw new IOException("bad length prefix");
					reply = query(body).getBytes("UTF-8");
				}
			} else if (documents.get(ex.getRequestURI().getPath()) != null) {
				reply = ((String) documents.get(ex.getRequestURI().getPath())).getBytes("UTF-8");
			}
		} catch (Exception e) {
			reply = null;
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			reply = frame(reply);
			ex.sendResponseHeaders(200, reply.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply);
			out.close();
		}
		ex.close();
	}

	private String query(byte[] body) throws Exception {
		NodeList params = null;
		if (body.length > 8)
			params = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body, 8, body.length - 8)).getElementsByTagName("PARAM");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("FLEXCODER");
		doc.appendChild(root);
		Element result = doc.createElement("WSRESULTTABLES");
		root.appendChild(doc.createElement("TABLES")).appendChild(result);
		for (int t = 0; t < tables.size(); t++) {
			Object[] table = (Object[]) tables.elementAt(t);
			String[] columns = (String[]) table[2];
			Element te = doc.createElement("TABLE");
			te.setAttribute("Id", table[0].toString());
			te.setAttribute("Name", (String) table[1]);
			result.appendChild(te);
			for (int c = 0; c < columns.length; c++) {
				Element ce = doc.createElement("COLUMN");
				ce.setAttribute("Name", columns[c]);
				ce.setAttribute("Type", "String");
				te.appendChild(ce).appendChild(doc.createElement("DATA")).appendChild(doc.createTextNode(""));
			}
			String[][] rows = (String[][]) table[3];
			for (int r = 0; r < rows.length; r++) {
				if (!matches(columns, rows[r], params))
					continue;
				Element re = doc.createElement("ROW");
				for (int c = 0; c < columns.length; c++) {
					Element de = doc.createElement("DATA");
					de.setAttribute("Value", rows[r][c]);
					re.appendChild(de);
				}
				te.appendChild(re);
			}
		}
		StringWriter sw = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
		return sw.toString();
	}

	/** A param naming no column of the table is ignored. */
	private static boolean matches(String[] columns, String[] row, NodeList params) {
		for (int p = 0; params != null && p < params.getLength(); p++) {
			Element param = (Element) params.item(p);
			for (int c = 0; c < columns.length; c++)
				if (columns[c].compareTo(param.getAttribute("Name")) == 0
						&& row[c].compareTo(param.getTextContent()) != 0)
					return false;
		}
		return true;
	}
}
