/*
 * Reads and writes an encrypted file container and encrypted text tokens, using AES/CBC without
 * cipher padding plus the class's own padding of a 1 byte then zeros up to a multiple of 32 bytes.
 * writeEncryptedFile writes a container: a plain 108-byte header (three 32-byte strings, an 8-byte
 * timestamp and a 4-byte encrypted-thumbnail length), then the encrypted thumbnail, the encrypted
 * MD5 and the encrypted body. parseHeaderFields, decryptFile and decryptFileBody read those same
 * offsets back. buildSignedToken writes a text token: two 32-character strings, then hex of the
 * timestamp, an encrypted MD5 and the encrypted text; parseNameFields and decodeVerifiedName read
 * it back. Each static container or token call builds its own Cipher from the key it is given,
 * while instances hold a key, IV and cipher for the simpler hex encrypt/decrypt pair behind
 * encryptText and decryptText.
 */
package ca.galdanex.camera;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.java_websocket.util.Base64;

import ca.galdanex.sync.SyncUtils;

public class FileHelper {

	/**
	 * Key, IV and cipher for the instance encrypt/decrypt pair; they are set once in the
	 * constructor and reused, with cipher.init called again on each encryptBytes or decryptBytes
	 * call.
	 */
	private SecretKeySpec key;
	private IvParameterSpec iv;
	private Cipher cipher;

	public static int ROUNDS = 4;
	public static int LEVEL = 3;

	/**
	 * Number of fields parseHeaderFields gives for a file, and parseNameFields for a text.
	 */
	public static final int fileInfoSize = 4;
	public static final int noteInfoSize = 3;

	/**
	 * The key string's bytes become the AES key, so they must number 16, 24 or 32; encryptText and
	 * decryptText pass 16 characters. The IV string must encode to 16 bytes for cipher.init to
	 * accept it. Lookup failures are swallowed and leave cipher null, so later encryptBytes or
	 * decryptBytes calls throw.
	 */
	public FileHelper(String key, String iv) {
		this.iv = new IvParameterSpec(iv.getBytes());
		this.key = new SecretKeySpec(key.getBytes(), "AES");
		try {
			this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		}
	}

	/**
	 * Copies the stream to output.extension and at the same time into numbered files
	 * output_part1.extension, output_part2.extension and so on. It returns how many part files
	 * were opened, or -1 on an I/O failure. A part is closed only after its running size passes
	 * maxSize, so a part can exceed that size by up to one 1024-byte read: with maxSize 2048 and
	 * full reads, part 1 closes at 3072 bytes.
	 */
	public static int splitIntoParts(InputStream is, String output,
			String extension, long maxSize) {
		int result = 1;
		byte[] buffer = new byte[1024];
		File out = new File(output + "." + extension);
		File fout = new File(output + "_part" + 1 + "." + extension);
		try {
			FileOutputStream fos = new FileOutputStream(out);
			FileOutputStream fos2 = new FileOutputStream(fout);
			int totalsize = 0;
			for (int len; (len = is.read(buffer, 0, buffer.length)) != -1;) {
				fos.write(buffer, 0, len);
				fos2.write(buffer, 0, len);
				totalsize += len;
				// If the stream ends right after this rollover, the newly opened part stays empty
				// but is still counted in result.
				if (totalsize > maxSize) {
					fos2.close();
					result++;
					fout = new File(output + "_part" + result + "."
							+ extension);
					fos2 = new FileOutputStream(fout);
					totalsize = 0;
				}

			}
			fos.close();
			fos2.close();

			return result;
		} catch (FileNotFoundException e) {
			result = -1;

		} catch (IOException e) {
			result = -1;

		}
		return result;
	}

	/**
	 * Builds a token signed with the store key for a fresh unique number. It returns an empty
	 * string when the store yields no key, and returns "Error" from buildSignedToken when the id
	 * or the MD5 string is not 32 characters.
	 */
	public static String buildPathToken( Context context, String id, String senderHashedRealUID, String senderAnonUID) {
		String pathToken = new String();
		long msgUniqueNumber = AppState.generateUniqueId();
		byte[] key = QSystem.decryptKeyFromStore(context, id, senderHashedRealUID, msgUniqueNumber);
		if (key != null) {
			String vfname = SyncUtils.md5(senderHashedRealUID);
			pathToken = FileHelper.buildSignedToken(key, msgUniqueNumber, id, vfname, senderAnonUID);
		}
		return pathToken;
	}

	/**
	 * Example: a hashPrefix result of 10 characters is cut to its first 8; shorter results are
	 * returned whole.
	 */
	public static String truncatedHash(String content, int level) {
		String result = FileHelper.hashPrefix(content, level);
		if (result.length() > 8) {
			result = result.substring(0, 8);
		}

		return result;
	}

	/**
	 * Both cipher inputs come from one string: the first 16 characters of its MD5 string are the
	 * key, and the same 16 characters reversed are the IV. decryptText repeats this derivation, so
	 * the same encKey is needed to read the result back. The output is hex, or an empty string on
	 * failure.
	 */
	public static String encryptText(String encKey, String content) {
		String md5Hex = SyncUtils.md5(encKey).substring(0, 16);
		String iv = (new StringBuilder(md5Hex)).reverse().toString();
		FileHelper helper = new FileHelper(md5Hex, iv);
		return helper.encrypt(content);
	}

	/**
	 * These are lowercase digits, so toHex output is lowercase; hexToBytes parses either case.
	 */
	static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Each byte becomes two characters, high nibble first: byte 0xAF (-81) gives 'a' then 'f', so
	 * the output is twice data.length characters long.
	 */
	public static String toHex(byte[] data) {
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			chars[i * 2] = HEX_DIGITS[(data[i] & 0xF0) >>> 4];
			chars[i * 2 + 1] = HEX_DIGITS[data[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * Returns id + vfname + hex of [timestamp;8][encrypted padded MD5 of pKeyHash;32][encrypted
	 * padded pKeyHash]. parseNameFields and decodeVerifiedName read this layout back after the
	 * first 64 characters. A failed length check or any cipher exception yields the string
	 * "Error".
	 */
	public static String buildSignedToken(byte[] key, long timestamp,
			String id, String vfname, String pKeyHash) {
		if (key.length != 32 || id.length() != 32 || vfname.length() != 32) {
			return "Error";
		}
		String hexStr = "Error";
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			// the IV is key bytes 16 down to 1
			byte[] xK = new byte[16];
			for (int i = 0; i < xK.length; i++) {
				xK[i] = key[16 - i];
			}
			IvParameterSpec iv = new IvParameterSpec(xK);
			// A 32-byte key selects AES-256.
			SecretKeySpec sKey = new SecretKeySpec(key, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, sKey, iv);

			// The same bytes serve both halves: their MD5 is encrypted first as the check value,
			// then the bytes themselves are encrypted.
			byte[] strByteLeft = pKeyHash.getBytes();
			byte[] intByteRight = strByteLeft;

			// MD5's 16 bytes pad to exactly 32 (16 data bytes, one 1 byte, 15 zeros), which fills
			// the fixed 32-byte hash slot readers expect. 32 is also a multiple of the 16-byte AES
			// block that NoPadding requires.
			byte[] hashvfName = padToBlock(FileHelper.md5(strByteLeft), 32);
			hashvfName = cipher.doFinal(hashvfName);

			intByteRight = padToBlock(intByteRight, 32);
			intByteRight = cipher.doFinal(intByteRight);

			// For a 32-byte pKeyHash, padding grows it to 64, so result is 8 + 32 + 64 = 104 bytes
			// or 208 hex characters, and the whole token is 272 characters.
			byte[] result = new byte[hashvfName.length + 8 + intByteRight.length];
			// Bytes 0 to 7 hold the timestamp little-endian, as bytesToLong reads it.
			System.arraycopy(FileHelper.longToBytes(timestamp), 0, result, 0, 8);
			System.arraycopy(hashvfName, 0, result, 8, hashvfName.length);
			System.arraycopy(intByteRight, 0, result, 8 + hashvfName.length,
					intByteRight.length);
			hexStr = FileHelper.toHex(result);

			hexStr = id + vfname + hexStr;

			return hexStr;

		} catch (Exception e) {
			return hexStr;
		}
	}

	/**
	 * Encrypts fData into a container named filename plus ".bdq", under a store key tied to a
	 * fresh unique id. Nothing is written if the store returns no key or writeEncryptedFile
	 * rejects its inputs.
	 */
	public static void storeEncryptedFile(Context context, String id,
			String senderUID, byte[] fData, String keyRandomSeed, String filename) {
		long timestamp = AppState.generateUniqueId();
		// from key store
		byte[] key = QSystem.decryptKeyFromStore(context, id, senderUID,
				timestamp);

		byte[] fixedThumbnail = AndroidCameraActivity
				.createFixedThumbnail(fData);
		// A missing thumbnail is replaced by one zero byte, which padToBlock turns into a 32-byte
		// block, so the thumbnail slot is never empty.
		if (fixedThumbnail == null) {
			fixedThumbnail = new byte[1];
		}
		if (key != null) {
			// These MD5 strings fill the 32-byte header fields and must be 32 characters to pass
			// writeEncryptedFile's checks.
			String senderUIDMD5 = SyncUtils.md5(senderUID);
			String readkeyMD5 = SyncUtils.md5(keyRandomSeed);

			filename = filename + "." + "bdq";

			writeEncryptedFile(key, timestamp, id, senderUIDMD5, readkeyMD5,
					fixedThumbnail, fData, filename);
		}
	}

	/**
	 * Checks that key, id and both MD5 strings have length 32 and that fData is present. It
	 * returns silently on any failure, write errors included, so callers cannot tell whether the
	 * file was written.
	 */
	public static void writeEncryptedFile(byte[] key, long timestamp,
			String id, String senderMD5UID, String readkeyMD5,
			byte[] fixedPhoto, byte[] fData, String filename) {
		if (key.length != 32 || id.length() != 32
				|| senderMD5UID.length() != 32 || readkeyMD5.length() != 32
				|| fData == null) {
			return;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			// the IV is key bytes 16 down to 1
			byte[] xK = new byte[16];
			for (int i = 0; i < xK.length; i++) {
				xK[i] = key[16 - i];
			}
			IvParameterSpec iv = new IvParameterSpec(xK);
			SecretKeySpec sKey = new SecretKeySpec(key, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, sKey, iv);

			// The hash covers the plain data before padding, matching decryptFile, which hashes
			// after trimPadding.
			byte[] fileMD5 = FileHelper.md5(fData);

			// Encrypt fixedPhoto
			fixedPhoto = padToBlock(fixedPhoto, 32);
			// Each doFinal resets the cipher to the same key and IV, so thumbnail, hash and body
			// are three independent CBC streams; decryptFile relies on this when it decrypts the
			// hash and the body separately.
			fixedPhoto = cipher.doFinal(fixedPhoto);
			// The stored size is the encrypted length, so readers can skip the thumbnail directly:
			// a 1-byte thumbnail stores 32.
			byte[] sizeofPhotoInBytes = intToBytes(fixedPhoto.length);

			// Encrypt hash
			fileMD5 = padToBlock(fileMD5, 32);
			fileMD5 = cipher.doFinal(fileMD5);

			// Encrypt fData
			fData = padToBlock(fData, 32);
			fData = cipher.doFinal(fData);

			// Layout: [id;32][senderMD5UID;32][readkeyMD5;32][timestamp;8]
			// [enc_thumbnail_size;4][enc_thumbnail][enc_file_md5;32][enc_file]
			byte[] result = new byte[32 + 32 + 32 + 8 + 4 + fixedPhoto.length
					+ 32 + fData.length];
			byte[] md5Bytes = id.getBytes();
			byte[] senderMD5UIDBytes = senderMD5UID.getBytes();
			byte[] readkeyMD5Bytes = readkeyMD5.getBytes();
			System.arraycopy(md5Bytes, 0, result, 0, 32);
			System.arraycopy(senderMD5UIDBytes, 0, result, 32, 32);
			System.arraycopy(readkeyMD5Bytes, 0, result, 64, 32);
			System.arraycopy(FileHelper.longToBytes(timestamp), 0, result,
					96, 8);
			// Offset 104 is 32+32+32+8; the thumbnail then starts at 108, the fixed header length
			// every reader in this class uses.
			System.arraycopy(sizeofPhotoInBytes, 0, result, 104, 4);
			System.arraycopy(fixedPhoto, 0, result, 108, fixedPhoto.length);
			System.arraycopy(fileMD5, 0, result, 108 + fixedPhoto.length, 32);
			System.arraycopy(fData, 0, result, 108 + fixedPhoto.length + 32,
					fData.length);

			// An IOException from writeBytesToFile lands in the catch below and is dropped.
			writeBytesToFile(result, filename);

			return;

		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Writes a container like storeEncryptedFile does, but with a new random key from AppState,
	 * the app's secret hash as id, the current user's name as sender and the MD5 of clearFileName
	 * in the read-key slot. filename is used as given, with no suffix added.
	 */
	public static void saveEncryptedCopy(byte[] fData, String clearFileName,
			String filename) {
		long timestamp = AppState.generateUniqueId();
		byte[] key = AppState.getInstance().newRandomBytes();
		byte[] fixedThumbnail = AndroidCameraActivity
				.createFixedThumbnail(fData);

		String id = SyncUtils.getSecretHash();
		String senderUID = AppState.getInstance().getUserName();
		if (key != null) {
			String senderUIDMD5 = SyncUtils.md5(senderUID);
			String readkeyMD5 = SyncUtils.md5(clearFileName);

			writeEncryptedFile(key, timestamp, id, senderUIDMD5, readkeyMD5,
					fixedThumbnail, fData, filename);
		}

		return;
	}

	/**
	 * Little-endian: 258 (0x0102) gives {2, 1, 0, 0}, and bytesToInt reverses it.
	 */
	public static byte[] intToBytes(final int i) {
		byte[] result = new byte[4];
		result[0] = (byte) (i);
		result[1] = (byte) (i >> 8);
		result[2] = (byte) (i >> 16);
		result[3] = (byte) (i >> 24);
		return result;
	}

	/**
	 * Little-endian, in the same order as intToBytes; bytesToLong is the inverse.
	 */
	public static byte[] longToBytes(long x) {
		byte[] buffer = new byte[8];
		buffer[0] = (byte) (x);
		buffer[1] = (byte) (x >> 8);
		buffer[2] = (byte) (x >> 16);
		buffer[3] = (byte) (x >> 24);
		buffer[4] = (byte) (x >> 32);
		buffer[5] = (byte) (x >> 40);
		buffer[6] = (byte) (x >> 48);
		buffer[7] = (byte) (x >> 56);
		return buffer;
	}

	/**
	 * Reads the header fields, looks up the secondary key for id, sender and timestamp (fields 0,
	 * 1 and 3), then decrypts. It returns null if the header cannot be parsed, no key is found or
	 * decryptFile fails. A hash mismatch does not give null but the bytes of decryptFile's
	 * message.
	 */
	public static byte[] loadDecryptedFile(Context context, String imagefile) {
		ArrayList fields = parseHeaderFields(imagefile);
		if (fields != null) {
			String id = (String) fields.get(0);
			String senderUID = (String) fields.get(1);
			// parseHeaderFields formats this field from bytesToLong, so it parses back as a long.
			long timestamp = Long.valueOf((String) fields.get(3));
			byte[] key = QSystem.decryptSecondaryKeyFromStore(context, id,
					senderUID, timestamp);
			if (key != null) {
				return FileHelper.decryptFile(key, imagefile);
			}

		}
		return null;
	}

	/**
	 * Reads in 1 MiB chunks and throws ContactMessageException once the total reaches 20 MiB
	 * (20,971,520 bytes), so a stream of exactly that size is rejected too. An IOException gives
	 * null instead.
	 */
	public static byte[] readAllBytes(InputStream is) throws ContactMessageException {
		byte[] data = null;
		byte[] temp = new byte[1024 * 1024];
		int data_length = 0;
		int totalSize = 20 * 1024 * 1024;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (int len; (len = is.read(temp, 0, 1024 * 1024)) != -1;) {
				baos.write(temp, 0, len);
				data_length = data_length + len;
				if (data_length >= totalSize) {
					throw new ContactMessageException();
				}
			}
			data = baos.toByteArray();
			return data;
		} catch (FileNotFoundException e) {
			data = null;
		} catch (IOException e) {
			data = null;
		}
		return data;
	}

	/**
	 * Returns the 16-byte MD5 digest, or null if MessageDigest cannot supply MD5.
	 */
	public static byte[] md5(byte[] in) {
		byte[] result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(in);
			result = md.digest();
		} catch (Exception ex) {
		}
		return result;
	}

	// pads with a 1 followed by zeros up to a multiple of blockSize
	private static byte[] padToBlock(byte[] input, int blockSize) {
		byte[] result = null;
		byte[] padding = null;
		// input.length % blockSize runs from 0 to blockSize-1, so blankSpace runs from 1 to
		// blockSize and at least the marker byte is always appended. Example with blockSize 32: 40
		// bytes get 24 more (0x01 then 23 zeros) for 64 in total, and 64 bytes get a full extra
		// block for 96.
		int blankSpace = blockSize - (input.length % blockSize);
		if (blankSpace == 0) {
			padding = new byte[blockSize];
			padding[0] = 1;
			for (int i = 1; i < blockSize; i++) {
				padding[i] = 0;
			}
			result = new byte[input.length + blockSize];
			System.arraycopy(input, 0, result, 0, input.length);
			System.arraycopy(padding, 0, result, input.length, blockSize);

		} else {
			padding = new byte[blankSpace];
			padding[0] = 1;
			for (int i = 1; i < blankSpace; i++) {
				padding[i] = 0;
			}
			result = new byte[input.length + blankSpace];
			System.arraycopy(input, 0, result, 0, input.length);
			System.arraycopy(padding, 0, result, input.length, blankSpace);
		}
		return result;
	}

	// strips the trailing zeros and the 1 marker added by padToBlock
	private static byte[] trimPadding(byte[] result) {
		byte[] newData = null;
		int blankSpace = 0;
		// Counts trailing zero bytes, then drops them plus one more byte, the 1 marker: {7, 1, 0,
		// 0} gives blankSpace 2 and returns {7}. Data that itself ends in zeros keeps them,
		// because the nonzero marker stops the scan first.
		for (int i = result.length - 1; i >= 0; i--) {
			if (result[i] == 0) {
				blankSpace++;
			} else {
				break;
			}
		}

		newData = new byte[result.length - (blankSpace + 1)];
		System.arraycopy(result, 0, newData, 0, result.length
				- (blankSpace + 1));
		return newData;
	}

	/**
	 * Reads the whole file but uses only its first 104 bytes, returning fileInfoSize strings: id,
	 * sender MD5, read-key MD5 and the timestamp as decimal text. A missing file gives null, and a
	 * file shorter than 104 bytes makes arraycopy throw, which also gives null.
	 */
	public static ArrayList parseHeaderFields(String imagefile) {
		ArrayList fields = null;
		byte[] encData = readFileBytes(imagefile);
		if (encData != null) {
			fields = new ArrayList();
			try {
				// Header structure: [vfname;b32]+[uid;b32]+[readkey;b32]+[timestamp;b8]
				// +[enc_thumbnail_size;b4]
				// +[enc_thumbnail]+[enc_file_md5;b32]+[enc_file]

				byte[] vfnameBytes = new byte[32];
				System.arraycopy(encData, 0, vfnameBytes, 0, 32);
				String vfname = new String(vfnameBytes, "UTF-8");
				byte[] senderUIDBytes = new byte[32];
				System.arraycopy(encData, 32, senderUIDBytes, 0, 32);
				String senderUID = new String(senderUIDBytes, "UTF-8");
				byte[] readkeyMD5Bytes = new byte[32];
				System.arraycopy(encData, 64, readkeyMD5Bytes, 0, 32);
				String readkeyMD5 = new String(readkeyMD5Bytes, "UTF-8");
				// fourth parameter is timestamp
				byte[] timestampBytes = new byte[8];
				System.arraycopy(encData, 96, timestampBytes, 0, 8);
				String timestamp = String
						.valueOf(FileHelper.bytesToLong(timestampBytes));
				fields.add(vfname);
				fields.add(senderUID);
				fields.add(readkeyMD5);
				fields.add(timestamp);
			} catch (Exception ex) {
				fields = null;
			}
		}
		return fields;
	}

	/**
	 * Splits a buildSignedToken token into its first two 32-character strings plus the decimal
	 * timestamp read from the first 8 hex-decoded bytes after character 64. substring(64) runs
	 * before the try, so a name shorter than 64 characters throws instead of returning null. A
	 * name of exactly 64 gives null bytes from hexToBytes and so a null result.
	 */
	public static ArrayList parseNameFields(String filename) {
		ArrayList fields = null;
		byte[] encData = FileHelper.hexToBytes(filename.substring(64));
		fields = new ArrayList();
		try {
			String vfname = filename.substring(0, 32);
			String senderUID = filename.substring(32, 64);

			byte[] timestampBytes = new byte[8];
			System.arraycopy(encData, 0, timestampBytes, 0, 8);
			String timestamp = String
					.valueOf(FileHelper.bytesToLong(timestampBytes));
			fields.add(vfname);
			fields.add(senderUID);
			fields.add(timestamp);
		} catch (Exception ex) {
			fields = null;
		}
		return fields;
	}

	/**
	 * Drops the first 144 characters, hex-decodes the rest and Base64-encodes it. If that Base64
	 * string has at least level characters, the result is the first level characters of the hex
	 * remainder; otherwise it is the Base64 string itself. With level 3 and remainder "a1b2c3",
	 * the 3 bytes give 4 Base64 characters, so the result is "a1b".
	 */
	public static String hashPrefix(String vfStr, int level) {
		String hex = vfStr.substring(16 * 9);
		byte[] result = FileHelper.hexToBytes(hex);
		String base64Str = Base64.encodeBytes(result);
		if (base64Str.length() >= level) {
			hex = hex.substring(0, level);
		} else {
			hex = base64Str;
		}
		return hex;

	}

	/**
	 * Needs a 32-byte key and an existing file of at least 160 bytes, else it returns null. It
	 * reads the encrypted thumbnail length at offset 104, decrypts the 32-byte hash slot after the
	 * thumbnail and then the body, strips the padding and compares the hash with the MD5 of the
	 * result. On a mismatch it returns the bytes of "Hash Not matched!" rather than null, so
	 * callers must tell that apart from real data; any exception gives null.
	 */
	public static byte[] decryptFile(byte[] key, String fileName) {
		byte[] newData = null;
		File file = null;
		if (key.length != 32
				|| (file = new File(fileName)).exists() == false
				|| file.length() < 10 * 16) {
			return newData;
		}

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

			// the IV is key bytes 16 down to 1
			byte[] xK = new byte[16];
			for (int i = 0; i < xK.length; i++) {
				xK[i] = key[16 - i];
			}
			IvParameterSpec iv = new IvParameterSpec(xK);

			SecretKeySpec sKey = new SecretKeySpec(key, "AES");

			cipher.init(Cipher.DECRYPT_MODE, sKey, iv);
			byte[] bFile = readFileBytes(fileName);
			if (bFile != null) {
				// Header structure: [vfname;b32]+[uid;b32]+[readkey;b32]+[timestamp;b8]
				// +[enc_thumbnail_size;b4]
				// +[enc_thumbnail]+[enc_file_md5;b32]+[enc_file]

				byte[] fileSizeBytes = new byte[4];
				System.arraycopy(bFile, 8 + 32 + 32 + 32, fileSizeBytes, 0, 4);
				// This is the encrypted thumbnail length from the header; adding the 108-byte
				// header gives the hash offset. Example: a 32-byte thumbnail puts the hash at 140
				// and the body at 172.
				int fileHashStartingIndex = FileHelper.bytesToInt(fileSizeBytes);

				// read the encrypted file hash
				byte[] myref = new byte[32];
				System.arraycopy(bFile, fileHashStartingIndex + 108, myref, 0,
						myref.length);
				myref = cipher.doFinal(myref);

				byte[] enc_file = new byte[bFile.length
						- (fileHashStartingIndex + 108 + myref.length)];
				System.arraycopy(bFile, fileHashStartingIndex + 108 + myref.length,
						enc_file, 0, enc_file.length);

				newData = FileHelper.trimPadding(cipher.doFinal(enc_file));

				byte[] newDataHash = FileHelper.md5(newData);
				// check hashes!
				boolean hashNotMatched = false;
				// Only the 16 MD5 bytes are compared; the other 16 bytes of the decrypted slot are
				// padding.
				for (int i = 0; i < newDataHash.length; i++) {
					if (newDataHash[i] != myref[i]) {
						hashNotMatched = true;
						break;
					}
				}
				if (hashNotMatched) {
					newData = "Hash Not matched!".getBytes();
				}
			}

		} catch (Exception e) {
			return null;
		}
		return newData;
	}

	/**
	 * Runs the same checks and header read as decryptFile, but decrypts only the thumbnail slot,
	 * from byte 108 up to 108 plus its stored length. It strips the padding and returns the result
	 * without a hash check; bad input, or an exception before the result is set, gives null.
	 */
	public static byte[] decryptFileBody(byte[] key, String fileName) {
		byte[] newData = null;
		File file = null;
		if (key.length != 32
				|| (file = new File(fileName)).exists() == false
				|| file.length() < 10 * 16) {
			return newData;
		}

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

			// the IV is key bytes 16 down to 1
			byte[] xK = new byte[16];
			for (int i = 0; i < xK.length; i++) {
				xK[i] = key[16 - i];
			}
			IvParameterSpec iv = new IvParameterSpec(xK);

			SecretKeySpec sKey = new SecretKeySpec(key, "AES");

			cipher.init(Cipher.DECRYPT_MODE, sKey, iv);

			byte[] bFile = readFileBytes(fileName);
			if (bFile != null) {
				byte[] fileSizeBytes = new byte[4];
				System.arraycopy(bFile, 8 + 32 + 32 + 32, fileSizeBytes, 0, 4);
				int fileHashStartingIndex = FileHelper.bytesToInt(fileSizeBytes);

				// read encrypted thumbnail
				byte[] enc_file = new byte[fileHashStartingIndex];
				System.arraycopy(bFile, 108, enc_file, 0, enc_file.length);

				newData = FileHelper.trimPadding(cipher.doFinal(enc_file));
			}

		} catch (Exception e) {
			return newData;
		}
		return newData;
	}

	/**
	 * Little-endian, with each byte masked by 0xFF so negative bytes do not sign-extend: {2, 1, 0,
	 * 0} gives 258.
	 */
	public static int bytesToInt(byte[] byteData) {
		return ((byteData[0] & 0xFF) | ((byteData[1] & 0xFF) << 8)
				| ((byteData[2] & 0xFF) << 16) | ((byteData[3] & 0xFF) << 24));
	}

	/**
	 * Masking with 0xFFL makes shifts of 32 and more happen in long arithmetic; the byte order
	 * matches longToBytes.
	 */
	public static long bytesToLong(byte[] buffer) {
		long values = 0;
		values |= buffer[0] & 0xFFL;
		values |= (buffer[1] & 0xFFL) << 8;
		values |= (buffer[2] & 0xFFL) << 16;
		values |= (buffer[3] & 0xFFL) << 24;
		values |= (buffer[4] & 0xFFL) << 32;
		values |= (buffer[5] & 0xFFL) << 40;
		values |= (buffer[6] & 0xFFL) << 48;
		values |= (buffer[7] & 0xFFL) << 56;
		return values;
	}

	/**
	 * Returns null for a null or empty key or text. Otherwise it decrypts with the key and IV
	 * derived as in encryptText, giving an empty string if decryption fails.
	 */
	public static String decryptText(String key, String text) {
		String result = null;
		if (key != null && text != null && !key.isEmpty() && !text.isEmpty()) {

			String md5Hex = SyncUtils.md5(key).substring(0, 16);
			String iv = (new StringBuilder(md5Hex)).reverse().toString();
			FileHelper helper = new FileHelper(md5Hex, iv);
			result = helper.decrypt(text);
		}
		return result;
	}

	/**
	 * An encrypted text shown as it is stored.
	 */
	public static String getExpandedText(String text, int length) {
		return text;
	}

	/**
	 * An encrypted text cut to the length of its plain text.
	 */
	public static String getCollapsedText(String text, int length) {
		// Example: ("abcdefg", 5) gives "abcde"; texts no longer than length come back unchanged.
		return text.length() > length ? text.substring(0, length) : text;
	}

	/**
	 * Reverses buildSignedToken: it skips the two 32-character strings, hex-decodes the rest,
	 * decrypts the 32-byte hash slot at byte 8 and the text after it, then compares the MD5 of the
	 * unpadded text with the first 16 decrypted hash bytes. A key that is not 32 bytes or an empty
	 * name gives null; a match gives the UTF-8 text. A mismatch gives a message naming the two
	 * leading strings, and "Error" comes back if anything throws, for example on a name shorter
	 * than 64 characters.
	 */
	public static String decodeVerifiedName(byte[] key, String vfname) {
		String newData = null;

		if (key.length != 32 || vfname.length() <= 0) {
			return newData;
		}
		newData = "Error";

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

			// the IV is key bytes 16 down to 1
			byte[] xK = new byte[16];
			for (int i = 0; i < xK.length; i++) {
				xK[i] = key[16 - i];
			}
			IvParameterSpec iv = new IvParameterSpec(xK);

			SecretKeySpec sKey = new SecretKeySpec(key, "AES");

			cipher.init(Cipher.DECRYPT_MODE, sKey, iv);
			byte[] bFile = FileHelper.hexToBytes(vfname.substring(64));
			if (bFile != null) {
				// Structure: [timestamp;8]+[enc_text_md5;32]+[enc_text]

				byte[] bytesLeftBytes = new byte[32];
				System.arraycopy(bFile, 8, bytesLeftBytes, 0, 32);
				byte[] bytesLeft = cipher.doFinal(bytesLeftBytes);

				byte[] dD = new byte[bFile.length - (8 + 32)];
				System.arraycopy(bFile, 8 + 32, dD, 0, dD.length);

				dD = cipher.doFinal(dD);
				dD = FileHelper.trimPadding(dD);
				byte[] newDataHash = FileHelper.md5(dD);
				// check hashes!

				boolean hashNotMatched = false;
				for (int i = 0; i < newDataHash.length; i++) {
					if (newDataHash[i] != bytesLeft[i]) {
						hashNotMatched = true;
						break;
					}
				}
				if (hashNotMatched) {
					newData = "Hash Not matched! vfName:"
							+ vfname.substring(0, 32) + " ownerHash:"
							+ vfname.substring(32, 32 + 32);
				} else {
					newData = new String(dD, "UTF-8");
				}
			}

		} catch (Exception e) {
			return newData;
		}
		return newData;
	}

	/**
	 * createNewFile only makes sure the file exists; FileOutputStream then replaces any existing
	 * content. An IOException propagates to the caller.
	 */
	public static void writeBytesToFile(byte[] inputBytes, String filename)
			throws IOException {
		File file = new File(filename);
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(filename);
		out.write(inputBytes);
		out.flush();
		out.close();
	}

	/**
	 * Parses two characters per byte: "0aff" gives {10, -1}, since 255 casts to -1. Null or fewer
	 * than two characters gives null, an odd trailing character is dropped, and a non-hex pair
	 * throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String input) {
		byte[] output = null;
		if (input != null && input.length() >= 2) {
			int outputLength = input.length() / 2;
			output = new byte[outputLength];
			for (int i = 0; i < outputLength; i++) {
				output[i] = (byte) (Integer.parseInt(input.substring(i * 2, i
						* 2 + 2), 16));
			}
		}
		return output;
	}

	/**
	 * Decrypts a container with the key from AppState.getRandomBytes, so decryptFile's checks and
	 * results apply unchanged.
	 */
	public static byte[] decryptWithSessionKey(String fileName) {
		return decryptFile(AppState.getInstance().getRandomBytes(), fileName);
	}

	/**
	 * Returns the whole file as a byte array sized from file.length() cast to int, or null if the
	 * file is missing or opening or reading it fails.
	 */
	public static byte[] readFileBytes(String fileName) {
		File file = null;
		byte[] newData = null;
		if ((file = new File(fileName)).exists()) {
			int fileSize = (int) file.length();
			byte[] fileData = new byte[fileSize];
			BufferedInputStream buf;
			try {
				buf = new BufferedInputStream(
						new FileInputStream(file));
				int readBytes = buf.read(fileData, 0, fileData.length);
				int bytesLeft = fileSize - readBytes;
				while (bytesLeft > 0 && readBytes > 0) {
					readBytes = buf.read(fileData, fileSize - bytesLeft,
							bytesLeft);
					bytesLeft -= readBytes;
					readBytes += readBytes;
				}
				buf.close();
				newData = fileData;
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}
		}
		return newData;
	}

	/**
	 * Appends null characters until the byte length is a multiple of 16, so CBC with NoPadding
	 * accepts the input. An already aligned string still gains 16: "hello" (5 bytes) gets 11, and
	 * a 16-byte string gets 16.
	 */
	private static String padWithNulls(String string) {
		int length = 16;
		int tailLength = length - string.getBytes().length % length;
		for (int i = 0; i < tailLength; i++) {
			string += '\0';
		}
		return string;
	}

	/**
	 * Returns lowercase hex of the ciphertext, or an empty string when encryptBytes throws,
	 * including for empty input.
	 */
	public String encrypt(String source) {
		String res = "";
		try {
			res = toHex(encryptBytes(source));
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Decodes the plain bytes with the platform charset; any failure gives an empty string.
	 */
	public String decrypt(String encrypted) {
		String res = "";
		try {
			byte[] b = decryptBytes(encrypted);
			res = new String(b);

		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Calling init before each doFinal lets one instance encrypt repeatedly with the same key and
	 * IV. Errors, including those from a null cipher, are rethrown with an [encrypt] prefix.
	 */
	public byte[] encryptBytes(String source) throws Exception {
		if (source == null || source.length() == 0)
			throw new Exception("Empty string");

		try {
			this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
			return this.cipher.doFinal(padWithNulls(source).getBytes());
		} catch (Exception e) {
			throw new Exception("[encrypt] " + e.getMessage());
		}
	}

	public byte[] decryptBytes(String encrypted) throws Exception {
		if (encrypted == null || encrypted.length() == 0)
			throw new Exception("Empty string");

		try {
			this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
			// Under NoPadding the hex must decode to a multiple of 16 bytes, or doFinal throws;
			// that error is rethrown with a [decrypt] prefix.
			byte[] decrypted = this.cipher.doFinal(hexToBytes(encrypted));
			if (decrypted.length > 0) {
				// remove extra added null bytes for block size.
				int trailingNulls = 0;
				for (int i = decrypted.length - 1; i >= 0; i--) {
					if (decrypted[i] == 0) {
						trailingNulls += 1;
					}
				}

				if (trailingNulls > 0) {
					byte[] newData = new byte[decrypted.length - trailingNulls];
					System.arraycopy(decrypted, 0, newData, 0,
							decrypted.length - trailingNulls);
					return newData;
				}
			}
			return decrypted;
		} catch (Exception e) {
			throw new Exception("[decrypt] " + e.getMessage());
		}
	}

}
