/*
 * Gives every screen the MessageHost helpers and two alert dialogs built with the material builder
 * on the fragment's context. Both dialogs need the fragment to be attached. When the view goes,
 * the loading window is dismissed and dropped before BindingFragment clears its binding.
 */
package com.dradalix.android.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.dradalix.android.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Messages, confirmations and the loading window for the app's screens.
 */
abstract class BaseFragment : Fragment(), MessageHost {
    override var loadingDialog: LoadingDialog? = null

    /**
     * onConfirm runs only on the confirm button; the cancel button just closes the dialog.
     */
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
        // The single button is labelled retry; pressing it dismisses rather than cancels, so
        // onCancel does not also run.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.retry) { _, _ -> onPositive() }
            .setOnCancelListener { onCancel() }
            .show()
    }

    override fun onDestroyView() {
        hideLoading()
        // Dropped so that the next view creates a window on the current context.
        loadingDialog = null
        super.onDestroyView()
    }
}

/** A screen whose view is the binding inflate makes; the binding lives as long as the view. */
abstract class BindingFragment<B : ViewBinding>(private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> B) : BaseFragment() {
    private var _binding: B? = null
    /**
     * Throws when read before onCreateView or after onDestroyView.
     */
    protected val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
