/*
 * Dispatches handler messages to a BufferListener on the Looper thread: a chunk with what 0 goes
 * to finishAfter, a chunk with what 2 goes to fillSegments, and other messages are dropped.
 */
package com.zennolia.xsrmservice.audio2;

import com.zennolia.xsrmservice.model.AudioChunk;

public class ListenerHandler extends android.os.Handler{

    private BufferListener listener;

    /**
     * Must be set before the first matching message arrives.
     */
    public void setListener(BufferListener listener){
        this.listener = listener;
    }

    @Override
    public void handleMessage(android.os.Message msg){
        super.handleMessage(msg);
        switch (msg.what){
            case 0:
                if(msg.obj instanceof AudioChunk){
                    AudioChunk buffer = (AudioChunk) msg.obj;
                    listener.finishAfter(buffer);
                }
                break;
            case 2:
                if(msg.obj instanceof AudioChunk){
                    AudioChunk buffer = (AudioChunk)msg.obj;
                    listener.fillSegments(buffer);
                }
                break;
        }
    }

}
