/*
 * Lets the user choose one of four preset avatars and submit the choice as a file-name string.
 * Tapping an avatar, or passing a matching name to setDefaultHeader, gives that avatar a blue
 * border, turns the other three white and records its name in headerType. Submit sends the name to
 * the OPInterface and closes the popup. setCallBack must run before submit, because op is
 * lateinit.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.sysavan.stugroup.R
import com.sysavan.stugroup.ui.impl.OPInterface

import de.hdodenhof.circleimageview.CircleImageView

import razerdp.basepopup.BasePopupWindow

class SelectHeaderPopup(context: Context) : BasePopupWindow(context) {

    lateinit var op : OPInterface

    val cImage1: CircleImageView  = findViewById(R.id.cimg_header1)
    val cImage2: CircleImageView  = findViewById(R.id.cimg_header2)
    val cImage3: CircleImageView  = findViewById(R.id.cimg_header3)
    val cImage4: CircleImageView  = findViewById(R.id.cimg_header4)

    val tvCancel: TextView = findViewById(R.id.tv_cancel)
    val tvSubmit: TextView = findViewById(R.id.tv_submit)

    /**
     * Holds the chosen avatar's file name. Until an avatar is picked or setDefaultHeader matches,
     * submit sends this initial value.
     */
    var headerType  = ""

    init {
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvSubmit.setOnClickListener {
            // The callback runs before dismiss; cancel dismisses without calling it.
            op.clickOP(headerType)
            dismiss()
        }

        cImage1.setOnClickListener {
            setHeader1()
        }
        cImage2.setOnClickListener {
            setHeader2()
        }
        cImage3.setOnClickListener {
            setHeader3()
        }
        cImage4.setOnClickListener {
            setHeader4()
        }

    }

    /**
     * Names other than the four listed leave the current highlight and headerType unchanged.
     */
    fun setDefaultHeader(header : String){
        if("1@2x.png" == header){
            setHeader1()
        }else if("2@2x.png" == header){
            setHeader2()
        }else if("3@2x.png" == header){
            setHeader3()
        }else if("4@2x.png" == header){
            setHeader4()
        }
    }

    private fun setHeader1(){
        cImage1.setBorderColorResource(R.color.heander_blue)
        cImage2.setBorderColorResource(R.color.white)
        cImage3.setBorderColorResource(R.color.white)
        cImage4.setBorderColorResource(R.color.white)
        headerType = "1@2x.png"
    }

    private fun setHeader2(){
        cImage1.setBorderColorResource(R.color.white)
        cImage2.setBorderColorResource(R.color.heander_blue)
        cImage3.setBorderColorResource(R.color.white)
        cImage4.setBorderColorResource(R.color.white)
        headerType = "2@2x.png"
    }

    private fun setHeader3(){
        cImage1.setBorderColorResource(R.color.white)
        cImage2.setBorderColorResource(R.color.white)
        cImage3.setBorderColorResource(R.color.heander_blue)
        cImage4.setBorderColorResource(R.color.white)
        headerType = "3@2x.png"
    }

    private fun setHeader4(){
        cImage1.setBorderColorResource(R.color.white)
        cImage2.setBorderColorResource(R.color.white)
        cImage3.setBorderColorResource(R.color.white)
        cImage4.setBorderColorResource(R.color.heander_blue)
        headerType = "4@2x.png"
    }

    fun setCallBack(opInterface: OPInterface){
        op = opInterface
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_select_header)
    }
}
