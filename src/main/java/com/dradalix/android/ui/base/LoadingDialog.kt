package com.dradalix.android.ui.base

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialog
import com.dradalix.android.databinding.DialogLoadingBinding

/**
 * The blocking "please wait" window behind showLoading (dialog_loading).
 */
class LoadingDialog(context: Context) : AppCompatDialog(context) {
    private val binding = DialogLoadingBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        setCancelable(false)
    }

    fun show(message: String) {
        binding.message.text = message
        if (!isShowing) show()
    }
}
