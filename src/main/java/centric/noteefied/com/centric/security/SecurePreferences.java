/*
 * Wraps a private SharedPreferences file so that each value is stored as Base64 of a random
 * 16-byte IV followed by its AES/CBC ciphertext. put encrypts and commits, getString looks up and
 * decrypts, and removeValue deletes, and all three first pass the name through toKey so they
 * address the same entry.
 */
package centric.noteefied.com.centric.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key/value store on top of SharedPreferences whose values are encrypted with AES under a key
 * derived from the given secret. With encryptKeys the key names are encrypted too, always to the
 * same text, so that they can be found again.
 */
public class SecurePreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final SecretKeySpec key;
    private final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            // SHA-256 turns a secret of any length into exactly 32 bytes, an AES-256 key; the same
            // secret is needed on every run, or earlier values no longer decrypt.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, String value) {
        // A null value removes the entry instead of storing it, so a later getString returns null
        // either way.
        if (value == null)
            removeValue(key);
        else
            preferences.edit().putString(toKey(key), encrypt(value, randomIv())).commit();
    }

    /** The stored value, or null when there is none. */
    public String getString(String key) {
        String stored = preferences.getString(toKey(key), null);
        // The result is also null when the stored text does not decrypt, for example under a
        // different secret, because decrypt turns any failure into null.
        return stored == null ? null : decrypt(stored);
    }

    public void removeValue(String key) {
        preferences.edit().remove(toKey(key)).commit();
    }

    private String toKey(String name) {
        // The fixed IV makes a name always encrypt to the same text, which lets a later lookup
        // find it; values get a fresh IV each time.
        return encryptKeys ? encrypt(name, new byte[IV_LENGTH]) : name;
    }

    private static byte[] randomIv() {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    private String encrypt(String text, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The IV comes first, then the ciphertext. For example, a 5-byte value pads to one
            // 16-byte block, so 32 bytes are stored, which Base64 writes as 44 characters.
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Takes the IV from the first 16 bytes and decrypts the rest; input shorter than that
            // fails and yields null.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
