// Stand-in for the native library libphotoencryption (GalleryActivity, FullScreenViewActivity); stubs/native/photoencryption.c hands each call on to here.
package ca.galdanex.stubs.natives;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted photos. The callers pass a path without extension and the 16-character photo key:
 * prefix.jpg holds the plain photo, prefix.pdp the encrypted one. A .pdp file is a random 16-byte
 * IV followed by the photo in AES-128/CTR under the key's first 16 UTF-8 bytes, so it is 16 bytes
 * longer than the photo.
 */
public class PhotoEncryption {
	private static final int IV_LENGTH = 16;

	private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	/**
	 * Reads prefix.pdp and returns the plain photo.
	 */
	static byte[] decrypt(String prefix, String key) throws IOException, GeneralSecurityException {
		byte[] data = Files.readAllBytes(new File(prefix + ".pdp").toPath());
		if (data.length < IV_LENGTH)
			throw new IOException("not an encrypted photo: " + prefix);
		return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH))
				.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}

	/**
	 * Encrypts prefix.jpg into prefix.pdp; returns the path written, or null when it fails.
	 */
	public static String encryptToFile(String prefix, String key) {
		try {
			byte[] plain = Files.readAllBytes(new File(prefix + ".jpg").toPath());
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain);
			String path = prefix + ".pdp";
			try (FileOutputStream out = new FileOutputStream(path)) {
				out.write(iv);
				out.write(encrypted);
			}
			return path;
		} catch (IOException | GeneralSecurityException e) {
			return null;
		}
	}

	/**
	 * Decrypts prefix.pdp into prefix.jpg; returns the path written, or null when it fails.
	 */
	public static String decryptToFile(String prefix, String key) {
		try {
			byte[] plain = decrypt(prefix, key);
			String path = prefix + ".jpg";
			try (FileOutputStream out = new FileOutputStream(path)) {
				out.write(plain);
			}
			return path;
		} catch (IOException | GeneralSecurityException e) {
			return null;
		}
	}

	/**
	 * Decrypts prefix.pdp into the buffer from index 0, as far as it has room (the callers size it
	 * to the .pdp file, which is never shorter than the photo); the buffer's position is left as
	 * it was. Returns the number of bytes written, or -1 when it fails.
	 */
	public static int decryptToBuffer(String prefix, String key, ByteBuffer decrypted) {
		try {
			byte[] plain = decrypt(prefix, key);
			int length = Math.min(plain.length, decrypted.capacity());
			ByteBuffer target = decrypted.duplicate();
			target.clear();
			target.put(plain, 0, length);
			return length;
		} catch (IOException | GeneralSecurityException e) {
			return -1;
		}
	}
}
