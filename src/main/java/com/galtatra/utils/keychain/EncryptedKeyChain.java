/*
 * Encrypts each value with AES-GCM before handing it to a wrapped KeyChain, and decrypts it again
 * on read. The constructor runs loadKey once, and that call fixes both secretKey and the
 * keystoreKey flag that set checks when it starts a cipher. get needs no such flag, because it
 * reads the IV back from the stored bytes. Null values and clear pass straight through to the
 * wrapped store.
 */
package com.galtatra.utils.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.galtatra.utils.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps values AES-GCM encrypted in another key chain: each value is stored as Base64 of a fresh
 * 12-byte IV followed by the ciphertext, with the value's key name as associated data (so a value
 * cannot be moved to another key). The AES key lives in the Android Keystore; where there is none
 * (e.g. on a test host) a generated key is kept in the app's private preferences instead, and that
 * key, once made, stays in use.
 */
public class EncryptedKeyChain implements KeyChain {

    private static final String TAG = "EncryptedKeyChain";

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "lsKeyChainKey";
    private static final String KEY_PREFERENCES_NAME = "lsKeyChainKey";
    private static final String STORED_KEY = "aesKey";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    /**
     * A 128-bit tag adds 16 bytes, so "abc" is stored as 12 IV bytes, 3 ciphertext bytes and 16
     * tag bytes, 31 bytes in all, which is 44 Base64 characters.
     */
    private static final int TAG_LENGTH_BITS = 128;
    private static final int KEY_SIZE_BITS = 256;

    private final KeyChain store;
    private final SecureRandom random = new SecureRandom();
    private final SecretKey secretKey;
    /**
     * A Keystore key makes its own IVs (it refuses one given by the caller).
     */
    private boolean keystoreKey = false;

    public EncryptedKeyChain(Context context, KeyChain store) throws KeyChainException {
        this.store = store;
        // This runs after the field initializers, so random already exists and the keystoreKey =
        // true set inside loadKey is not overwritten.
        this.secretKey = loadKey(context.getApplicationContext());
    }

    @Override
    public void set(String key, String value) throws KeyChainException {
        // There is nothing to encrypt, so a null goes to the store as it is; a later get sees the
        // store's null and returns before decrypting.
        if (value == null) {
            store.set(key, null);
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            if (keystoreKey) {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            } else {
                // A fresh random IV on every call, because reusing an IV with the same GCM key
                // breaks its secrecy.
                byte[] iv = new byte[IV_LENGTH];
                random.nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            }
            // The key name is fed in as associated data after init and before doFinal; get feeds
            // the same name, so a value copied under another name fails the tag check.
            cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
            // getIV returns whichever IV the cipher used, so this covers both branches above.
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] stored = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
            store.set(key, Base64.encodeToString(stored, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new KeyChainException("Could not encrypt " + key, e);
        }
    }

    @Override
    public String get(String key) throws KeyChainException {
        String stored = store.get(key);
        if (stored == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            // Twelve bytes or fewer leave no ciphertext after the IV.
            if (data.length <= IV_LENGTH) {
                throw new KeyChainException("Stored value of " + key + " is too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is taken from the first 12 stored bytes; decryption accepts a given IV for
            // either kind of key.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
            cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new KeyChainException("Could not decrypt " + key, e);
        }
    }

    @Override
    public void clear() throws KeyChainException {
        store.clear();
    }

    private SecretKey loadKey(Context context) throws KeyChainException {
        SharedPreferences keyPreferences = context.getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String storedKey = keyPreferences.getString(STORED_KEY, null);
        // Once a fallback key exists it keeps winning over the Keystore, so values written with it
        // stay readable; keystoreKey stays false here.
        if (storedKey != null) {
            return new SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), KeyProperties.KEY_ALGORITHM_AES);
        }

        try {
            SecretKey key = loadKeystoreKey();
            keystoreKey = true;
            return key;
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            Logger.log(TAG, "Android Keystore not available, using a generated key: " + e);
        }

        try {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
            generator.init(KEY_SIZE_BITS, random);
            SecretKey key = generator.generateKey();
            // commit writes synchronously and its result is checked; a key that was not saved
            // would leave every value it encrypts unreadable after a restart.
            if (!keyPreferences.edit().putString(STORED_KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit()) {
                throw new KeyChainException("Could not store the key chain's key");
            }
            return key;
        } catch (GeneralSecurityException e) {
            throw new KeyChainException("Could not create the key chain's key", e);
        }
    }

    private static SecretKey loadKeystoreKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        // The existing alias is reused so that values survive restarts; generating again would
        // replace the key.
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return ((KeyStore.SecretKeyEntry) keyStore.getEntry(KEY_ALIAS, null)).getSecretKey();
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        // GCM with no padding must match TRANSFORMATION, or Cipher.init rejects the key. No caller
        // IV is allowed for encryption, which is why set branches on keystoreKey.
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(KEY_SIZE_BITS)
                .build());
        return generator.generateKey();
    }
}
