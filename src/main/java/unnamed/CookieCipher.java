package unnamed;

/**
 * Encrypts (mode 1) or decrypts (mode 0) cookie records with TEA. Each call uses a fixed padding
 * seed, so the cookie key derived from fixed inputs comes out the same on every call.
 */
public final class CookieCipher {

	public final byte[] process(byte[] key, byte[] data, int mode) {
		// A new cipher per call, always seeded with 0, so equal key and data give equal output.
		TeaCipher tea = new TeaCipher(0);
		if (mode == 1) {
			return tea.encrypt(data, 0, data.length, key);
		}
		// Every mode other than 1 decrypts, not only 0.
		return tea.decrypt(data, key);
	}
}
