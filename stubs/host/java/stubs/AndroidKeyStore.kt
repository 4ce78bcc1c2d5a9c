// Stands in for the device's "AndroidKeyStore" security provider (the platform's keystore, which Android installs
// in every process before the app starts): AES keys generated from a KeyGenParameterSpec under its alias and kept
// in memory by alias, as androidx.security's MasterKey and Tink's AndroidKeystoreKmsClient ask for them. Robolectric
// (the host) installs it before it sets up each app, as a plug-in listed in src/test/resources/META-INF/services.
package stubs

import android.security.keystore.KeyGenParameterSpec
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.Security
import java.security.spec.AlgorithmParameterSpec
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

private val keys = ConcurrentHashMap<String, SecretKey>()

private fun no(): Nothing = throw UnsupportedOperationException()

class AndroidKeyStore : Provider("AndroidKeyStore", "1", "in-memory AndroidKeyStore"), TestEnvironmentLifecyclePlugin {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    override fun onSetupApplicationState() {
        Security.removeProvider(name)
        Security.addProvider(this)
    }

    class Generator : KeyGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(random: SecureRandom?) = no()
        override fun engineInit(keysize: Int, random: SecureRandom?) = no()
        /**
         * Unlike the platform keystore, whose keys give no bytes and keep the spec's purposes and
         * modes, this key's bytes are readable and only the spec's size and alias count.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(spec.keySize / 8).also { SecureRandom().nextBytes(it) }, "AES").also { keys[spec.keystoreAlias] = it }
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineGetKey(alias: String, password: CharArray?) = keys[alias]
        // Not asked for by the app.
        override fun engineDeleteEntry(alias: String) = no()
        override fun engineAliases() = no()
        override fun engineSize() = no()
        override fun engineIsKeyEntry(alias: String) = no()
        override fun engineIsCertificateEntry(alias: String) = no()
        override fun engineGetCertificate(alias: String) = no()
        override fun engineGetCertificateChain(alias: String) = no()
        override fun engineGetCertificateAlias(cert: Certificate) = no()
        override fun engineGetCreationDate(alias: String) = no()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) = no()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = no()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = no()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = no()
    }
}
