/*
 * Waits delayMillis, then sends primaryData as one UDP datagram to owner.broadcastAddress on port
 * owner.mixMode, and then backupData to port mixMode + 1234. Each send uses its own socket, which
 * is closed in finally. Address and port are read from owner when the task runs, not when it is
 * built. Any exception, from an interrupted sleep, an unresolved host or a failed send, is printed
 * and ends the run, so a failed primary send also skips the backup.
 */
package com.zennolia.xsrmservice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class BroadcastSender implements Runnable {
    final byte[] primaryData;
    final String primaryLabel;
    final byte[] backupData;
    final String backupLabel;
    final int delayMillis;
    final PracticeSession owner;

    BroadcastSender(PracticeSession owner, int delayMillis, byte[] primaryData, String primaryLabel, byte[] backupData, String backupLabel) {
        this.owner = owner;
        this.delayMillis = delayMillis;
        this.primaryData = primaryData;
        this.primaryLabel = primaryLabel;
        this.backupData = backupData;
        this.backupLabel = backupLabel;
    }

    @Override
    public void run() {
        try {
            if (delayMillis > 0) Thread.sleep(delayMillis);
            DatagramSocket socket = new DatagramSocket();
            DatagramPacket packet;
            try {
                packet = new DatagramPacket(primaryData, primaryData.length, InetAddress.getByName(owner.broadcastAddress), owner.mixMode);
                socket.send(packet);
            } finally {
                socket.close();
            }
            final String result = "boardcast succeeded: " + primaryLabel;
            socket = new DatagramSocket();
            try {
                packet = new DatagramPacket(backupData, backupData.length, InetAddress.getByName(owner.broadcastAddress), owner.mixMode + 1234);
                socket.send(packet);
            } finally {
                socket.close();
            }
            final String result2 = "boardcast backup succeeded: " + backupLabel;
        } catch (Exception e) {
            e.printStackTrace();
            final String message = "boardcast with backup failed: " + primaryLabel;
        }
    }
}
