/*
 * Receives messages on its Looper thread and passes audio chunks to the callback: with what 0 the
 * chunk goes to process, and with what 2 the callback's ready flag is set and the chunk is stored
 * as pendingChunk. Other what values and objects that are not AudioChunk are ignored.
 */
package com.zennolia.xsrmservice.audio2;

import com.zennolia.xsrmservice.model.AudioChunk;

public class CallbackHandler extends android.os.Handler{
    private Callback2 callback;

    @Override
    public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case 0:
                // The callback must be an AudioProcessor, since both cases cast it to one.
                if (msg.obj instanceof AudioChunk) {
                    AudioChunk buffer = (AudioChunk) msg.obj;
                    ((AudioProcessor) callback).process(buffer);
                }
                break;
            case 2:
                if (msg.obj instanceof AudioChunk) {
                    AudioChunk buffer = (AudioChunk)msg.obj;
                    AudioProcessor r = (AudioProcessor)callback;
                    r.ready = true;
                    r.pendingChunk = buffer;
                }
                break;
        }
    }

    public void setCallback(Callback2 b){
        callback = b;
    }

    public static interface Callback2{

    }
}
