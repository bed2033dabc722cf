package app.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts everything written to it with a key made from a password: AES/CFB8 with the first 16
 * bytes of the password's SHA-256 as the key, after a random 16-byte IV written in clear.
 */
public class EncryptedOutputStream extends FilterOutputStream
{
	public EncryptedOutputStream(OutputStream out, String password) throws IOException
	{
		super(null);
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"), new IvParameterSpec(iv));
			out.write(iv);
			this.out = new CipherOutputStream(out, cipher);
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
	}
}
