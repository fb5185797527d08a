/*
 * Turns a text into one RSA block encrypted with the backend's public key and returns it as
 * Base64. The key is parsed once per instance; each encrypt call uses its own Cipher.
 */
package com.obbetia.connect.healthmanager.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the login body for the backend with its RSA public key (RSA/ECB/PKCS1Padding, one
 * block, Base64 without line breaks). The backend holds the private half.
 */
public class RSACrypto {

    /** The backend's public key, X.509 (SubjectPublicKeyInfo) in Base64. */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyDzGN7H6XylnYWpJ6bxAT9Q/xBjew3btylR0QqjaDiI7amIZIwUIGaYIOtcZv6g1By5+rxrvGek6DhjzblvAn/Erh6uQ/TKDyqc9zFq5UAoIvUmFI98mTP6UKB5t8lcIGL5Jk5vIadX+tTNSQDkKNjenJQ9/7FlD5DiGDEEgRd2N2NAYXp45YD/RHXPxrJBWspgDDEll+ldWo4HSrnj3D+1GM6eg4fRaPtYLbjiFubE876MlgykmSbCONlQOXwgn79nKtuL5pG6PQ7Z3UD+69vntOI1Lv31S1DZXq5npVX92f4IYVkmuDBY47Oe+OI80RlpC38M8H5zYEywebZvCMwIDAQAB";

    private final PublicKey publicKey;

    /**
     * Decodes the Base64 text into X.509 bytes and builds the key from them. Any rejection by
     * KeyFactory surfaces as GeneralSecurityException, so no half-built instance exists.
     */
    public RSACrypto() throws GeneralSecurityException {
        publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
    }

    public String encrypt(String plainText) throws GeneralSecurityException {
        // A fresh Cipher for each call, because Cipher objects hold state and are not thread-safe.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 fits at most the key's byte length minus 11 bytes of UTF-8 into the single
        // block. Longer text makes doFinal throw, so callers must keep the plaintext short.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
