/*
 * Turns a base64 public key into an RSA PublicKey and checks a base64 signature over the purchase
 * JSON's UTF-8 bytes with SHA1withRSA. The key is built by generatePublicKey and then passed to
 * verifyPurchase, which answers false rather than throwing for bad input or any verification
 * error.
 */
package talnobex.music.mp3cutter;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed by the key of the app's billing account.
 */
public class BillingSecurity {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Decodes a base64, X.509 encoded RSA public key.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed text, which the second
            // catch turns into the same invalid-key error as a bad key spec.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA provider is not a property of the key, so it is rethrown unchecked
            // instead of being reported as an invalid key.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid key specification", e);
        }
    }

    /**
     * True only when the base64 signature is a valid signature of the JSON by the key.
     */
    public static boolean verifyPurchase(PublicKey publicKey, String signedData, String signature) {
        // Null or empty inputs fail at once, before any crypto API is touched.
        if (publicKey == null || signedData == null || signedData.isEmpty() || signature == null || signature.isEmpty()) {
            return false;
        }
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            // The signature covers exact bytes, so the JSON must arrive unmodified and is encoded
            // as UTF-8 to match what was signed.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signatureBytes);
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            // An unusable key or a malformed signature ends as false, the same answer as a
            // signature that does not match.
            return false;
        }
    }
}
