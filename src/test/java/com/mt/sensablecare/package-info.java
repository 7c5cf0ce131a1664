/**
 * Robolectric's Conscrypt stays out of the tests: the stand-in server, started before a test's own
 * setup, serves with the JDK's TLS, whose first handshake fails once Conscrypt is the first provider.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.mt.sensablecare;

import org.robolectric.annotation.ConscryptMode;
