package com.zennolia.xsrmservice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one raw text command to owner.broadcastAddress on port owner.mixMode (XSRMService.
 * broadcastCommand). Unlike BroadcastSender there is no backup send. Sleeps and does network
 * I/O, so it belongs off the main thread; failures are only printed.
 */
class BroadcastTextTask implements Runnable {
    final int delayMillis;
    final byte[] data;
    final String label;
    final PracticeSession owner;

    BroadcastTextTask(PracticeSession owner, int delayMillis, byte[] data, String label) {
        this.owner = owner;
        this.delayMillis = delayMillis;
        this.data = data;
        this.label = label;
    }

    @Override
    public void run() {
        try {
            if (delayMillis > 0) Thread.sleep(delayMillis);
            DatagramSocket socket = new DatagramSocket();
            try {
                DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(owner.broadcastAddress), owner.mixMode);
                socket.send(packet);
            } finally {
                socket.close();
            }
            String result = "boardcast succeeded: " + label;
        } catch (Exception e) {
            e.printStackTrace();
            String result = "boardcast failed: " + label;
        }
    }
}
