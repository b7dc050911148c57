package com.ibm.jsse2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.net.ssl.SSLException;

/*
 * The protocol can carry lists of cipher suites, e.g. in ClientHello. The
 * value of a single cipher suite is managed by the CipherSuite class. This
 * class manages lists of cipher suites.
 */
final class CipherSuiteList {
    private ArrayList<CipherSuite> cipherSuites;

    // cached result of getNames
    private String[] names;
    private volatile Boolean hasEcdhCache;

    CipherSuiteList(ArrayList<CipherSuite> cipherSuites) {
	this.cipherSuites = cipherSuites;
    }

    /*
     * Initialize with a single CipherSuite.
     */
    CipherSuiteList(CipherSuite suite) {
	if (CipherSuite.isEnabled(suite)) {
	    cipherSuites = new ArrayList<CipherSuite>(1);
	    cipherSuites.add(suite);
	} else {
	    throw new IllegalArgumentException(
		    strings[9] + suite.toString() + strings[10]);
	}
    }

    /*
     * Builds the list from cipher suite names. Every named suite must be
     * available, otherwise an IllegalArgumentException is thrown.
     */
    CipherSuiteList(String[] cipherSuites) {
	if (cipherSuites == null) {
	    throw new IllegalArgumentException(strings[5]);
        }
	this.cipherSuites = new ArrayList<CipherSuite>(cipherSuites.length);

	boolean started = false;

	for (int i = 0; i < cipherSuites.length; i++) {
	    String name = cipherSuites[i];
	    CipherSuite suite = CipherSuite.valueOf(name);

	    if (!suite.isAvailable()) {
		if (!started) {
		    initialize();
		    started = true;
		}

		if (!suite.isAvailable()) {
		    String message = "";

		    if (ProtocolConfig.isFipsMode() || ProtocolConfig.isStrictMode()) {
			message = strings[6];
		    }

		    throw new IllegalArgumentException(strings[7] + name
			    + strings[8] + message);
		}
	    }

	    this.cipherSuites.add(suite);
	}
    }

    /*
     * Unmarshal constructor. Each cipher suite is encoded as a two byte
     * value.
     */
    CipherSuiteList(HandshakeInput handshakeInput) throws IOException {
	byte[] encoded = handshakeInput.readBytes();

	if ((encoded.length & 1) != 0) { // odd length
	    throw new SSLException(strings[4]);
        }

	this.cipherSuites = new ArrayList<CipherSuite>(encoded.length >> 1);

	for (int i = 0; i < encoded.length;) {
	    byte id0 = encoded[i++];
	    byte id1 = encoded[i++];
	    cipherSuites.add(CipherSuite.valueOf(id0, id1));
	}
    }

    boolean contains(CipherSuite suite) {
	return cipherSuites.contains(suite);
    }

    boolean hasEcdhKeyExchange() {
        if (hasEcdhCache == null) {
	    for (CipherSuite cipherSuite : cipherSuites) {
		switch (cipherSuite.keyExchange) {
		case K_ECDHE_RSA:
		case K_ECDHE_ECDSA:
		case K_ECDH_RSA:
		case K_ECDH_ECDSA:
		case K_ECDH_ANON:
		    hasEcdhCache = Boolean.TRUE;
		    return true;
		}
	    }
	    hasEcdhCache = Boolean.FALSE;
	    return false;
	}
        return hasEcdhCache;
    }

    Iterator<CipherSuite> iterator() {
	return cipherSuites.iterator();
    }

    Collection<CipherSuite> asCollection() {
	return cipherSuites;
    }

    int size() {
	return cipherSuites.size();
    }

    /* Returns a copy of the suite names, computed once. */
    synchronized String[] getNames() {
	if (names == null) {
	    names = new String[cipherSuites.size()];
	    int i = 0;

	    for (CipherSuite suite : cipherSuites) {
		names[i++] = suite.name;
	    }
	}

	return names.clone();
    }

    @Override
    public String toString() {
	return cipherSuites.toString();
    }

    /*
     * Encode and marshal this onto the output stream as of the SuiteWriter.
     */
    void writeTo(SuiteWriter writer) throws IOException {
	byte[] encoded = new byte[2 * cipherSuites.size()];
	int i = 0;

	for (CipherSuite cipherSuite : cipherSuites) {
	    encoded[i++] = (byte) (cipherSuite.id >> 8);
	    encoded[i++] = (byte) cipherSuite.id;
	}

	writer.putBytes(encoded);
    }

    /*
     * Encode and marshal this onto the output stream as of the SuiteDataOutput.
     */
    void writeTo(SuiteDataOutput sd) throws IOException {
	byte[] encoded = new byte[2 * cipherSuites.size()];
	int i = 0;
	for (CipherSuite cs : cipherSuites) {
	    encoded[i++] = (byte) (cs.id >> 8);
	    encoded[i++] = (byte) (cs.id);
	}
	sd.putBytes(encoded);
    }

    /*
     * Called once before reporting an unavailable cipher suite; does nothing.
     */
    static synchronized void initialize() {
    }

    private static CipherSuiteList defaultSuites;
    private static CipherSuiteList strongDefaultSuites;

    /*
     * Collect up the allowed and available cipher suites. A minimum strength
     * is passed as a filter.
     */
    private static CipherSuiteList filterSuites(int minimumStrength) {
	ArrayList<CipherSuite> list = new ArrayList<CipherSuite>();

        for (CipherSuite suite : CipherSuite.allSuites()) {
            if (suite.allowed
                    && suite.strength >= minimumStrength
                    && suite.isAvailable()
                    && CipherSuite.isEnabled(suite)) {
                list.add(suite);
            }
        }
	Collections.sort(list);
	return new CipherSuiteList(list);
    }

    /*
     * This is a filtered view of the suites in this release.
     */
    static synchronized CipherSuiteList getDefault() {
	if (defaultSuites == null) {
	    defaultSuites = filterSuites(/* minimumStrength */1);
	}

	return defaultSuites;
    }

    /*
     * This is a filtered view of the suites in this release with a higher
     * minimum strength.
     */
    static synchronized CipherSuiteList getStrongDefault() {
	if (strongDefaultSuites == null) {
	    strongDefaultSuites = filterSuites(/* minimumStrength */300);
	}

	return strongDefaultSuites;
    }

    CipherSuiteList withRenegotiationScsv() {
	if (!this.cipherSuites.contains(CipherSuite.RENEGOTIATION_SCSV)) {

	    ArrayList<CipherSuite> list = new ArrayList<CipherSuite>(this.cipherSuites);
	    list.add(CipherSuite.RENEGOTIATION_SCSV);

	    return new CipherSuiteList(list);
	}
	return this;
    }

    CipherSuiteList withoutRenegotiationScsv() {
	if (this.cipherSuites.contains(CipherSuite.RENEGOTIATION_SCSV)) {
	    ArrayList<CipherSuite> list = new ArrayList<CipherSuite>(this.cipherSuites);
	    list.remove(CipherSuite.RENEGOTIATION_SCSV);

	    return new CipherSuiteList(list);
	}
	return this;
    }

    // Moves the preferred suites selected by the configured order mode first.
    void reorderForPreference(){
        ArrayList<CipherSuite> list = new ArrayList<CipherSuite>(cipherSuites);
        ArrayList<CipherSuite> newList = new ArrayList<CipherSuite>();
        //get the locations of four special suites
        if (ProtocolConfig.suiteOrderMode != 0) {
            int rsaPosition = -1;
            int ecRsaPosition = -1;
            int ecEcdsaPosition = -1;
            int rsaCBCPosition = -1;
            int j = 0;
            for (int i = 0; i < list.size(); i++) {
                CipherSuite suite = list.get(i);
                if (suite.toString().equalsIgnoreCase(strings[2])) {
                    rsaPosition = i;
                } else if (suite.toString().equalsIgnoreCase(strings[3])) {
                    rsaCBCPosition = i;
                } else if (suite.toString().equalsIgnoreCase(strings[0])) {
                    ecEcdsaPosition = i;
                } else if (suite.toString().equalsIgnoreCase(strings[1])){
                    ecRsaPosition = i;
                }
            }
            //populate the new list according to the configured order mode
            if (ProtocolConfig.suiteOrderMode == 1) {
                if (ecEcdsaPosition != -1) {
                    newList.add(j++, list.get(ecEcdsaPosition));
                }
                if (rsaPosition != -1) {
                    newList.add(j++, list.get(rsaPosition));
                }
            } else if (ProtocolConfig.suiteOrderMode == 2 && rsaPosition != -1) {
                newList.add(j++, list.get(rsaPosition));
            }
            for (CipherSuite suite : newList) {
                list.remove(suite);
            }
            newList.addAll(list);
            cipherSuites = newList;
            names = null;
        }
    }

    // Reverses the XOR masking of the encoded string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
            case 0:
                key = 35;
                break;
            case 1:
                key = 22;
                break;
            case 2:
                key = 17;
                break;
            case 3:
                key = 48;
                break;
            default:
                key = 51;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode("") };
}
