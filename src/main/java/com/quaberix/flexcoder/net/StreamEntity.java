/*
 * Wraps the caller's in-memory buffer as a POST body; writeTo streams the buffer's current bytes
 * into the connection's output stream.
 */
package com.quaberix.flexcoder.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body held in memory.
 */
public final class StreamEntity {
	private final ByteArrayOutputStream content;

	public StreamEntity(ByteArrayOutputStream content) {
		this.content = content;
	}

	void writeTo(OutputStream out) throws IOException {
		content.writeTo(out);
	}
}
