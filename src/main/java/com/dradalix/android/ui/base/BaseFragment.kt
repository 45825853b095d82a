package com.dradalix.android.ui.base

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dradalix.android.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Messages, confirmations and the loading window for the app's screens.
 */
abstract class BaseFragment : Fragment() {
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

    fun showConfirmation(title: String, message: String, onConfirm: () -> Unit) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.confirm) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * A message with one button: onPositive runs on the button, onCancel when the dialog is
     * dismissed otherwise.
     */
    fun showMessageDialog(title: String, message: String, onPositive: () -> Unit, onCancel: () -> Unit) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.retry) { _, _ -> onPositive() }
            .setOnCancelListener { onCancel() }
            .show()
    }

    override fun onDestroyView() {
        hideLoading()
        loadingDialog = null
        super.onDestroyView()
    }
}
