/*
 * Encrypts a JSON login body with RSACrypto, then decrypts the Base64 result with the PKCS#8
 * private key from stubs/backend using RSA/ECB/PKCS1Padding. The test passes only when the
 * decrypted UTF-8 text equals the original body.
 */
package com.obbetia.connect.healthmanager.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/** The login body that RSACrypto encrypts is readable with the backend's private key. */
@RunWith(RobolectricTestRunner.class)
public class RSACryptoTest {

    @Test
    public void loginBodyDecryptsWithTheBackendKey() throws Exception {
        String body = "{\"username\":\"anna@example.org\",\"password\":\"Secret123\"}";

        String encrypted = new RSACrypto().encrypt(body);

        // Strips the PEM armour lines and all whitespace, so only the Base64 body of the key is
        // left to decode.
        String pem = new String(Files.readAllBytes(Paths.get("stubs", "backend", "rsa-private.pem")),
                StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // PKCS#1 v1.5 padding leaves room for at most the key length in bytes minus 11. A single
        // doFinal call like this one works only if the whole body fit into one block.
        assertEquals(body, new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8));
    }
}
