/*
 * Runs cipher suite names through CipherSuiteList from start to finish. It prints the parsed names
 * and the ECDH flag, then encodes the list with SuiteWriter into a buffer and shows those bytes as
 * hex. It decodes the same bytes with HandshakeInput and finally prints both default lists.
 */
package com.ibm.jsse2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/*
 * Builds a list from the cipher suite names given as arguments, writes it
 * in the two byte wire form, reads it back and prints the default lists.
 */
final class CipherSuiteListExample {
    public static void main(String[] args) throws IOException {
	CipherSuiteList list = new CipherSuiteList(args);
	System.out.println("names: " + Arrays.toString(list.getNames()));
	System.out.println("ECDH key exchange: " + list.hasEcdhKeyExchange());

	ByteArrayOutputStream out = new ByteArrayOutputStream();
	list.writeTo(new SuiteWriter(out));
	StringBuilder hex = new StringBuilder();
	for (byte b : out.toByteArray()) {
	    // Each byte becomes two upper-case hex digits, so a list of two suites starts with the
	    // length 0004.
	    hex.append(String.format("%02X", b));
	}
	System.out.println("written: " + hex);

	System.out.println("read back: " + new CipherSuiteList(
		new HandshakeInput(new ByteArrayInputStream(out.toByteArray()))));
	System.out.println("default: " + CipherSuiteList.getDefault());
	System.out.println("strong default: " + CipherSuiteList.getStrongDefault());
    }
}
