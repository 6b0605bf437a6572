/*
 * Stand-in (stubs/) for Google's push registration, which needs Play services and Google's
 * servers: FirebaseMessaging asks its GmsRpc for this app instance's push token, and here the
 * token is issued on the spot for the app's sender id, random as the push server's are.
 * FirebaseMessaging stores, reuses and hands out that token as it would a real one. Registered in
 * src/test/resources/robolectric.properties.
 */
package stubs

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.security.SecureRandom
import java.util.Base64
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "com.google.firebase.messaging.GmsRpc", isInAndroidSdk = false)
class ShadowGmsRpc {
    @Implementation
    protected fun getToken(): Task<String> {
        val bytes = ByteArray(24).also(SecureRandom()::nextBytes)
        return Tasks.forResult(FirebaseApp.getInstance().options.gcmSenderId + ":" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes))
    }
}
