/*
 * Lets CipherSuiteList.writeTo emit its encoded vector without knowing the stream behind it.
 */
package com.ibm.jsse2;

import java.io.IOException;

/*
 * Where an encoded list of cipher suites is written.
 */
interface SuiteDataOutput {
    void putBytes(byte[] b) throws IOException;
}
