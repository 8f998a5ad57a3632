/*
 * Waits delayMillis, then sends the message as one UDP datagram to owner.lastSenderAddress on port
 * owner.mixMode. The bytes come from getBytes(), which uses the platform default charset. The
 * socket is closed in finally, and any exception, including an interrupted sleep, is printed and
 * ends the run.
 */
package com.zennolia.xsrmservice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class CommandSender implements Runnable {
    final int delayMillis;
    final String message;
    final PracticeSession owner;

    CommandSender(PracticeSession owner, int delayMillis, String message) {
        this.owner = owner;
        this.delayMillis = delayMillis;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            if (delayMillis > 0) Thread.sleep(delayMillis);
            byte[] data = message.getBytes();
            DatagramSocket socket = new DatagramSocket();
            try {
                DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(owner.lastSenderAddress), owner.mixMode);
                socket.send(packet);
            } finally {
                socket.close();
            }
            String result = "Send command to teacher succeeded: " + message;
        } catch (Exception e) {
            e.printStackTrace();
            String result = "Send command to teacher failed: " + message;
        }
    }
}
