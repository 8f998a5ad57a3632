/*
 * Lists MIDI devices by name, taking its data list through the base adapter constructor, and shows
 * the status label only on entries whose isSelected flag is set.
 */
package com.sysavan.stugroup.ui.adapter.group

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.MidiDeviceBean

class MidiDevicesInfoAdapter(data: MutableList<MidiDeviceBean>) :
    BaseQuickAdapter<MidiDeviceBean, BaseViewHolder>(
        R.layout.item_mide_device_info, data
    ) {
    override fun convert(holder: BaseViewHolder, item: MidiDeviceBean) {
        val tvDeviceName = holder.getView<TextView>(R.id.tv_device_name)
        val tvDeviceStatus = holder.getView<TextView>(R.id.tv_device_status)


        tvDeviceName.text=item.name

        // Using GONE rather than INVISIBLE means an unselected row reserves no space for the
        // label, and setting both states keeps recycled rows correct.
        if (item.isSelected){
            tvDeviceStatus.visibility=View.VISIBLE
        }else{
            tvDeviceStatus.visibility=View.GONE

        }

    }
}
