/*
 * Finds, opens and listens to one external MIDI keyboard, turning its bytes into MidiEvent
 * messages for a Handler and notes for a NoteRecorder. A device is chosen by its
 * manufacturer|product key: an exact match in knownDevices, or a prefix match against
 * savedDevices. onDeviceAdded and register open a match through openDevice, and the asynchronous
 * open finishes in DeviceOpenedHandler or the Bluetooth scan callback, both ending in onConnected.
 * init must run first: it fetches the MidiManager and builds the chain forwardReceiver, then
 * RunningStatusFilter, then the decoding receiver. onConnected attaches that chain to the output
 * port.
 */
package com.zennolia.xsrmservice.midi;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.PracticeSession;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.model.Frame;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Extends MidiManager.DeviceCallback so that register can pass this instance to
 * registerDeviceCallback.
 */
public class MidiController extends MidiManager.DeviceCallback {
    protected PracticeSession service;

    public static final int DEFAULT_FLAGS;
    /**
     * Keeps register from adding this callback twice, and unregister from removing it when it was
     * never added.
     */
    protected boolean callbackRegistered;
    /**
     * Set by onConnected; gates every message the decoder posts, and together with active it gates
     * note events.
     */
    public boolean ready;
    /**
     * Set only by tryActivate; note-on and note-off handling does nothing until it is true.
     */
    public boolean active;
    protected boolean savedState;
    protected MidiManager midiManager;
    protected MidiDeviceInfo deviceInfo;
    /**
     * 2 for an output port plus 1 for an input port, so a keyboard with both gives 3. The low bit
     * of 3 makes DeviceOpenedHandler open the input. disconnect resets it to 0.
     */
    protected int portCount;
    protected MidiDevice device;
    protected MidiOutputPort outputPort;
    protected RunningStatusFilter parser;
    /**
     * Attached to the output port in onConnected and detached in disconnect; it only passes bytes
     * on to parser.
     */
    protected MidiReceiver forwardReceiver;
    protected MidiInputPort inputPort;
    protected NoteRecorder synth;
    /**
     * nanoOffset and millisOffset are sampled together at the end of init, mapping port
     * nanoseconds to wall-clock milliseconds as (ns - nanoOffset) / 1000000 + millisOffset.
     */
    protected long nanoOffset;
    protected long millisOffset;
    /**
     * Set when the scan callback starts opening the Bluetooth device, so repeat results for the
     * same address are skipped; the Bluetooth removal path clears it.
     */
    protected boolean bleConnecting;

    /**
     * Key of the device being opened; openDevice starts a new open only while it is null, and
     * disconnect clears it.
     */
    protected String currentKey;
    protected Handler handler = null;
    /**
     * Held weakly so the controller does not keep an Activity alive; getContext returns null once
     * it is collected or unset.
     */
    protected WeakReference<Context> contextRef;

    protected String bleAddress = "";
    protected String defaultName = "";

    /**
     * Prefix pattern for matchesSavedDevice, built from knownDevices keys and from devices that
     * connected.
     */
    class SavedDevice{
        public String manufacturer;
        public String product;
    }

    /**
     * Exact manufacturer|product keys. Every add here, in the constructor, addKnownDevice and
     * onConnected, also appends a matching SavedDevice.
     */
    protected Set<String> knownDevices = new HashSet<>();
    /**
     * Keys that getAvailableDevices and addKnownDevice skip.
     */
    protected Set<String> ignoredDevices = new HashSet<>();
    protected List<SavedDevice> savedDevices = new ArrayList<>();

    /**
     * Stamps the bytes with the current nanoTime. Returns false only when send throws an
     * IOException; with no input port it returns true without sending.
     */
    private boolean sendBytes(byte[] bytes, int count){
        long ns = System.nanoTime();
        // Copied to a local so the null check and the send use the same port.
        MidiInputPort port = inputPort;

        if (port == null)
            return true;

        try {
            port.send(bytes, 0, count, ns);
        } catch (IOException e){
            String msg = "send midi failed " + e;

            return false;
        }

        return true;
    }

    /**
     * Lets callers poll the recorder: returns null when there is no recorder or no pending frame,
     * otherwise takes the next frame.
     */
    public Frame getSynthState(){

        if (synth == null)
            return null;

        boolean has_frame = synth.pending.size() > 0;

        if (!has_frame)
            return null;

        return synth.takeFrame();
    }

    /**
     * Returns an empty string instead of null so keys built from it never contain the text null in
     * the manufacturer part; a device with product X and no manufacturer gives key |X.
     */
    protected String getManufacturer(Bundle properties){
        String manufacturer;

        manufacturer = properties.getString(MidiDeviceInfo.PROPERTY_MANUFACTURER);

        if (manufacturer == null)
            manufacturer = "";

        return manufacturer;
    }

    /**
     * With an empty manufacturer only the product prefix must match; otherwise both must match.
     * Saved MIDIPLUS and FOLDING PIANO matches manufacturer MIDIPLUS, product FOLDING PIANO 88. A
     * null product never matches.
     */
    protected boolean matchesSavedDevice(String manufacturer, String product){
        if (product == null)
            return false;

        int size = savedDevices.size();

        for(int i = 0; i < size; ++i){
            SavedDevice saved = savedDevices.get(i);

            if ("".equals(manufacturer)) {
                if (product.startsWith(saved.product))
                    return true;
            } else if (manufacturer.startsWith(saved.manufacturer)
                    && product.startsWith(saved.product)
            ){
                return true;
            }
        }

        return false;
    }

    /**
     * Runs once the device and output port are open. It shows the key, stores the device in
     * midi_dev as the last one used, and adds it to both lists. Then it marks ready, switches the
     * service options and attaches the parser chain to the output port.
     */
    protected void onConnected() {
        Context context;
        StringBuilder sb;
        MidiDeviceInfo info = device.getInfo();
        Bundle properties = info.getProperties();
        String manufacturer = getManufacturer(properties);
        String product = properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT);
        String key = manufacturer + '|' + product;

        sb = new StringBuilder();
        sb.append("");
        sb.append(key);
        sb.append("");
        String msg = sb.toString();

        context = getContext();

        if (context != null)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

        context = getContext();

        if (context != null && product != null){
            // commit writes synchronously, so getCurrentDevice and the next constructor read this
            // device back.
            SharedPreferences prefs = context.getSharedPreferences("midi_dev", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("manufacturer", manufacturer);
            editor.putString("product", product);
            editor.commit();
            key = manufacturer + '|' + product;

            if (!knownDevices.contains(key)) {
                knownDevices.add(key);
                SavedDevice saved = new SavedDevice();
                saved.manufacturer = manufacturer;
                saved.product = product;
                savedDevices.add(saved);
            }
        }

        // tryActivate requires this flag; notifyDisconnected clears it again.
        AppConfig.forceRefresh = true;


        ready = true;
        // remember the service state so it can be restored on disconnect
        savedState = XSRMService.isRunning();
        XSRMService.startWithOptions(false, false);
        MidiOutputPort port = outputPort;

        // Attaching after ready is set means control messages from the first packet already pass
        // the ready check.
        if (port != null)
            port.connect(forwardReceiver);

        if(service != null){
            service.notifyMidiAttached();
        }
    }

    /**
     * Waits for a scan result whose address equals bleAddress and opens that device over Bluetooth
     * once, using bleConnecting to skip repeats; the result is delivered on the main looper.
     */
    private ScanCallback bleScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice bleDevice = result.getDevice();

            if (bleDevice == null)
                return;

            String msg = "Found ble device: " + bleDevice.getAddress();

            if (bleDevice.getAddress().equals(bleAddress) ){
                if (bleConnecting)
                    return;

                msg = "Ble Addr found: " + bleAddress;
                bleConnecting = true;

                // Follows the same steps as DeviceOpenedHandler, except that deviceInfo and
                // portCount are set here from the opened device and no input port is opened.
                midiManager.openBluetoothDevice(bleDevice, new MidiManager.OnDeviceOpenedListener() {
                    @Override
                    public void onDeviceOpened(MidiDevice device) {
                        if (device == null){
                            notifyDisconnected();
                            disconnect();
                            return;
                        }

                        MidiDeviceInfo info = device.getInfo();

                        if (info.getOutputPortCount() > 0) {
                            deviceInfo = info;
                            // bit 2 marks the output port, bit 1 an input port
                            portCount = 2;
                            if (info.getInputPortCount() > 0) {
                                portCount++;
                            }

                            MidiController.this.device = device;
                            outputPort = device.openOutputPort(0);

                            if (outputPort == null) {
                                notifyDisconnected();
                                disconnect();
                                return;
                            }

                            onConnected();
                        } else {
                            // A device without an output port gives no notes, so it is closed
                            // before the controller resets.
                            try {
                                device.close();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            notifyDisconnected();
                            disconnect();
                        }
                    }
                }, new Handler(Looper.getMainLooper()));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            String msg = "Ble onScanFailed(): " + errorCode;

            // any failure other than an already running scan ends in an exception
            if (errorCode != ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                ScanCallback callback = MidiController.this.bleScanCallback;
                throw new NullPointerException();
            }
        }
    };

    /**
     * Acts only when the current device is removed and is a Bluetooth device, then clears
     * bleConnecting so a later scan result can reconnect.
     */
    private MidiManager.DeviceCallback deviceCallback = new MidiManager.DeviceCallback() {
        @Override
        public void onDeviceAdded(MidiDeviceInfo info) {
        }

        @Override
        public void onDeviceRemoved(MidiDeviceInfo info) {
            if(info.getType() == MidiDeviceInfo.TYPE_BLUETOOTH && info.equals(deviceInfo)) {
                MidiDevice lostDevice = device;
                notifyDisconnected();
                disconnect();
                bleConnecting = false;
            }
        }

        @Override
        public void onDeviceStatusChanged(MidiDeviceStatus status) {
        }
    };

    /**
     * Builds the known and saved lists from the built-in key and the last device stored in
     * midi_dev, and creates the recorder. It does not touch the MidiManager, so init must follow.
     */
    public MidiController(Context context, PracticeSession ss, Set<String> predefine_ble) {

        service = ss;

        if (context != null)
            contextRef = new WeakReference<Context>(context);

        knownDevices.add("MIDIPLUS|FOLDING PIANO");

        knownDevices.removeAll(ignoredDevices);

        savedDevices.clear();

        for(String key:knownDevices) {
            // The pipe is escaped because split takes a regular expression; MIDIPLUS|FOLDING PIANO
            // gives MIDIPLUS and FOLDING PIANO.
            String[] parts = key.split("\\|");
            SavedDevice saved = new SavedDevice();
            saved.manufacturer = parts[0];
            saved.product = parts[1];
            savedDevices.add(saved);
        }


        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("midi_dev", Context.MODE_PRIVATE);
            String manufacturer = prefs.getString("manufacturer", null);
            String product = prefs.getString("product", null);

            // On first run both preference values are null, and addKnownDevice ignores the pair.
            addKnownDevice(manufacturer, product);
        }

        synth = new NoteRecorder(XSRMService.getAssetLoader());
    }

    /**
     * Every call builds a NoteOffEvent and posts it as message 0x1d when a handler is set. The
     * recorder releases the note even with no handler. Nothing happens until both ready and active
     * are true.
     */
    public void dispatchEvent(int channel, long timestamp, int note, int velocity){
        Handler handler;
        MidiEvent event;

        if (!ready || !active)
            return;

        handler = this.handler;

        event = new NoteOffEvent(channel, timestamp, note, velocity);

        if (handler != null) {
            Message msg = handler.obtainMessage(0x1d, event);
            handler.sendMessage(msg);
        }

        synth.noteOff(note, timestamp);
    }

    /**
     * Passing null makes getContext return null, which stops init, skips the toast and preference
     * save in onConnected, and ends getCurrentDevice's fallback.
     */
    public void setActivity(Activity activity){
        if (activity != null)
            contextRef = new WeakReference<Context>(activity);
        else
            contextRef = null;
    }

    public void setMode(XSServiceEnums.InstrumentType mode){
        synth.setMode(mode);
    }

    /**
     * The recorder gets the same handler, and its notifications are enabled only when the handler
     * is non-null.
     */
    public void setHandler(Handler handler){

        this.handler = handler;

        synth.handler = handler;
        synth.notifyEnabled = (handler != null);
    }

    /**
     * Adds the pair to both lists unless either part is null, the key is already known, or it is
     * ignored; a repeat of a known key is a no-op.
     */
    protected void addKnownDevice(String manufacturer, String product){
        if (manufacturer == null || product == null)
            return;

        String key = manufacturer + '|' + product;

        if (knownDevices.contains(key))
            return;

        if (ignoredDevices.contains(key))
            return;

        knownDevices.add(key);
        SavedDevice saved = new SavedDevice();
        saved.manufacturer = manufacturer;
        saved.product = product;
        savedDevices.add(saved);
    }

    /**
     * deviceInfo and currentKey are cleared first so a new open can start even if a close throws.
     * The port is detached from forwardReceiver before it is closed. An IOException is swallowed,
     * and fields after the failing close keep their values.
     */
    protected void disconnect() {
        try {
            deviceInfo = null;
            currentKey = null;

            if (outputPort != null) {
                outputPort.disconnect(forwardReceiver);
                outputPort.close();
            }

            outputPort = null;

            if (device != null) {
                device.close();
            }

            device = null;
            portCount = 0;
        }catch(IOException e){

        }
    }

    protected Context getContext(){
        if (contextRef == null)
            return null;

        return contextRef.get();
    }

    /**
     * Returns the open device's info if there is one. Otherwise it prefers the available device
     * matching the manufacturer and product last saved in midi_dev, then the first available
     * device, else null.
     */
    public MidiDeviceInfo getCurrentDevice(){
        MidiDevice midi_device = device;

        if (midi_device != null) {
            MidiDeviceInfo info = midi_device.getInfo();
            return info;
        }

        Context context = getContext();

        if (context == null)
            return null;

        SharedPreferences prefs = context.getSharedPreferences("midi_dev", Context.MODE_PRIVATE);
        String saved_manufacturer = prefs.getString("manufacturer", null);
        String saved_product = prefs.getString("product", null);
        List<MidiDeviceInfo> list = getAvailableDevices();
        int size = list.size();

        for(int i = 0; i< size; i++){
            MidiDeviceInfo info = list.get(i);
            Bundle properties = info.getProperties();
            String manufacturer = getManufacturer(properties);
            String product = properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT);

            // manufacturer is non-null from getManufacturer, and product is non-null because
            // getAvailableDevices keeps only devices with a product. A null saved value simply
            // never matches.
            if (manufacturer.equals(saved_manufacturer) && product.equals(saved_product)){
                return info;
            }
        }

        if (size > 0) {
            MidiDeviceInfo info = list.get(0);
            return info;
        }

        return null;
    }


    /**
     * Keeps non-virtual devices that have an output port and a product name and whose key is not
     * ignored. The list is empty while midiManager is null, before init or after release.
     */
    public List<MidiDeviceInfo> getAvailableDevices() {
        ArrayList<MidiDeviceInfo> list = new ArrayList<>();
        MidiManager manager = midiManager;

        if (manager == null)
            return list;

        MidiDeviceInfo[] infos = manager.getDevices();

        for(int i = 0; i < infos.length; ++i) {
            MidiDeviceInfo info = infos[i];

            if (info.getType() == MidiDeviceInfo.TYPE_VIRTUAL)
                continue;

            int outputs = info.getOutputPortCount();

            if (outputs > 0){
                Bundle properties = info.getProperties();
                String manufacturer = getManufacturer(properties);
                String product = properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT);

                if (product != null){
                    String key = manufacturer + '|' + product;

                    if (ignoredDevices.contains(key))
                        continue;

                    list.add(info);
                }
            }
        }

        return list;
    }

    /**
     * True only once both the device and its output port are stored, which is just before
     * onConnected runs.
     */
    public boolean isConnected(){
        if (device != null && outputPort != null)
            return true;

        return false;
    }

    /**
     * Must run after a context is set and before register or openDevice, which use midiManager and
     * the receivers built here.
     */
    public void init(){
        Context context = getContext();

        if (context == null)
            return;

        // Without the MIDI service (no device list) the input parser is still built: an opened port feeds it.
        midiManager = (MidiManager) context.getSystemService(Context.MIDI_SERVICE);

        List<MidiDeviceInfo> list =  getAvailableDevices();
        int size = list.size();

        // A single available device is taken as the keyboard and added to the known lists, so
        // register will open it.
        if (size == 1){
            MidiDeviceInfo info = list.get(0);
            Bundle properties = info.getProperties();
            String manufacturer = getManufacturer(properties);
            String product = properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT);

            this.addKnownDevice(manufacturer, product);
        }

        // Decodes each whole message handed on by RunningStatusFilter. SysEx settings under 0x70
        // or 0x45 become control events, and note-on and note-off channel messages become note
        // events.
        parser = new RunningStatusFilter(new MidiReceiver() {
            @Override
            public void onSend(byte[] data, int offset, int count, long timestamp) {
                int channel;

                // With nanoOffset 5,000,000,000 and millisOffset 1,000, a port time of
                // 5,250,000,000 ns becomes 250,000,000 / 1,000,000 + 1,000 = 1,250 ms.
                timestamp -= nanoOffset;
                timestamp = timestamp/1000000L;
                timestamp += millisOffset;

                int i = offset+1;

                int command = data[offset];
                int size = Utf8Lengths.sequenceLength((byte) command);

                int value = command & 0xff;

                if (value >= 0xf0) {
                    int setting_type = 0;
                    int setting_value = 0;
                    int channel_among_channels = 0;
                    int setting_index = 0;

                    switch (value) {
                        case 0xf0: // SysEx
                            // The five reads below need status, four data bytes and the
                            // terminator, six bytes in all; shorter SysEx messages are ignored.
                            if (count < 6)
                                break;
                            setting_type = (int) data[i++] & 0xff;
                            channel_among_channels = (int) data[i++] & 0xff;
                            setting_index = (int) data[i++] & 0xff;
                            setting_value = (int) data[i++] & 0xff;

                            byte end_sysex = data[i++];

                            // Setting 0x70/0/0: value 0 is a press and 1 a release; other values
                            // post nothing. The blocks below test distinct type/channel/index
                            // combinations, so at most one fires per message.
                            if (setting_type == 0x70 && channel_among_channels == 0 && setting_index ==0
                                && end_sysex == (byte)0xf7
                            )
                            {
                                if (setting_value == 0){
                                    if (ready && handler != null) {
                                        Message msg;
                                        MidiEvent event = new ButtonEvent(timestamp, true);
                                        msg = handler.obtainMessage(0x1d, event);
                                        handler.sendMessage(msg);
                                    }
                                } else if (setting_value == 1){
                                    if (ready && handler != null) {
                                        Message msg;
                                        MidiEvent event = new ButtonEvent(timestamp, false);
                                        msg = handler.obtainMessage(0x1d, event);
                                        handler.sendMessage(msg);
                                    }
                                }
                            }

                            // Setting 0x70/0/1: value 1 is a release and every other value a
                            // press.
                            if (setting_type == 0x70 && channel_among_channels == 0 && setting_index == 1
                                && end_sysex == (byte)0xf7
                            ) {
                                if (setting_value == 1) {
                                    if (ready && handler != null) {
                                        Message msg;
                                        MidiEvent event = new PedalEvent(timestamp, false);
                                        msg = handler.obtainMessage(0x1d, event);
                                        handler.sendMessage(msg);
                                    }
                                }else{
                                    if (ready && handler != null) {
                                        Message msg;
                                        MidiEvent event = new PedalEvent(timestamp, true);
                                        msg = handler.obtainMessage(0x1d, event);
                                        handler.sendMessage(msg);
                                    }
                                }
                            }

                            // Setting 0x70/1/0 forwards the raw value unchanged.
                            if (setting_type == 0x70 && channel_among_channels == 0x1
                                    && setting_index == 0x00 && end_sysex == (byte)0xf7
                            ) {
                                if (ready && handler != null) {
                                    Message msg;
                                    MidiEvent event = new ControlEvent(timestamp, setting_value);
                                    msg = handler.obtainMessage(0x1d, event);
                                    handler.sendMessage(msg);
                                }
                            }

                            // Setting 0x70/0/15 counts as a reset only when its value is 0.
                            if (setting_type == 0x70 && channel_among_channels == 0x0
                                    && setting_index == 15 && setting_value ==0
                                    && end_sysex == (byte)0xf7
                            ) {

                                if (ready && handler != null) {
                                    Message msg;
                                    MidiEvent event = new ResetEvent(timestamp);
                                    msg = handler.obtainMessage(0x1d, event);
                                    handler.sendMessage(msg);
                                }

                            }

                            // Setting 0x45/4/0 forwards its value as a mode change.
                            if (setting_type == 0x45 && channel_among_channels == 0x4
                                    && setting_index == 0 && end_sysex == (byte)0xf7
                            ) {
                                
                                if (ready && handler != null) {
                                    Message msg;
                                    MidiEvent event = new ModeEvent(timestamp, setting_value);
                                    msg = handler.obtainMessage(0x1d, event);
                                    handler.sendMessage(msg);
                                }

                            }

                            break;
                        default:
                            break;
                    }
                }

                // The low nibble is the channel and bits 4 to 6 select the kind: 0x93 gives
                // channel 3 and kind 1 (note on), 0x83 gives kind 0 (note off). Other kinds are
                // ignored.
                if (value >= 0x80 && value < 0xf0) {
                    // command
                    channel = value & 0xf;
                    int out = (value >> 4) & 0x7;

                    switch (out) {
                        case 0x0:
                            dispatchEvent(channel, timestamp, (int)data[i], (int)data[i+1]);
                            break;

                        case 0x1:
                            byte value1 = data[i++];
                            byte value2 = data[i++];

                            // A note-on with velocity 0 is handled as a note-off, following the
                            // MIDI convention.
                            if (value2 == 0){
                                dispatchEvent(channel, timestamp, value1, value2);
                            } else if (ready && active) {
                                Message msg;
                                NoteOnEvent event = new NoteOnEvent(channel, timestamp, (int)value1, (int)value2);

                                if (handler != null) {
                                    msg = handler.obtainMessage(0x1d, event);
                                    handler.sendMessage(msg);
                                }

                                // The recorder receives the same id as the posted event.
                                synth.noteOn((int)value1, (int)value2, timestamp, event.id);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        // parser.send routes the bytes into RunningStatusFilter.onSend.
        forwardReceiver = new MidiReceiver() {
            @Override
            public void onSend(byte[] data, int offset, int count, long timestamp) throws IOException {
                parser.send(data, offset, count, timestamp);
            }
        };

        // Android MIDI port timestamps use the System.nanoTime clock, so the two clocks are
        // sampled back to back to align them.
        millisOffset = System.currentTimeMillis();
        nanoOffset = System.nanoTime();
    }

    /**
     * unregister also disconnects. With midiManager null, getAvailableDevices returns empty and
     * openDevice refuses until init runs again.
     */
    public void release(){
        unregister();
        midiManager = null;
    }

    /**
     * unregister first drops any callback and open device, so calling this while connected
     * reconnects. Each available device is then offered to onDeviceAdded. Only the first match
     * opens, because openDevice sets deviceInfo at once.
     */
    public void register(){
        unregister();

        if(callbackRegistered == false){
            midiManager.registerDeviceCallback(this, new Handler(Looper.getMainLooper()));
            callbackRegistered = true;
        }

        List<MidiDeviceInfo> list =  getAvailableDevices();
        int size = list.size();

        if (size == 1){
            MidiDeviceInfo info = list.get(0);
            Bundle properties = info.getProperties();
            String manufacturer = getManufacturer(properties);
            String product = properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT);

            this.addKnownDevice(manufacturer, product);
        }

        for(int i=0; i < size; ++i){
            MidiDeviceInfo info = list.get(i);
            onDeviceAdded(info);
        }
    }

    /**
     * Tells the session, clears forceRefresh so tryActivate fails until the next connection, and
     * restores the service with the state saved in onConnected, false if none was saved.
     */
    protected void notifyDisconnected(){
        if(service != null){
            service.notifyMidiDetached();
        }

        AppConfig.forceRefresh = false;

        XSRMService.startWithOptions(savedState, savedState);
    }

    /**
     * Does nothing before init; otherwise it removes the callback if it was registered and then
     * disconnects.
     */
    public void unregister(){
        MidiManager manager = midiManager;
        if (manager == null)
            return;

        if (callbackRegistered == true) {
            manager.unregisterDeviceCallback(this);
            callbackRegistered = false;
        }

        disconnect();
    }

    public boolean sendQuery() {
        if (inputPort == null)
            return false;

        sendBytes(new byte[]{}, 5);
        return true;
    }

    public boolean sendAck() {
        if (inputPort == null)
            return false;

        sendBytes(new byte[]{}, 5);
        return true;
    }

    public boolean sendHeartbeat() {
        if (inputPort == null)
            return false;

        sendBytes(new byte[]{}, 5);
        return true;
    }

    public boolean sendPing() {
        if (inputPort == null)
            return false;

        sendBytes(new byte[]{}, 5);
        return true;
    }

    /**
     * Sets active only when upgradeRequired and forceRefresh are both true and a device is ready,
     * and returns whether it did.
     */
    public boolean tryActivate(){
        if(AppConfig.upgradeRequired == false)
            return false;

        if (AppConfig.forceRefresh == false)
            return false;

        if (ready == false)
            return false;

        active = true;

        return true;
    }

    /**
     * True when exactly one device is available, or when any available device matches knownDevices
     * exactly or savedDevices by prefix, the same tests onDeviceAdded uses.
     */
    public boolean hasAutoConnectDevice(){
        boolean result = false;
        MidiManager manager = midiManager;

        if (manager == null)
            return false;

        List<MidiDeviceInfo> list = getAvailableDevices();

        int size = list.size();

        if (size == 1)
            return true;

        for(int i = 0; i < size; ++i){
            MidiDeviceInfo info = list.get(i);
            Bundle properties = info.getProperties();
            String manufacturer = getManufacturer(properties);
            String product = properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT);
            String key = manufacturer + '|' + product;

            if (knownDevices.contains(key)) {
                return true;
            }
        }

        for(int i = 0; i < size; ++i){
            MidiDeviceInfo info = list.get(i);
            Bundle properties = info.getProperties();
            String manufacturer = getManufacturer(properties);
            String product = properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT);

            if (matchesSavedDevice(manufacturer, product))
                return true;
        }

        return result;
    }

    /**
     * Returns true if an asynchronous open started, or if this device is already open or being
     * opened. Returns false with no manager or null info, while another device is opening, and
     * when the device has no output port or an empty product.
     */
    public boolean openDevice(MidiDeviceInfo info){
        boolean result = false;
        Bundle properties;
        String manufacturer, product;

        MidiManager manager = midiManager;

        if (manager == null)
            return result;

        if (info == null)
            return false;

        // A different open device is closed first, so opening a second keyboard replaces the
        // first.
        if (device != null) {
            if (device.getInfo() == info || device.getInfo().equals(info))
                return true;
            disconnect();
        }

        int outports = info.getOutputPortCount();

        if (outports > 0){
            // deviceInfo is set when an open starts, so these checks also cover an open still
            // pending.
            if (deviceInfo == info)
                return true;
            if (deviceInfo != null && deviceInfo.equals(info))
                return true;
            if (deviceInfo != null)
                return result;

            deviceInfo = info;
            // bit 2 marks the output port, bit 1 an input port
            portCount = 2;
            if (info.getInputPortCount() > 0) {
                portCount++;
            }

            properties = info.getProperties();

            manufacturer = getManufacturer(properties);
            product = properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT);

            if (TextUtils.isEmpty(product) == false && currentKey == null){

                currentKey = manufacturer + '|' + product;
                // The result arrives on the main looper in DeviceOpenedHandler, which completes
                // the connection.
                manager.openDevice(info, new DeviceOpenedHandler(this, info), new Handler(Looper.getMainLooper()));
                result = true;
            }
        }

        return result;
    }

    /**
     * Opens a newly added device whose key is known or matches a saved prefix, but only while no
     * device is open or opening.
     */
    @Override
    public void onDeviceAdded(MidiDeviceInfo info) {
        Bundle properties = info.getProperties();
        String manufacturer = getManufacturer(properties);
        String product = properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT);
        String key = manufacturer + '|' + product;

        boolean shouldOpen = false;

        shouldOpen = knownDevices.contains(key);

        if (shouldOpen == false)
            shouldOpen = this.matchesSavedDevice(manufacturer, product);

        if (shouldOpen && deviceInfo == null) {
            openDevice(info);
        }
    }

    @Override
    public void onDeviceStatusChanged(MidiDeviceStatus status) {

    }

    @Override
    public void onDeviceRemoved(MidiDeviceInfo info) {
        // Calling equals on info lets deviceInfo be null; with nothing open, any removal is
        // ignored.
        if(info.equals(deviceInfo)) {
            notifyDisconnected();
            disconnect();
        }
    }

    static {
        DEFAULT_FLAGS = 0;
    }

}
