// Stand-in for the MuPDF reader's page layout mode (com.artifex.mupdf).
package com.artifex.mupdf;

/**
 * How the reader fits a page; the stand-in reader always fills the view.
 */
public enum as {
	FILL_WIDTH
}
