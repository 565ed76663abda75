/*
 * Bottom sheet that lists pay methods passed in through its arguments and hands the chosen one to
 * a listener. create() stores the list in the argument bundle under DATA. onViewCreated wires the
 * cancel button and calls createPayItems, which builds the adapter, reads the list back and
 * dismisses at once if it is missing or empty. Both listeners are copied into the adapter only
 * inside createPayItems, so they must be set before the view is created.
 */
package com.tmall.campus.members.paymethod

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tmall.campus.members.R

class PayMethodDialog : BottomSheetDialogFragment(), View.OnClickListener {

    private lateinit var payMethodRv: RecyclerView
    private lateinit var cancelBtn: TextView
    private lateinit var payMethodAdapter: PayMethodAdapter

    private var onPayMethodChangeListener: OnPayMethodChangeListener? = null
    var emptyGuideClickListener: ((PayMethodInfo) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_pay_method, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        payMethodRv = view.findViewById(R.id.pay_method_rv)
        cancelBtn = view.findViewById(R.id.cancel_btn)
        cancelBtn.setOnClickListener(this)
        // Back presses and outside taps do not close the sheet; in this class only the cancel
        // button dismisses it.
        isCancelable = false

        createPayItems()
    }

    fun createPayItems() {
        payMethodRv.layoutManager =
            object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        val dividerDrawable = DividerItemDecoration(context, RecyclerView.VERTICAL)
        dividerDrawable.setDrawable(
            ColorDrawable(Color.parseColor("#0D000000"))
        )
        payMethodRv.addItemDecoration(dividerDrawable)
        payMethodAdapter = PayMethodAdapter()
        payMethodRv.adapter = payMethodAdapter
        val data = arguments?.getParcelable<PayMethodListInfo>(DATA)
        // A null bundle, a missing entry and an empty list all land here, so the sheet closes
        // without showing rows.
        if (data?.list.isNullOrEmpty()) {
            dismiss()
            return
        }
        // The non-null assertion holds because the check above returned on a null list.
        payMethodAdapter.setData(data?.list!!)
        payMethodAdapter.setOnCheckChangeListener(onPayMethodChangeListener)
        payMethodAdapter.emptyGuideClickListener = emptyGuideClickListener
    }

    override fun onClick(v: View?) {
        if (v == cancelBtn) {
            dismiss()
        }
    }

    fun setOnPayMethodChangeListener(listener: OnPayMethodChangeListener) {
        this.onPayMethodChangeListener = listener
    }

    companion object {
        fun create(data: PayMethodListInfo): PayMethodDialog {
            val fra = PayMethodDialog()
            val args = Bundle()
            args.putParcelable(DATA, data)
            fra.arguments = args
            return fra
        }

        const val DATA = "data"
    }
}
