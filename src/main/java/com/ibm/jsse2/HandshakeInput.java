/*
 * Wraps a stream in a DataInputStream to read big-endian byte vectors with a length prefix, the
 * form SuiteWriter writes.
 */
package com.ibm.jsse2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Reads the parts of a handshake message off a stream.
 */
final class HandshakeInput {
    private final DataInputStream in;

    HandshakeInput(InputStream in) {
	this.in = new DataInputStream(in);
    }

    /*
     * Reads a vector with a two byte length, as the cipher suites of a
     * ClientHello; throws EOFException when the stream ends too early.
     */
    byte[] readBytes() throws IOException {
	// The unsigned short keeps the length between 0 and 65535; the bytes 00 04 allocate four
	// bytes, which readFully must then fill.
	byte[] bytes = new byte[in.readUnsignedShort()];
	in.readFully(bytes);
	return bytes;
    }
}
