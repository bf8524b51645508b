/*
 * Checks the DesEncryptor singleton. The same string always encrypts to the same text and decrypts
 * back, umlauts included. Byte blobs round-trip through the checksum form, and a changed blob is
 * refused.
 */
package de.mirorix.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesEncryptorTest {

	@Test
	public void stringsRoundTripAndEncryptAlikeEachTime() throws Exception {
		DesEncryptor des = DesEncryptor.getInstance();
		String key = des.encryptString("communityUserName");
		assertEquals(key, des.encryptString("communityUserName"));
		assertNotEquals("communityUserName", key);
		assertEquals("Hütte am Grat", des.decryptString(des.encryptString("Hütte am Grat")));
	}

	@Test
	public void tileBlobsRoundTripAndAChangedBlobFailsItsChecksum() throws Exception {
		DesEncryptor des = DesEncryptor.getInstance();
		byte[] tile = new byte[100];
		for (int i = 0; i < tile.length; i++) {
			// Bytes 0 to 99, so every position holds a distinct value.
			tile[i] = (byte) i;
		}
		byte[] stored = des.encryptWithChecksum(tile);
		assertArrayEquals(tile, des.decryptWithChecksum(stored));

		// Flips the lowest bit of byte 9; decryptWithChecksum then returns null rather than
		// throwing.
		stored[9] ^= 1;
		assertNull(des.decryptWithChecksum(stored));
	}
}
