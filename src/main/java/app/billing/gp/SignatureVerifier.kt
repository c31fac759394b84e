/*
 * Checks a Play purchase's signed JSON against a built-in RSA public key and reports the outcome
 * to a remote verification service. verifyPurchase drives the path: verifySignedData rejects empty
 * input, loadPublicKey builds the key, and verifyRsaSignature does the cryptographic check. The
 * object keeps no state, so its methods can be called in any order.
 */
package app.billing.gp

import android.text.TextUtils
import android.util.Base64
import app.core.log.Logger
import app.env.ApiProvider
import com.android.billingclient.api.Purchase
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

object SignatureVerifier {
    private const val TAG = "IABUtil/Security"

    fun verifyPurchase(purchase: Purchase): Boolean {
        val verified = verifySignedData(purchase.originalJson, purchase.signature)
        // The report is built whether verification passed or not, with state "success" or "fail".
        // If getService returns null, the safe calls skip the whole chain and the result is still
        // returned.
        ApiProvider.getService("purchase_verify")
            ?.put("item_id", purchase.orderId)
            ?.put("sub_item_id", purchase.sku)
            ?.put("token", purchase.purchaseToken)
            ?.put("signature", purchase.signature)
            ?.put("state", if (verified) "success" else "fail")
            ?.send()

        return verified
    }

    /**
     * The IOException comes from loadPublicKey when the embedded key cannot be parsed. Missing
     * data returns false instead of throwing.
     */
    @Throws(IOException::class)
    fun verifySignedData(signedData: String, signature: String): Boolean {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Logger.log(TAG, "Purchase verification failed: missing data.")
            return false
        }

        // The key is rebuilt on every call and is not cached.
        val publicKey = loadPublicKey()
        return verifyRsaSignature(publicKey, signedData, signature)
    }

    @Throws(IOException::class)
    fun loadPublicKey(): PublicKey {
        return try {
            // The string is a Base64 X.509 public key blob, which KeyFactory turns into an RSA
            // PublicKey.
            val decodedKey: ByteArray =
                Base64.decode(
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4Hc9PzprkjwDrKr9xSLv9BNv4spjfyHdeetPyGy3S4akXoSnT70OwMgRn1o5zueTHtZ1oWcortvYUi8ljfiQpz/vkkdMHa7TkzOAw7iSPFKkngmMHzOqY2WGCPTXnAct95ve0urJkpy3Za2msbc4/4BZtqoY168z6ZgBdMrI2EAlrDasXE+2VdSv0OizkEo/UrcFJ/hD2uUpfP28RD0jsDBje08lowmcjYxk0buCzyhmJsazQmPSr6uGpyrxqe6HYx/1W6Oels7RU0GNRrBSsGs1cDMLuT/uJwgJqnspfaORtdb8lHp//3+fjOKV1vGOEnhJH8zPB/UXbrDpSkNOxwIDAQAB",
                    Base64.DEFAULT
                )
            KeyFactory
                .getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // A missing RSA provider is rethrown unchecked, while a malformed key surfaces as the
            // declared IOException.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            throw IOException("Invalid key specification: $e")
        }

    }

    /**
     * Returns true only when the Base64 signature verifies over the data's bytes with SHA1withRSA.
     * Malformed Base64, a rejected key or a signature error each log and return false.
     */
    fun verifyRsaSignature(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes: ByteArray
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Logger.log(TAG, "Base64 decoding failed.")
            return false
        }

        try {
            val signatureAlgorithm = Signature.getInstance("SHA1withRSA")
            signatureAlgorithm.initVerify(publicKey)
            // toByteArray uses UTF-8, so signedData must be the exact JSON text that was signed,
            // and any re-serialization changes the bytes and fails verification.
            signatureAlgorithm.update(signedData.toByteArray())
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Logger.log(TAG, "Signature verification failed...")
                return false
            }

            return true
        }catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            Logger.log(TAG, "Invalid key specification.")
        } catch (e: SignatureException) {
            Logger.log(TAG, "Signature exception.")
        }
        // This line is reached only after an InvalidKeyException or SignatureException has been
        // caught and logged.
        return false
    }

}
