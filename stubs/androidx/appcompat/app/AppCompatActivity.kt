/*
 * Stand-in for appcompat, whose resources Debian's aapt cannot link: registerForActivityResult on
 * the real ActivityResultRegistry, launching by startActivityForResult, answered from onActivityResult.
 */
package androidx.appcompat.app

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat

open class AppCompatActivity : Activity() {
    private var keys = 0

    private val registry = object : ActivityResultRegistry() {
        // Always launches by startActivityForResult, whereas ComponentActivity first takes a
        // contract's synchronous result and routes permission requests separately.
        override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) =
                startActivityForResult(contract.createIntent(this@AppCompatActivity, input), code)
    }

    fun <I, O> registerForActivityResult(contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<O>) =
            registry.register("key${keys++}", contract, callback)

    @Deprecated("Results of registerForActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        registry.dispatchResult(requestCode, resultCode, data)
    }
}
