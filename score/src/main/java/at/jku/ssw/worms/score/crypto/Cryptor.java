package at.jku.ssw.worms.score.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the score parameter that the Worms game sends: the URL-safe Base64
 * form of "&lt;score&gt;:&lt;field&gt;:&lt;player&gt;" (UTF-8), encrypted with
 * AES/ECB/PKCS5Padding under {@link #KEY}.
 */
public class Cryptor {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * 16 ASCII bytes, so AES-128. They must match the key the game encrypts with byte for byte.
	 */
	private static final byte[] KEY = "WormsHighScores!".getBytes(StandardCharsets.US_ASCII);

	// avoid object-creation
	private Cryptor() {
	}

	/**
	 * @return the decrypted text, or "" if <code>encrypted</code> does not decrypt
	 */
	public static String decrypt(String encrypted) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// Expects the URL-safe alphabet; padding with '=' is accepted but not required.
			// Callers pass non-null input.
			byte[] plain = cipher.doFinal(Base64.getUrlDecoder().decode(encrypted));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Logger.getLogger(Cryptor.class.getName()).log(Level.WARNING, "cannot decrypt " + encrypted, e);
			return "";
		}
	}

}
