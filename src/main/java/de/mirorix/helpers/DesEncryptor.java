/*
 * Encrypts strings and byte arrays with DES in ECB mode under one built-in key. A lazily created
 * singleton holds one encrypt cipher and one decrypt cipher, both set up once. Every public method
 * is synchronized, because Cipher objects keep state between calls. String results are Base64 so
 * they fit into text. The byte methods put a CRC32 in front of the data so that a wrong or
 * corrupted input gives null on decryption instead of garbage.
 */
package de.mirorix.helpers;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with one fixed key, so equal input always gives equal output: stored
 * credentials use an encrypted key name to find their encrypted value, deep links carry encrypted
 * titles, offline tiles are stored with a checksum.
 */
public class DesEncryptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * DESKeySpec uses the first 8 bytes of this array as the key.
     */
    private static final byte[] KEY = "de.mirorix".getBytes(UTF8);

    private static DesEncryptor instance;

    private final Cipher encryptCipher;
    private final Cipher decryptCipher;

    private DesEncryptor() throws GeneralSecurityException {
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY));
        encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    /**
     * If construction throws, instance stays null and the next call tries again.
     */
    public static synchronized DesEncryptor getInstance() throws GeneralSecurityException {
        if (instance == null) {
            instance = new DesEncryptor();
        }
        return instance;
    }

    /**
     * Gives URL-safe Base64 without line breaks, usable as preference key and link parameter.
     */
    public synchronized String encryptString(String text) throws GeneralSecurityException {
        // URL_SAFE uses '-' and '_' instead of '+' and '/'; decryptString must decode with the
        // same flags.
        return Base64.encodeToString(encryptCipher.doFinal(text.getBytes(UTF8)), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public synchronized String decryptString(String encrypted) throws GeneralSecurityException {
        // A wrong key or altered text usually fails the padding check and throws
        // BadPaddingException, which is a GeneralSecurityException.
        return new String(decryptCipher.doFinal(Base64.decode(encrypted, Base64.URL_SAFE | Base64.NO_WRAP)), UTF8);
    }

    /**
     * Encrypts a CRC32 of the data (4 bytes) followed by the data; null if encryption fails.
     */
    public synchronized byte[] encryptWithChecksum(byte[] data) {
        try {
            // The CRC32 value fits in 32 bits, so the int cast keeps all of its bits; ByteBuffer
            // writes it big-endian. For example, 10 data bytes become 14 plain bytes, which PKCS5
            // pads to 16 bytes of output.
            return encryptCipher.doFinal(ByteBuffer.allocate(4 + data.length).putInt((int) checksum(data)).put(data).array());
        } catch (GeneralSecurityException e) {
            AppLog.error(getClass(), "encryptWithChecksum: " + e.getMessage());
            return null;
        }
    }

    /**
     * Null if the data cannot be decrypted or its checksum does not match.
     */
    public synchronized byte[] decryptWithChecksum(byte[] encrypted) {
        try {
            ByteBuffer plain = ByteBuffer.wrap(decryptCipher.doFinal(encrypted));
            // Fewer than 4 bytes cannot hold the checksum, so such input is rejected before getInt
            // would throw.
            if (plain.remaining() < 4) {
                return null;
            }
            int sum = plain.getInt();
            byte[] data = new byte[plain.remaining()];
            plain.get(data);
            // The same int cast on both sides makes the comparison match the stored value exactly.
            return sum == (int) checksum(data) ? data : null;
        } catch (GeneralSecurityException e) {
            AppLog.error(getClass(), "decryptWithChecksum: " + e.getMessage());
            return null;
        }
    }

    private static long checksum(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }
}
