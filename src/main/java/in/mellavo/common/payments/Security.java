/*
 * Verifies a purchase in three steps: decode the Base64 X.509 RSA public key, run SHA1withRSA over
 * the UTF-8 bytes of the signed data, and check the Base64-decoded signature against it. Every
 * path returns a boolean and logs the outcome, and no exception escapes.
 */
package in.mellavo.common.payments;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature on a purchase against the app's public key.
 */
public class Security {

    /**
     * False on any empty input, a bad key or signature, or a failed check.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null like an empty string, so null inputs are also rejected
        // before any decoding.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.i("Solitaire", "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            boolean verified = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
            Log.i("Solitaire", "Purchase signature verified: " + verified);
            return verified;
        } catch (Exception e) {
            // Malformed Base64, an invalid key spec or a missing algorithm all end here as false.
            Log.e("Solitaire", "Purchase verification failed", e);
            return false;
        }
    }
}
