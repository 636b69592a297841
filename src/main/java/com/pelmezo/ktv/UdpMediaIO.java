/*
 * Reads a UDP multicast stream as a MediaSource. open takes the group address and port from the
 * URL and joins the group with a socket whose receives time out after 500 ms. read serves bytes
 * from one received datagram at a time and keeps the unread tail of a datagram in a 1500-byte
 * buffer for the next call. The reported size is fixed and seek does not move.
 */
package com.pelmezo.ktv;

import android.util.Log;

import com.pelmezo.android.stb.util.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class UdpMediaIO implements MediaSource {

    /**
     * Reported by getErrorType: 2 after socket creation failed, 0 after it succeeded.
     */
    private int status = 0;
    private int port;
    private String groupIp;

    private MulticastSocket socket;

    /**
     * Holds the datagram being consumed. bufferReadPos is the next unread byte and bufferAvailable
     * is the count still unread.
     */
    private byte[] buffer = new byte[1500];
    private final int bufferSize = 1500;
    private int bufferReadPos = 0;
    private int bufferAvailable = 0;

    public UdpMediaIO(){
    }

    @Override
    public int open(String url) throws IOException {
        int start = url.indexOf('@');
        int end = url.lastIndexOf(':');

        groupIp = url.substring(start + 1, end);
        port = Integer.valueOf(url.substring(end + 1));
        Logger.info("UdpMediaIO", "groupIp = " + groupIp + " port = " + port);

        // Returns 0 even when the socket could not be created. That failure shows later as read
        // returning -1 and in getErrorType.
        socket = createSocket(groupIp, port);
        return 0;
    }

    private MulticastSocket createSocket(String group, int port) {
        MulticastSocket socket;
        try {
            InetAddress groupAddr = InetAddress.getByName(group);

            socket = new MulticastSocket(port);
            // A receive with no data for 500 ms throws SocketTimeoutException, which leaves read
            // as an IOException.
            socket.setSoTimeout(500);
            socket.joinGroup(groupAddr);
            Log.d("UdpMediaIO", "setReceiveBufferSize = " + socket.getReceiveBufferSize());
            try {
                // Asks for four times the current receive buffer size. A refusal is only printed,
                // and the socket is still used.
                socket.setReceiveBufferSize(socket.getReceiveBufferSize() * 4);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Logger.error("UdpMediaIO", "Failed to create multicast socket: " + e.getMessage());
            status = 2;

            return null;
        }

        status = 0;

        return socket;
    }

    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        if(socket==null){
            return -1;
        }
        int totalLength = 0;
        // The address and port given to each receive packet are replaced by the sender's when a
        // datagram arrives.
        InetAddress groupAddr = InetAddress.getByName(groupIp);
        // Leftover bytes are served first. With 1316 bytes buffered and len 188, 188 are copied
        // and 1128 are left. With 100 left and len 2000, the 100 are copied and a new datagram is
        // read for the remaining 1900.
        if (bufferAvailable > 0) {
            if (bufferAvailable >= len) {
                System.arraycopy(buffer, bufferReadPos, buf, offset, len);
                bufferAvailable -= len;
                bufferReadPos += len;
                return len;
            } else {
                System.arraycopy(buffer, bufferReadPos, buf, offset, bufferAvailable);
                totalLength = bufferAvailable;
                offset += bufferAvailable;
                len -= bufferAvailable;
                bufferReadPos = 0;
                bufferAvailable = 0;
            }
        }

        // Requests of at least 1500 bytes receive straight into the caller's array. A datagram
        // longer than the space left is truncated by DatagramPacket.
        if (len >= bufferSize) {
            DatagramPacket packet = new DatagramPacket(buf, offset, len, groupAddr, port);
            socket.receive(packet);
            return totalLength + packet.getLength();
        }

        // Smaller requests receive a whole datagram into the internal buffer, copy up to len bytes
        // out and keep the rest.
        DatagramPacket packet = new DatagramPacket(buffer, 0, bufferSize, groupAddr, port);
        socket.receive(packet);
        bufferAvailable = packet.getLength();
        if (bufferAvailable <= 0) {
            return totalLength;
        }

        if(len > bufferAvailable){
            len = bufferAvailable;
        }

        bufferReadPos = 0;
        System.arraycopy(buffer, 0, buf, offset, len);
        bufferAvailable -= len;
        bufferReadPos += len;
        
        return totalLength + len;
    }

    @Override
    public long getSize() {
        // Always reports Integer.MAX_VALUE, whatever has been received.
        return Integer.MAX_VALUE;
    }

    @Override
    public long seek(long pos) throws IOException {
        // Nothing moves; the requested position is echoed back.
        return pos;
    }

    @Override
    public int getErrorType() {
        return status;
    }

    @Override
    public String getContentType() {
        return "UdpMediaIO";
    }

    @Override
    public void close() throws IOException {
        if(socket!=null) {
            socket.close();
        }

        return;
    }
}
