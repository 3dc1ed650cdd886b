/*
 * Checks DesCrypto in both directions. A body survives encrypt and then decrypt, the output is
 * lowercase hex, and only the first eight characters of the key matter. Text encrypted under one
 * key must not decrypt to the same text under another key.
 */
package com.alsania.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesCryptoTest {
	private static final String KEY = "k3y-for-test";

	@Test
	public void requestBodyComesBackFromItsHexCipherText() throws Exception {
		String body = "{\"data\":{\"uid\":42,\"nickname\":\"小明\"}}";
		String sent = DesCrypto.encrypt(body, KEY);
		// The output contains hex digits only and differs from the plain body.
		assertTrue(sent.matches("[0-9a-f]+"));
		assertNotEquals(body, sent);
		assertEquals(body, DesCrypto.decrypt(sent, KEY));
	}

	@Test
	public void onlyTheFirstEightBytesOfTheKeyCount() throws Exception {
		// Encrypting with just the first eight characters of KEY still decrypts with the whole of
		// KEY.
		String sent = DesCrypto.encrypt("hello", "k3y-for-");
		assertEquals("hello", DesCrypto.decrypt(sent, KEY));
	}

	@Test
	public void anotherKeyDoesNotReadIt() throws Exception {
		String sent = DesCrypto.encrypt("{\"statuscode\":0}", KEY);
		// The test passes if decrypt throws or returns other text. AssertionError is not an
		// Exception, so a matching result still fails.
		try {
			assertNotEquals("{\"statuscode\":0}", DesCrypto.decrypt(sent, "other-key"));
		} catch (Exception expected) {
			return;
		}
	}
}
