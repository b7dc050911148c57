/*
 * Unit tests that pin down CipherSuiteList behaviour. They cover name parsing and refusal, the
 * disabled-suites property, the content and order of the default lists, FIPS and strict modes, the
 * renegotiation SCSV, both suite order modes, and the round trip through the two-byte wire form
 * with its error cases. Any test that sets a system property clears it in a finally block, so
 * later tests see the defaults.
 */
package com.ibm.jsse2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.net.ssl.SSLException;

import org.junit.Test;

public class CipherSuiteListTest {
    private static final String ECDHE_GCM = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";
    private static final String RC4 = "SSL_RSA_WITH_RC4_128_SHA";

    /**
     * Expects an IllegalArgumentException whose message names the first suite; the message check
     * is skipped for a null array, which has no first name.
     */
    private static void assertRefused(String... names) {
	try {
	    new CipherSuiteList(names);
	    fail();
	} catch (IllegalArgumentException expected) {
	    if (names != null) {
		assertTrue(expected.getMessage().contains(names[0]));
	    }
	}
    }

    private static CipherSuiteList read(byte[] encoded) throws IOException {
	return new CipherSuiteList(new HandshakeInput(new ByteArrayInputStream(encoded)));
    }

    @Test
    public void namesKeepTheirOrderAndUnknownOrUnavailableAreRefused() {
	String[] names = { RC4, ECDHE_GCM };
	assertArrayEquals(names, new CipherSuiteList(names).getNames());
	assertRefused("TLS_NO_SUCH_SUITE");
	// Camellia is marked allowed in the registry, yet the test expects it refused, just as both
	// default lists leave it out.
	assertRefused("TLS_RSA_WITH_CAMELLIA_128_CBC_SHA");
	assertRefused((String[]) null);
    }

    @Test
    public void oneSuiteListIsRefusedWhenItsSuiteIsDisabled() {
	CipherSuite suite = CipherSuite.valueOf(RC4);
	assertTrue(new CipherSuiteList(suite).contains(suite));
	// The space after the comma does no harm because isEnabled trims each entry, so RC4 is found
	// disabled.
	System.setProperty("ssl.disabledCipherSuites", "TLS_RSA_WITH_AES_128_GCM_SHA256, " + RC4);
	try {
	    new CipherSuiteList(suite);
	    fail();
	} catch (IllegalArgumentException expected) {
	} finally {
	    System.clearProperty("ssl.disabledCipherSuites");
	}
    }

    @Test
    public void defaultsHoldAllowedAvailableSuitesByStrength() {
	String[] strong = { "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", ECDHE_GCM,
		"TLS_RSA_WITH_AES_128_GCM_SHA256" };
	// Both lists run from strength 400 downward; the default list leaves out Camellia, the
	// anonymous suite, the export suite and the SCSV.
	assertArrayEquals(strong, CipherSuiteList.getStrongDefault().getNames());
	assertArrayEquals(new String[] { strong[0], strong[1], strong[2],
		"TLS_RSA_WITH_AES_128_CBC_SHA256", "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
		"TLS_ECDH_RSA_WITH_AES_128_CBC_SHA", "SSL_RSA_WITH_3DES_EDE_CBC_SHA", RC4 },
		CipherSuiteList.getDefault().getNames());
    }

    @Test
    public void fipsAndStrictModesTakeOnlyAesSuites() {
	for (String mode : new String[] { "ssl.fipsMode", "ssl.strictMode" }) {
	    // Unlike the order mode, these flags are read on every isAvailable call, so setting them
	    // during the run works.
	    System.setProperty(mode, "true");
	    try {
		assertRefused(RC4);
		// An AES/GCM suite still passes the AES-only check, so the list keeps it.
		assertEquals(1, new CipherSuiteList(new String[] { ECDHE_GCM }).size());
	    } finally {
		System.clearProperty(mode);
	    }
	}
    }

    @Test
    public void hasEcdhKeyExchangeOnlyWithAnEcdhSuite() {
	assertTrue(new CipherSuiteList(new String[] { RC4, ECDHE_GCM }).hasEcdhKeyExchange());
	assertFalse(new CipherSuiteList(new String[] { RC4 }).hasEcdhKeyExchange());
    }

    @Test
    public void renegotiationScsvIsAddedOnceAndRemoved() {
	CipherSuiteList list = new CipherSuiteList(new String[] { RC4 });
	CipherSuiteList with = list.withRenegotiationScsv();
	assertTrue(with.contains(CipherSuite.RENEGOTIATION_SCSV));
	// Adding the SCSV a second time returns the same object and adds nothing.
	assertSame(with, with.withRenegotiationScsv());
	assertEquals(2, with.size());
	assertFalse(with.withoutRenegotiationScsv().contains(CipherSuite.RENEGOTIATION_SCSV));
	assertEquals(1, with.withoutRenegotiationScsv().size());
    }

    @Test
    public void orderModesKeepEverySuite() throws Exception {
	String[] names = { RC4, ECDHE_GCM };
	CipherSuiteList list = new CipherSuiteList(names);
	// In the default mode 0, reordering keeps the given order, with RC4 ahead of the stronger GCM
	// suite.
	list.reorderForPreference();
	assertEquals("[" + RC4 + ", " + ECDHE_GCM + "]", list.toString());

	// the order mode is read once, so mode 2 takes a fresh copy of the classes
	System.setProperty("ssl.suiteOrderMode", "2");
	try {
	    URL classes = CipherSuiteList.class.getProtectionDomain().getCodeSource().getLocation();
	    // With a null parent, the fresh loader reads ProtocolConfig again and sees mode 2; the
	    // type it loads is not the CipherSuiteList of this test, so it is reached by reflection
	    // with setAccessible.
	    Class<?> type = new URLClassLoader(new URL[] { classes }, null)
		    .loadClass(CipherSuiteList.class.getName());
	    Constructor<?> build = type.getDeclaredConstructor(String[].class);
	    build.setAccessible(true);
	    Object modeTwo = build.newInstance((Object) names);
	    Method reorder = type.getDeclaredMethod("reorderForPreference");
	    reorder.setAccessible(true);
	    reorder.invoke(modeTwo);
	    // The lists are compared as strings because they come from different class loaders; mode 2
	    // must give the same order as mode 0.
	    assertEquals(list.toString(), modeTwo.toString());
	} finally {
	    System.clearProperty("ssl.suiteOrderMode");
	}
    }

    @Test
    public void writtenListReadsBackTheSame() throws IOException {
	CipherSuiteList list = new CipherSuiteList(new String[] { ECDHE_GCM, RC4 })
		.withRenegotiationScsv();
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	list.writeTo(new SuiteWriter(out));
	byte[] encoded = out.toByteArray();
	// The length is 6 for three two-byte ids: 0xC02F, then RC4 as 0x0005, then the SCSV as 0x00FF,
	// which was appended last.
	assertArrayEquals(new byte[] { 0, 6, (byte) 0xC0, 0x2F, 0, 5, 0, (byte) 0xFF }, encoded);

	CipherSuiteList back = read(encoded);
	assertEquals(list.toString(), back.toString());
	assertTrue(back.contains(CipherSuite.RENEGOTIATION_SCSV));

	out.reset();
	SuiteDataOutput output = new SuiteWriter(out);
	list.writeTo(output);
	assertArrayEquals(encoded, out.toByteArray());
    }

    @Test
    public void badVectorsAreRefusedAndUnknownIdsCarried() throws IOException {
	try {
	    // A length of 3 cannot hold whole two-byte ids, and the test expects an SSLException for
	    // it.
	    read(new byte[] { 0, 3, 0, 5, 0 });
	    fail();
	} catch (SSLException expected) {
	}
	try {
	    // The length claims 4 bytes but only 2 follow, so readFully in readBytes throws
	    // EOFException.
	    read(new byte[] { 0, 4, 0, 5 });
	    fail();
	} catch (EOFException expected) {
	}
	// 0x1234 is not registered, so valueOf(byte, byte) yields a suite named "Unknown 0x1234" with
	// an unknown key exchange, which does not count as ECDH.
	CipherSuiteList unknown = read(new byte[] { 0, 4, 0x12, 0x34, 0, 5 });
	assertEquals("[Unknown 0x1234, " + RC4 + "]", unknown.toString());
	assertFalse(unknown.hasEcdhKeyExchange());
    }
}
