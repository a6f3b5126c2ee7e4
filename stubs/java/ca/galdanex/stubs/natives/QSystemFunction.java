// Stand-in for the native library libqsystemfunction (the natives of ca.galdanex.camera.QSystem); stubs/native/qsystemfunction.c hands each call on to here.
package ca.galdanex.stubs.natives;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key system. Group elements and exponents are lowercase hex strings; dh is the text of
 * R.raw.newdh: the prime p, then the generator g, in hex (a safe prime, so exponents are taken
 * mod q = (p - 1) / 2).
 * <p>
 * The verification code (VC) makes the key pair C1, C2 (keyA, keyB): C2 is a hash of the VC, C1
 * the VC masked by C2, so getVCodefromConeCtwo undoes genConeCtwofromVCode. The two account strings
 * given are not used: the PIN screen and SyncUtils.loadKeys pass different ones, and the VCR
 * recovery needs both to make the same pair.
 * <p>
 * calBetaRWithSelection gives six entries: 3 is the cipher key g^a (the user's public key, posted
 * as newbeta2), a being a hash of C1; 2 is the session key g^b (newbeta1), b a hash of C1 and C2; 0 is g^k, k a hash of the salt, C1 and C2, and 1 is C1 and C2 masked by
 * entries 3 and 0 (together "0|1|", posted as beta0), so recoverConeCtwoFrom3Elements gets C1 and
 * C2 back from entries 0, 1 and the cipher key, which the server returns ElGamal-encrypted to the
 * VCR public key; 4 is the login proof sha256Hex(entry 2 + entry 3), 5 is
 * sha256Hex(entry 0 + "|" + entry 1 + "|").
 * <p>
 * A shared folder key: genepsilonmu picks x = g^r and ElGamal-encrypts it to the user's own
 * cipher key (epsilon, mu), elGamalEncrypt encrypts it to the other recipients' keys, and
 * genxfromepsilonmu decrypts it with the exponent a from C1. genKeyBuf expands x and the folder's
 * vstring into a 512-byte key buffer, stored encrypted by encryptKeyBuf (AES-256/CBC under a hash
 * of C1, C2 and the login hash); getKeyFromLongIndex derives each content's key from the buffer.
 */
public class QSystemFunction {
	static final SecureRandom random = new SecureRandom();

	static byte[] utf8(String s) {
		return (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
	}

	static BigInteger[] params(String dh) {
		String[] lines = dh.trim().split("\\s+");
		return new BigInteger[] {new BigInteger(lines[0], 16), new BigInteger(lines[1], 16)};
	}

	static BigInteger number(String hex) {
		return new BigInteger(hex.trim(), 16);
	}

	static String hex(BigInteger n) {
		return n.toString(16);
	}

	static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes)
			s.append(String.format("%02x", b & 0xFF));
		return s.toString();
	}

	static byte[] bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	static byte[] sha256(byte[]... parts) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			for (byte[] part : parts)
				digest.update(part);
			return digest.digest();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static String sha256Hex(String s) {
		return hex(sha256(utf8(s)));
	}

	/**
	 * length bytes: SHA-256(seed, counter) for counter 0, 1, ... (4 bytes, big-endian).
	 */
	static byte[] expand(int length, byte[]... seed) {
		byte[] out = new byte[length];
		for (int i = 0; i < length; i += 32) {
			byte[][] parts = Arrays.copyOf(seed, seed.length + 1);
			parts[seed.length] = ByteBuffer.allocate(4).putInt(i / 32).array();
			byte[] block = sha256(parts);
			System.arraycopy(block, 0, out, i, Math.min(32, length - i));
		}
		return out;
	}

	static byte[] mask(byte[] data, byte[]... seed) {
		byte[] stream = expand(data.length, seed);
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			out[i] = (byte) (data[i] ^ stream[i]);
		return out;
	}

	/**
	 * An exponent in 1..q-1 from a hash of the parts.
	 */
	static BigInteger exponent(BigInteger p, String label, byte[]... parts) {
		byte[][] all = new byte[parts.length + 1][];
		all[0] = utf8(label);
		System.arraycopy(parts, 0, all, 1, parts.length);
		BigInteger q = p.subtract(BigInteger.ONE).shiftRight(1);
		return new BigInteger(1, sha256(all)).mod(q.subtract(BigInteger.ONE)).add(BigInteger.ONE);
	}

	static BigInteger randomExponent(BigInteger p) {
		BigInteger q = p.subtract(BigInteger.ONE).shiftRight(1);
		return new BigInteger(q.bitLength() + 64, random).mod(q.subtract(BigInteger.ONE)).add(BigInteger.ONE);
	}

	public static byte[] sha256Hash(byte[] input) {
		return sha256(input);
	}

	/**
	 * {private exponent x, public key g^x}.
	 */
	public static String[] elGamalGenerateKeyPair(String dh) {
		BigInteger[] pg = params(dh);
		BigInteger x = randomExponent(pg[0]);
		return new String[] {hex(x), hex(pg[1].modPow(x, pg[0]))};
	}

	/**
	 * {g^k, m * y^k} for the public key y and the group element m.
	 */
	public static String[] elGamalEncrypt(String y, String m, String dh) {
		BigInteger[] pg = params(dh);
		BigInteger k = randomExponent(pg[0]);
		return new String[] {hex(pg[1].modPow(k, pg[0])),
				hex(number(m).multiply(number(y).modPow(k, pg[0])).mod(pg[0]))};
	}

	/**
	 * m = c2 / c1^x.
	 */
	public static String elGamalDecrypt(String x, String c1, String c2, String dh) {
		BigInteger p = params(dh)[0];
		return hex(number(c2).multiply(number(c1).modPow(number(x), p).modInverse(p)).mod(p));
	}

	/**
	 * {epsilon, mu, r, x}: x = g^r for a random r, (epsilon, mu) its encryption to the key y.
	 */
	public static String[] genepsilonmu(String dh, String y) {
		BigInteger[] pg = params(dh);
		BigInteger r = randomExponent(pg[0]);
		String x = hex(pg[1].modPow(r, pg[0]));
		String[] epsilonMu = elGamalEncrypt(y, x, dh);
		return new String[] {epsilonMu[0], epsilonMu[1], hex(r), x};
	}

	public static String genxfromepsilonmu(byte[] xa, String epsilon, String mu, String dh) {
		return elGamalDecrypt(hex(exponent(params(dh)[0], "a", xa)), epsilon, mu, dh);
	}

	public static byte[] genKeyBuf(String x, String vstring, String dh) {
		return expand(512, utf8(x + "|" + vstring + "|" + hex(params(dh)[0])));
	}

	static byte[] keyBufCipher(int mode, byte[] xa, byte[] xb, byte[] buf, String loginHash) {
		try {
			byte[] key = sha256(xa, xb, utf8(loginHash));
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(sha256(key), 16)));
			return cipher.doFinal(buf);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] encryptKeyBuf(byte[] xa, byte[] xb, byte[] buf, String loginHash) {
		return keyBufCipher(Cipher.ENCRYPT_MODE, xa, xb, buf, loginHash);
	}

	public static byte[] decryptKeyBuf(byte[] xa, byte[] xb, byte[] encrypted, String loginHash) {
		return keyBufCipher(Cipher.DECRYPT_MODE, xa, xb, encrypted, loginHash);
	}

	public static byte[] getKeyFromLongIndex(byte[] keyBuf, int length, long index) {
		return expand(length, keyBuf, ByteBuffer.allocate(8).putLong(index).array());
	}

	/**
	 * Entries 0..5 (see the class comment); entry i is given when bit i of the bitmap is set, else
	 * left null.
	 */
	public static String[] calBetaRWithSelection(String dh, byte[] xa, byte[] xb, String salt, int bitmap) {
		BigInteger[] pg = params(dh);
		String[] beta = new String[6];
		beta[0] = hex(pg[1].modPow(exponent(pg[0], "k", utf8(salt), xa, xb), pg[0]));
		beta[2] = hex(pg[1].modPow(exponent(pg[0], "b", xa, xb), pg[0]));
		beta[3] = hex(pg[1].modPow(exponent(pg[0], "a", xa), pg[0]));
		byte[] packed = ByteBuffer.allocate(2 + xa.length + xb.length).putShort((short) xa.length).put(xa).put(xb).array();
		beta[1] = hex(mask(packed, utf8(beta[3] + "|" + beta[0])));
		beta[4] = sha256Hex(beta[2] + beta[3]);
		beta[5] = sha256Hex(beta[0] + "|" + beta[1] + "|");
		for (int i = 0; i < beta.length; i++)
			if ((bitmap & (1 << i)) == 0)
				beta[i] = null;
		return beta;
	}

	/**
	 * {C1, C2} from entries 0 and 1 of calBetaRWithSelection and the cipher key.
	 */
	public static byte[][] recoverConeCtwoFrom3Elements(String entry0, String entry1, String cipherKey, String dh) {
		String key = hex(number(cipherKey).mod(params(dh)[0]));
		ByteBuffer packed = ByteBuffer.wrap(mask(bytes(entry1), utf8(key + "|" + entry0)));
		byte[] xa = new byte[packed.getShort() & 0xFFFF];
		packed.get(xa);
		byte[] xb = new byte[packed.remaining()];
		packed.get(xb);
		return new byte[][] {xa, xb};
	}

	public static byte[][] genConeCtwofromVCode(String vcode, String g, String p) {
		byte[] c2 = sha256(utf8("C2|" + vcode));
		return new byte[][] {mask(utf8(vcode), c2), c2};
	}

	public static String getVCodefromConeCtwo(byte[] c1, byte[] c2, String g, String p) {
		return new String(mask(c1, c2), StandardCharsets.UTF_8);
	}
}
