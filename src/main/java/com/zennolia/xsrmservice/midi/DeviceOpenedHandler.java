/*
 * Finishes an open started by MidiController.openDevice. If the device is null, or its output port
 * fails to open, it tells the owner and tears the owner down. Otherwise it stores the device and
 * output port in the owner's fields and runs onConnected. Only then, if the owner's portCount
 * marks an input port, it opens input port 0. onConnected therefore always runs before inputPort
 * is set.
 */
package com.zennolia.xsrmservice.midi;

import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;

class DeviceOpenedHandler implements MidiManager.OnDeviceOpenedListener {
    final MidiController owner;
    final MidiDeviceInfo deviceInfo;

    @Override
    public void onDeviceOpened(MidiDevice device) {
        if (device == null) {
            // notifyDisconnected comes first so the session and the service state are restored
            // before disconnect clears the device fields.
            this.owner.notifyDisconnected();
            this.owner.disconnect();
        } else {
            this.owner.device = device;
            this.owner.outputPort = device.openOutputPort(0);
            if (this.owner.outputPort == null) {
                this.owner.notifyDisconnected();
                this.owner.disconnect();
            } else {
                this.owner.onConnected();

                // bit 1 is set when the device has an input port
                if ((this.owner.portCount & 1) != 0) {
                    MidiDevice openedDevice = this.owner.device;
                    this.owner.inputPort = openedDevice.openInputPort(0);
                    MidiInputPort port = this.owner.inputPort;
                }
            }
        }
    }

    DeviceOpenedHandler(MidiController owner, MidiDeviceInfo deviceInfo) {
        this.owner = owner;
        this.deviceInfo = deviceInfo;
    }
}
