/*
 * Builds a full-screen, centered tip dialog whose title, HTML body, optional sub-text and buttons
 * are filled in by setters after construction. The close icon and every button dismiss the dialog
 * by default. The button setters replace that default with a handler that runs the caller's
 * listener first and then dismisses. Setting the left or right button hides the single button, and
 * setting the single button hides both sides.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.base.databinding.DialogTipBinding

class TipDialog2(context: Context) : BaseDialog(context) {

    private val binding: DialogTipBinding = DialogTipBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        binding.ivClose.setOnClickListener {
            dismiss()
        }
        binding.tvDialogBtnLeft.setOnClickListener {
            dismiss()
        }
        binding.tvDialogBtnRight.setOnClickListener {
            dismiss()
        }
        window?.run {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    fun setTitle(title: String) {
        binding.tvTitle.text = title
    }

    fun setCloseVisible(visible: Boolean) {
        binding.ivClose.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 支持Html内容
     */
    fun setContent(content: String, gravity: Int = Gravity.CENTER, textSize: Float = 0f) {
        binding.tvContent.gravity = gravity
        // Newlines become <br /> before HTML parsing, because HTML rendering would otherwise
        // collapse them into spaces.
        binding.tvContent.text = Html.fromHtml(content.replace("\n", "<br />"))
        // A size of zero or less keeps the size set by the layout. A positive value is taken in
        // dp, so 14f gives 14dp.
        if (textSize > 0f) {
            binding.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        }
    }

    fun setSubContent(content: String) {
        // Makes the second content line visible, and none of these setters hides it again.
        binding.tvContent2.visibility = View.VISIBLE
        binding.tvContent2.text = content
    }

    fun setLeftButton(buttonText: String, listener: View.OnClickListener?) {
        binding.tvDialogBtnLeft.visibility = View.VISIBLE
        binding.tvDialogBtnOne.visibility = View.GONE
        binding.tvDialogBtnLeft.text = buttonText
        binding.tvDialogBtnLeft.setOnClickListener {
            // The listener may be null, in which case the button only dismisses.
            listener?.onClick(it)
            dismiss()
        }
    }

    fun setOneButton(buttonText: String, listener: View.OnClickListener?) {
        binding.tvDialogBtnLeft.visibility = View.GONE
        binding.tvDialogBtnRight.visibility = View.GONE
        binding.tvDialogBtnOne.visibility = View.VISIBLE
        binding.tvDialogBtnOne.text = buttonText
        binding.tvDialogBtnOne.setOnClickListener {
            listener?.onClick(it)
            dismiss()
        }
    }

    fun setRightButton(buttonText: String, listener: View.OnClickListener? = null) {
        binding.tvDialogBtnRight.visibility = View.VISIBLE
        binding.tvDialogBtnOne.visibility = View.GONE
        binding.tvDialogBtnRight.text = buttonText
        binding.tvDialogBtnRight.setOnClickListener {
            listener?.onClick(it)
            dismiss()
        }
    }

}
