/*
 * Feeds an AudioRecorder from handler messages: with what 0 the chunk is queued through
 * onResultAdded, and with what 2 it is marked as the last chunk through finishAfter. A wrong
 * object type is logged for what 0 and ignored for what 2. setTarget can swap the recorder.
 */
package com.zennolia.xsrmservice.audio2;

import android.util.Log;

import com.zennolia.xsrmservice.model.AudioChunk;

public class ServiceHandler extends android.os.Handler{
    private AudioRecorder target;

    @Override
    public void handleMessage(android.os.Message msg){
        super.handleMessage(msg);
        switch (msg.what){
            case 0:
                if(msg.obj instanceof AudioChunk){
                    AudioChunk buffer = (AudioChunk) msg.obj;
                    target.onResultAdded(buffer);
                }else{
                    Log.e("XSRMService", "Incorrect type of message has been sent.");
                }
                break;
            case 2:
                if(msg.obj instanceof AudioChunk){
                    AudioChunk buffer = (AudioChunk)msg.obj;
                    target.finishAfter(buffer);
                }
                break;
        }
    }

    public ServiceHandler(AudioRecorder target){
        this.target = target;
    }

    public void setTarget(AudioRecorder target){
        this.target = target;
    }
}
