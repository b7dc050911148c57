/*
 * Keeps a fixed registry of cipher suites, built by the static initializer, and looks suites up by
 * name or by two-byte wire id. A lookup by name returns the registered instance or throws. A
 * lookup by an unregistered id makes a fresh unknown suite that is never available. isAvailable
 * combines the allowed flag, the FIPS and strict mode properties and a JCE provider lookup, and
 * compareTo orders suites by falling strength.
 */
package com.ibm.jsse2;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.crypto.Cipher;

/*
 * A single cipher suite: its name, its two byte id, its key exchange and the
 * JCE transformation of its bulk cipher. The known suites are made once;
 * valueOf hands out those very objects.
 */
final class CipherSuite implements Comparable<CipherSuite> {
    enum KeyExchange {
	K_RSA, K_ECDHE_ECDSA, K_ECDHE_RSA, K_ECDH_ECDSA, K_ECDH_RSA, K_ECDH_ANON,
	K_SCSV, K_UNKNOWN
    }

    /**
     * This must stay above the static block and RENEGOTIATION_SCSV: static initializers run in
     * textual order, and add would otherwise find this list null.
     */
    private static final ArrayList<CipherSuite> knownSuites = new ArrayList<CipherSuite>();

    static {
	add("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", 0xC02B, KeyExchange.K_ECDHE_ECDSA, "AES/GCM/NoPadding", 400, true);
	add("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", 0xC02F, KeyExchange.K_ECDHE_RSA, "AES/GCM/NoPadding", 390, true);
	add("TLS_RSA_WITH_AES_128_GCM_SHA256", 0x009C, KeyExchange.K_RSA, "AES/GCM/NoPadding", 300, true);
	add("TLS_RSA_WITH_AES_128_CBC_SHA256", 0x003C, KeyExchange.K_RSA, "AES/CBC/NoPadding", 290, true);
	add("TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA", 0xC004, KeyExchange.K_ECDH_ECDSA, "AES/CBC/NoPadding", 250, true);
	add("TLS_ECDH_RSA_WITH_AES_128_CBC_SHA", 0xC00E, KeyExchange.K_ECDH_RSA, "AES/CBC/NoPadding", 240, true);
	add("TLS_RSA_WITH_CAMELLIA_128_CBC_SHA", 0x0041, KeyExchange.K_RSA, "Camellia/CBC/NoPadding", 230, true);
	add("SSL_RSA_WITH_3DES_EDE_CBC_SHA", 0x000A, KeyExchange.K_RSA, "DESede/CBC/NoPadding", 200, true);
	add("SSL_RSA_WITH_RC4_128_SHA", 0x0005, KeyExchange.K_RSA, "RC4", 100, true);
	add("TLS_ECDH_anon_WITH_AES_128_CBC_SHA", 0xC018, KeyExchange.K_ECDH_ANON, "AES/CBC/NoPadding", 0, true);
	add("SSL_RSA_EXPORT_WITH_RC4_40_MD5", 0x0003, KeyExchange.K_RSA, "RC4", 100, false);
    }

    /**
     * Registered after the static block, so it is always the last entry of knownSuites; its null
     * transformation lets isAvailable return true without a cipher lookup.
     */
    static final CipherSuite RENEGOTIATION_SCSV =
	    add("TLS_EMPTY_RENEGOTIATION_INFO_SCSV", 0x00FF, KeyExchange.K_SCSV, null, 0, true);

    final String name;
    final int id;
    final KeyExchange keyExchange;
    final boolean allowed;
    final int strength;
    private final String transformation;

    private CipherSuite(String name, int id, KeyExchange keyExchange,
	    String transformation, int strength, boolean allowed) {
	this.name = name;
	this.id = id;
	this.keyExchange = keyExchange;
	this.transformation = transformation;
	this.strength = strength;
	this.allowed = allowed;
    }

    private static CipherSuite add(String name, int id, KeyExchange keyExchange,
	    String transformation, int strength, boolean allowed) {
	CipherSuite suite = new CipherSuite(name, id, keyExchange, transformation, strength, allowed);
	knownSuites.add(suite);
	return suite;
    }

    /**
     * Returns the registry itself in registration order, so a change made through it also changes
     * what valueOf finds.
     */
    static ArrayList<CipherSuite> allSuites() {
	return knownSuites;
    }

    /**
     * Searches by exact name; a null or unlisted name falls through to the exception, whose
     * message carries that name.
     */
    static CipherSuite valueOf(String name) {
	for (CipherSuite suite : knownSuites) {
	    if (suite.name.equals(name)) {
		return suite;
	    }
	}
	throw new IllegalArgumentException("Unsupported cipher suite: " + name);
    }

    /*
     * A peer's suite that is not known is carried as an unknown, unavailable
     * suite rather than refused.
     */
    static CipherSuite valueOf(byte id0, byte id1) {
	// Masking with 0xFF stops sign extension: the bytes 0xC0 and 0x2F give 0xC02F and not a
	// negative value.
	int id = ((id0 & 0xFF) << 8) | (id1 & 0xFF);

	for (CipherSuite suite : knownSuites) {
	    if (suite.id == id) {
		return suite;
	    }
	}
	// Every call builds a new object that is not added to knownSuites; allowed is false, so
	// isAvailable rejects it.
	return new CipherSuite(String.format("Unknown 0x%04X", id), id,
		KeyExchange.K_UNKNOWN, null, 0, false);
    }

    /*
     * A suite is available when it is allowed and the installed providers
     * supply its cipher; in FIPS or strict mode only AES ciphers are.
     */
    boolean isAvailable() {
	if (!allowed) {
	    return false;
	}
	if (transformation == null) {
	    return true;
	}
	// Both flags are read from system properties on every call, so changing them takes effect at
	// once.
	if ((ProtocolConfig.isFipsMode() || ProtocolConfig.isStrictMode())
		&& !transformation.startsWith("AES/")) {
	    return false;
	}
	try {
	    // This only checks that some provider supplies the transformation; the cipher is discarded
	    // and the lookup repeats on each call.
	    Cipher.getInstance(transformation);
	    return true;
	} catch (GeneralSecurityException e) {
	    return false;
	}
    }

    /* False when the suite is named in ssl.disabledCipherSuites. */
    static boolean isEnabled(CipherSuite suite) {
	// The property is read on each call and every entry is trimmed, so "A, B" disables both A and
	// B.
	for (String name : System.getProperty("ssl.disabledCipherSuites", "").split(",")) {
	    if (name.trim().equals(suite.name)) {
		return false;
	    }
	}
	return true;
    }

    /* Puts the higher strength first. */
    public int compareTo(CipherSuite other) {
	// The arguments are swapped so that sorting runs downward: 400 against 390 gives a negative
	// result, and the two RC4 suites at 100 compare as 0.
	return Integer.compare(other.strength, strength);
    }

    @Override
    public String toString() {
	return name;
    }
}
