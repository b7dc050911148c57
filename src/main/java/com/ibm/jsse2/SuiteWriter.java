/*
 * Encodes each putBytes call as a two-byte big-endian length followed by the bytes themselves.
 */
package com.ibm.jsse2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*
 * Writes byte vectors with a two byte length, the form HandshakeInput reads.
 */
final class SuiteWriter implements SuiteDataOutput {
    private final DataOutputStream out;

    SuiteWriter(OutputStream out) {
	this.out = new DataOutputStream(out);
    }

    public void putBytes(byte[] b) throws IOException {
	// For example, six bytes of suite ids get the prefix 00 06.
	out.writeShort(b.length);
	out.write(b);
    }
}
