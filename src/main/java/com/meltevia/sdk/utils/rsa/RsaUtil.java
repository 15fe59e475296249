/*
 * Encrypts strings with the RSA public key constant and decrypts them with the private key
 * constant, both embedded as Base64 text. The ciphertext is Base64, so it fits a text column. Each
 * call rebuilds the key and the cipher, and any failure is rethrown as an unchecked
 * IllegalStateException, so a damaged stored value raises an exception instead of returning null.
 */
package com.meltevia.sdk.utils.rsa;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the passwords kept in the local database with the SDK's RSA key pair, and decrypts them
 * on the way back. null stays null.
 */
public final class RsaUtil {
    /**
     * PKCS#1 v1.5 padding takes 11 bytes, so the UTF-8 input can be at most the key's modulus size
     * in bytes minus 11; longer text makes doFinal throw, which arrives as IllegalStateException.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * Base64 of an X.509 SubjectPublicKeyInfo structure, the format X509EncodedKeySpec expects.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCplGKKXb44dqjCo4klihjQljMX+mStuGiwx5WTYZVjGGZvqvULpL6csJD+"
            + "ayb1ZjXDkAVBNrSodyIIppCH2f8WoAGoELHOM9wv7ZEso5cUHHzq+WHUvtd3sj/kTBdanD05Bo85a2DFITr31LIOvbRSIy5r"
            + "VlOGn6x0rBhhxmlf5wIDAQAB";
    /**
     * Base64 of a PKCS#8 structure, the format PKCS8EncodedKeySpec expects.
     */
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAKmUYopdvjh2qMKjiSWKGNCWMxf6ZK24aLDHlZNhlWMYZm+q"
            + "9QuklffyqD7rHnFqYjWYIXA7vYn0FtgpwXeD/srqNsnZec5n6D/lkLbnkjIqwGp6QjE+99pnK+ITF1dqXWqScenlHQZiXtsE"
            + "sg69bQJrYriSW9konKKhXZMBjZ/wErMHXPJLzONMl2PKX1cSJ9Rx0ylpR0OPQ0v+i0JQlJTN+c+TlS0MbgNsFpkM7+7gyJfC"
            + "3evenIaQ37ZLTNlOE54rf57VGh86//v+30L1tJrqImRw1iHp8/m9hpstgRfUL2iAxnvANCQqE+k3W3DuLzdyqwiHJP99+iXD"
            + "2gBc0Ro+M1ePH3q90UEHGLBp+Pv+4PyU6jYMSWx+zg30YFS+3/nOXTS3+wTz4Ap5ICK4TyUGjRDUmK4QhG1lNgD4G4tPD0yE"
            + "bBazwrKGtpnATSOO3UBuFThWoeyqDElZ7X7fQAglKP3mPrYmAZxDvj3/tOkALs4yQy44Dwfh16A/utjhdOSeTF+urjZcc8Ue"
            + "xFOVRsQNzlAk+NoJfOorvjpvnKKaAl7zb4WKdufbHuiqgRED4XPQ8c9txIb7qPt+t9TJnlynmHhH/lfLO2gf5NK1TvPCFoJH"
            + "WSrgEAxq0m0pcLFcPOfUq7rFyy8Ld2KjQxyQdTQ8L2Z0jXB5rT5DMkeAwe3EDXCcGi+nBpsCIHX8fGlJ5V2LDhUGf/8r2YJF"
            + "n39n5rs+OzRsmfZnFosHDBWHSLZxx1c1eCh11P3ADwi1bB7lbjK0Uq/QvMw6jtZGf4K+W2P2fqhWeJ==";

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT))));
            // NO_WRAP keeps the result on one line; the padding is random, so the same text
            // encrypts differently each time and stored values cannot be matched by comparing
            // ciphertext.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
            // Decoding with DEFAULT accepts encrypt's single-line output as well as wrapped
            // Base64.
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
