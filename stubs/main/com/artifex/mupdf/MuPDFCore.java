// Stand-in for the MuPDF PDF renderer's document core (com.artifex.mupdf.MuPDFCore).
package com.artifex.mupdf;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a PDF file and counts its page objects; it renders nothing.
 */
public class MuPDFCore {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private int pageCount;

	// throws, as the real one does, when the file is missing or is not a PDF
	public MuPDFCore(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		String text;
		try {
			byte[] data = new byte[in.available()];
			int n = in.read(data);
			text = new String(data, 0, Math.max(n, 0), "ISO-8859-1");
		} finally {
			in.close();
		}
		if (!text.startsWith("%PDF")) {
			throw new IOException("Cannot open document: " + path);
		}
		Matcher m = PAGE.matcher(text);
		while (m.find()) {
			pageCount++;
		}
		// compressed page objects are not seen: such a document shows as one page
		pageCount = Math.max(pageCount, 1);
	}

	public int countPages() {
		return pageCount;
	}

	// closes the document: it has no pages after this
	public void b() {
		pageCount = 0;
	}
}
