package sv.cppgservlet;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based DES (PBEWithMD5AndDES) for the passphrase sent to the credential servlet. The
 * servlet holds the same key. The encrypted text is URL-safe Base64 without padding, so it can
 * go into a query string as it is. The empty string stays empty, so callers can still test it
 * for emptiness.
 */
public class DesEncrypter {

  private static final byte[] SALT = {
    (byte) 0x3E, (byte) 0x71, (byte) 0x0C, (byte) 0xD4,
    (byte) 0x9A, (byte) 0x25, (byte) 0x6B, (byte) 0xF0 };
  private static final int ITERATIONS = 19;
  private Cipher ecipher;

  public DesEncrypter(String passPhrase) {
    try {
      SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
          .generateSecret(new PBEKeySpec(passPhrase.toCharArray()));
      PBEParameterSpec param = new PBEParameterSpec(SALT, ITERATIONS);
      ecipher = Cipher.getInstance(key.getAlgorithm());
      ecipher.init(Cipher.ENCRYPT_MODE, key, param);
    } catch (Exception e) {
      System.err.println("DesEncrypter " + e);
    }
  }

  /** Returns the encrypted text, "" for "", null for null or on failure. */
  public String encrypt(String plain) {
    if (plain == null || plain.length() == 0) return plain;
    try {
      byte[] enc = ecipher.doFinal(plain.getBytes("UTF-8"));
      return Base64.getUrlEncoder().withoutPadding().encodeToString(enc);
    } catch (Exception e) {
      return null;
    }
  }
}
