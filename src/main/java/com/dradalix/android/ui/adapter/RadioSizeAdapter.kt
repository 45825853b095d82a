/*
 * Shows size options as radio-style rows. Only the row whose id equals selectedId is checked, so
 * at most one row is checked if the ids are unique. A tap stores that row's id, reports the option
 * through onSizeClicked, and then redraws so the earlier choice becomes unchecked. addSizes
 * replaces the options and the selection together.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.databinding.RowSizeRadioBinding
import com.dradalix.android.model.local.SizeOption
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import java.util.UUID

abstract class RadioSizeAdapter(context: Context) : BaseAdapter(context) {
  /**
   * Null, or an id that matches no listed option, leaves every row unchecked.
   */
  private var selectedId: UUID? = null
  private val sizes: MutableList<SizeOption> = mutableListOf()

  override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val binding: RowSizeRadioBinding = RowSizeRadioBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return SizeViewHolder(binding)
  }

  override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is SizeViewHolder) {
      val size = sizes[position]
      holder.binding.size.setText(size.toString())
      // The checked state is set on every bind, because a reused holder may still show an earlier
      // row's state.
      holder.binding.size.isChecked = size.id == selectedId
    }
  }

  override fun getCount(): Int = sizes.size
  override fun getEmptyMessage(): String = ""

  abstract fun onSizeClicked(sizeOption: SizeOption)

  inner class SizeViewHolder(internal val binding: RowSizeRadioBinding) : RecyclerView.ViewHolder(binding.root) {

    init {
      binding.size.setOnSingleClickListener {
        val size = sizes.getOrNull(bindingAdapterPosition) ?: return@setOnSingleClickListener
        // The id is stored before the callback, so the adapter already reflects the new choice
        // while onSizeClicked runs.
        selectedId = size.id
        onSizeClicked(size)
        notifyDataSetChanged()
      }
    }
  }

  fun addSizes(sizes: List<SizeOption>, selectedId: UUID?) {
    this.sizes.clear()
    // The options are added as given, with no duplicate check.
    this.sizes.addAll(sizes)
    this.selectedId = selectedId
    notifyDataSetChanged()
  }
}
