/*
 * Shows the problem types as tappable items, and a tap leaves exactly one of them selected. A tap
 * first reports the position to the registered listener, then clears every bean's selected flag,
 * marks the tapped one and rebinds the whole list so each row's style follows its flag. setDefault
 * clears all flags. The selection lives in the HSProblemBean objects themselves, so the caller's
 * list sees it as well.
 */
package com.jalvora.histor.feedback

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import com.jalvora.histor.R
import com.jalvora.histor.feedback.bean.HSProblemBean

class HSProblemAdapter(val mContext: Context, val mData: ArrayList<HSProblemBean>?) :
    RecyclerView.Adapter<HSProblemAdapter.ViewHolder>() {
    /**
     * Must be set before the first tap; a tap with no listener throws.
     */
    private var itemClickListener: IItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.problem_item, parent, false)
        return ViewHolder(view)
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mData!![position])
        // position is captured at bind time; the full rebind after each tap refreshes the captured
        // values.
        holder.itemView.setOnClickListener { v ->
            itemClickListener!!.onItemClickListener(position)
            // The listener has already run, so during its callback the previous selection was
            // still set.
            for (bean in mData!!) {
                bean.selected = false
            }
            mData[position].selected = true
            notifyDataSetChanged()
        }
    }

    interface IItemClickListener {
        fun onItemClickListener(position: Int)
    }

    override fun getItemCount(): Int {
        // mData is declared nullable but must not be null, since every access asserts it.
        return mData!!.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Styles the row from its selected flag; both branches set text colour and background, so
         * a recycled view never keeps the other style.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        fun bind(problemBean: HSProblemBean?) {
            (itemView.findViewById<View>(R.id.tvProblem) as TextView).text = problemBean!!.problemName
            if (problemBean.selected) {
                (itemView.findViewById<View>(R.id.tvProblem) as TextView).setTextColor(mContext.resources.getColor(R.color.white))
                (itemView.findViewById<View>(R.id.tvProblem) as TextView).setBackgroundResource(R.drawable.textview_shape_c51a3ff)
            } else {
                (itemView.findViewById<View>(R.id.tvProblem) as TextView).setTextColor(mContext.resources.getColor(R.color.bule_51a3ff))
                (itemView.findViewById<View>(R.id.tvProblem) as TextView).setBackgroundResource(R.drawable.button_shape_c51a3ff)
            }
        }

    }

    fun setOnItemClickListener(iItemClickListener: IItemClickListener) {
        itemClickListener = iItemClickListener
    }

    /**
     * Clears the selection after a reset and rebinds every row to the unselected style.
     */
    fun setDefault() {
        for (bean in mData!!) {
            bean.selected = false
        }
        notifyDataSetChanged()
    }

}
