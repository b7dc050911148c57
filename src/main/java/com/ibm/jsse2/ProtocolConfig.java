/*
 * Reads settings from system properties; the FIPS and strict flags are looked up on every call, so
 * they can be switched at run time.
 */
package com.ibm.jsse2;

/*
 * The protocol settings, read from system properties.
 */
final class ProtocolConfig {
    // read once, when the class loads
    static final int suiteOrderMode = Integer.getInteger("ssl.suiteOrderMode", 0);

    static boolean isFipsMode() {
	return Boolean.getBoolean("ssl.fipsMode");
    }

    static boolean isStrictMode() {
	return Boolean.getBoolean("ssl.strictMode");
    }
}
