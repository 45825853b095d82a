package com.dradalix.android.ui.base

import android.widget.Toast
import androidx.fragment.app.DialogFragment

/**
 * The app's dialogs: messages and the loading window, like BaseFragment.
 */
abstract class BaseDialog : DialogFragment() {
    private var loadingDialog: LoadingDialog? = null

    fun showMessage(message: String) {
        val context = context ?: return
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun showLoading(message: String) {
        val context = context ?: return
        (loadingDialog ?: LoadingDialog(context).also { loadingDialog = it }).show(message)
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun onDestroyView() {
        hideLoading()
        loadingDialog = null
        super.onDestroyView()
    }
}
