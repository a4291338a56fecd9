package de.lanvibex.mybib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based encryption of the image cache files.
 * <p>
 * Format written by {@link #encrypt} and read by {@link #decrypt}: 4 bytes magic "MBC1",
 * 16 bytes salt, 16 bytes IV, then the data in AES/CBC/PKCS5Padding with a 128 bit key
 * derived from the password and the salt by PBKDF2WithHmacSHA256 (10000 rounds).
 */
public class Cipher {

	/**
	 * Lets decrypt reject foreign files before deriving a key; the whole header is 4 + 16 + 16 =
	 * 36 bytes.
	 */
	private static final byte[] MAGIC = { 'M', 'B', 'C', '1' };
	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 16;
	private static final int ROUNDS = 10000;

	private final char[] password;
	private final SecureRandom random = new SecureRandom();

	public Cipher(String password) {
		this.password = password.toCharArray();
	}

	/** Encrypts everything from in to out (out is flushed, not closed). */
	public void encrypt(InputStream in, OutputStream out) throws IOException {
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		// Fresh salt and IV on every call, so the same input and password give different output
		// each time.
		random.nextBytes(salt);
		random.nextBytes(iv);
		out.write(MAGIC);
		out.write(salt);
		out.write(iv);
		javax.crypto.Cipher c = create(javax.crypto.Cipher.ENCRYPT_MODE, salt, iv);
		// CipherOutputStream.close would close its target; the wrapper keeps the caller's stream
		// open.
		CipherOutputStream cos = new CipherOutputStream(new NonClosingOutputStream(out), c);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			cos.write(buf, 0, n);
		}
		cos.close(); // writes the final block, leaves out open
		out.flush();
	}

	/** Decrypts everything from in to out; IOException if the data is not in this format. */
	public void decrypt(InputStream in, OutputStream out) throws IOException {
		byte[] magic = readFully(in, MAGIC.length);
		for (int i = 0; i < MAGIC.length; i++) {
			if (magic[i] != MAGIC[i]) {
				throw new IOException("not an encrypted cache file");
			}
		}
		byte[] salt = readFully(in, SALT_LENGTH);
		byte[] iv = readFully(in, IV_LENGTH);
		javax.crypto.Cipher c = create(javax.crypto.Cipher.DECRYPT_MODE, salt, iv);
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) > 0) {
				byte[] plain = c.update(buf, 0, n);
				if (plain != null) {
					out.write(plain);
				}
			}
			// doFinal checks the padding of the last block, so a wrong password usually fails
			// here.
			out.write(c.doFinal());
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot decrypt (wrong password?): " + e.getMessage(), e);
		}
		out.flush();
	}

	private javax.crypto.Cipher create(int mode, byte[] salt, byte[] iv) throws IOException {
		try {
			SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			// 128 bits give a 16-byte AES key.
			byte[] key = f.generateSecret(new PBEKeySpec(password, salt, ROUNDS, 128)).getEncoded();
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return c;
		} catch (GeneralSecurityException e) {
			throw new IOException("cipher not available: " + e.getMessage(), e);
		}
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] b = new byte[length];
		int off = 0;
		// read may return fewer bytes than asked, so loop until the field is complete or the
		// stream ends.
		while (off < length) {
			int n = in.read(b, off, length - off);
			if (n < 0) {
				throw new IOException("not an encrypted cache file (too short)");
			}
			off += n;
		}
		return b;
	}

	private static class NonClosingOutputStream extends java.io.FilterOutputStream {
		NonClosingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
		}

		@Override
		public void close() throws IOException {
			// Only flushes, so closing the cipher stream leaves the underlying stream open.
			flush();
		}
	}
}
