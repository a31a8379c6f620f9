/*
 * Collects or displays an account and a name in a fixed-width dialog that cannot be cancelled,
 * working in one of two modes chosen by isInput. In input mode the fields are editable and the
 * commit button runs the confirm callback. In display mode the fields are disabled, and separate
 * modify and sure buttons run the modify or confirm callback. Callers read the fields through
 * getAccount and getName and fill them through setAccount and setName.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import com.lorsalin.video.App
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.databinding.DialogInputAliPayAccountBinding
import com.lorsalin.video.utils.DensityUtils

class InputAliPayAccountDialog(context: Context, isInput: Boolean) : BaseDialog(context) {

    private val binding = DialogInputAliPayAccountBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        // Only the close button can dismiss the dialog, because touches outside it and the back
        // key are both ignored.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initWindow()

        binding.close.setOnClickListener { dismiss() }

        if (isInput){
            binding.modify.visibility = View.GONE
            binding.sure.visibility = View.GONE
            binding.group.visibility = View.VISIBLE

            // The callback is read when the button is clicked, so setConfirmCallback may be called
            // after construction; if no callback is set, the click does nothing.
            binding.commit.setOnClickListener { confirmCallback?.invoke(this) }
            setupInput(binding.account)
            setupInput(binding.name)

        }else {
            binding.modify.visibility = View.VISIBLE
            binding.sure.visibility = View.VISIBLE
            // INVISIBLE, unlike GONE, keeps the group's space in the layout.
            binding.group.visibility = View.INVISIBLE
            binding.account.isEnabled = false
            binding.name.isEnabled = false

            binding.modify.setOnClickListener { modifyCallback?.invoke(this) }
            binding.sure.setOnClickListener { confirmCallback?.invoke(this) }
        }
    }

    private fun setupInput(text: EditText) {
        text.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        text.textDirection = View.TEXT_DIRECTION_RTL
        text.addTextChangedListener(InputWatcher(text))
    }

    private fun initWindow() {

        window?.setBackgroundDrawable( ColorDrawable() )
        val attr = window?.attributes

        // The width is the screen width in pixels minus DensityUtils.dp2px(60f), and it is read
        // from the application's resources, not from the dialog's context.
        val width = App.instance.resources.displayMetrics.widthPixels - DensityUtils.dp2px(60f)

        attr?.width = width
        attr?.height = WindowManager.LayoutParams.WRAP_CONTENT

        attr?.gravity = Gravity.CENTER
        window?.attributes = attr
    }

    fun getAccount() = binding.account.text.toString()

    fun getName() = binding.name.text.toString()

    fun setAccount(account: String) = binding.account.setText(account)

    /**
     * The callback runs with this dialog as its BaseDialog receiver, so it can call dismiss
     * directly.
     */
    private var confirmCallback: (BaseDialog.() -> Unit)? = null

    fun setConfirmCallback(callback: (BaseDialog.() -> Unit)?) {
        confirmCallback = callback
    }

    private var modifyCallback: (BaseDialog.() -> Unit)? = null

    fun setModifyCallback(callback: (BaseDialog.() -> Unit)?){
        modifyCallback = callback
    }

    fun setName(name: String) = binding.name.setText(name)

    fun setDialogTitle(title: String){
        binding.title.text = title
    }

}
