/*
 * Shows an ordered list of path strings as rows, rendering each as spanned text and hiding the
 * icon only on the first row. Callers either replace the whole list with addPaths or append one
 * entry with addPath, and each call redraws every row. A tap on any row calls the subclass's
 * onClicked, which is not told which row was tapped.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.databinding.RowPathBinding
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.StringHelper.toSpanned
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener

abstract class PathAdapter(context: Context): BaseAdapter(context) {

    private val paths: MutableList<String> = arrayListOf()

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RowPathBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PathItemViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PathItemViewHolder) {
            val path = paths[position]

            holder.binding.pathName.text = path.toSpanned()

            // The first path segment has no leading separator icon
            if (position == 0) {
                holder.binding.pathIcon.visibility = View.GONE
            }
            else {
                // Setting VISIBLE here matters because holders are recycled. A holder last bound
                // at position 0 would otherwise keep its icon hidden at a later position.
                holder.binding.pathIcon.visibility = View.VISIBLE
            }
        }
    }

    override fun getCount(): Int {
        return paths.size
    }

    override fun getEmptyMessage(): String {
        return ""
    }

    /**
     * The list is cleared before adding, so this replaces the contents. Passing an empty list
     * leaves no rows.
     */
    fun addPaths(paths: List<String>) {
        this.paths.clear()
        this.paths.addAll(paths)
        notifyDataSetChanged()
    }

    /**
     * The new path becomes the last row and gets the icon, while row 0 keeps its icon hidden.
     */
    fun addPath(path: String) {
        this.paths.add(path)
        notifyDataSetChanged()
    }

    abstract fun onClicked()

    inner class PathItemViewHolder(internal val binding: RowPathBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnSingleClickListener {
                    onClicked()
            }
        }
    }
}
