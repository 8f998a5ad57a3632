/*
 * Holds a device name and a selection flag that starts false.
 */
package com.sysavan.stugroup.data.bean;

public class MidiDeviceBean {

    public String name;

    public boolean isSelected = false;
}
