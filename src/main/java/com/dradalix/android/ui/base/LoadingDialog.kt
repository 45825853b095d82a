/*
 * A non-cancellable dialog with a changeable message, created lazily and reused by MessageHost.
 * showLoading makes it once per host and updates its text; hideLoading dismisses it.
 */
package com.dradalix.android.ui.base

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import com.dradalix.android.databinding.DialogLoadingBinding

/**
 * The blocking "please wait" window behind showLoading (dialog_loading).
 */
class LoadingDialog(context: Context) : AppCompatDialog(context) {
    private val binding = DialogLoadingBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        // Back presses and outside taps cannot close it; only dismiss, as called by hideLoading,
        // does.
        setCancelable(false)
    }

    fun show(message: String) {
        binding.message.text = message
        // A second call while it is showing only changes the message.
        if (!isShowing) show()
    }
}

/** Messages and the loading window of BaseFragment and BaseDialog; getContext is the fragment's. */
interface MessageHost {
    var loadingDialog: LoadingDialog?

    fun getContext(): Context?

    fun showMessage(message: String) {
        val context = getContext() ?: return
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun showLoading(message: String) {
        // Nothing is shown while the host has no context.
        val context = getContext() ?: return
        (loadingDialog ?: LoadingDialog(context).also { loadingDialog = it }).show(message)
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }
}
