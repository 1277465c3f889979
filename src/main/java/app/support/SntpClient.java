package app.support;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTPClient
 * 
 * This class is used to fetch CurrentTime from NTP Server. 
 */
public class SntpClient {
	private long ntpTime;
	private long referenceTime;
	
	/**
     * Read 4 bytes in network byte order (big-endian) as an unsigned value.
     */
    private long readUnsignedInt(byte[] buffer, int offset) {
    	// Java bytes are signed, so a set top bit is mapped back to 128..255, e.g. byte -1 becomes
    	// 255.
    	int b1 = (buffer[offset] & 0x80) == 0x80 ? (buffer[offset] & 0x7f) + 128 : buffer[offset];
    	int b2 = (buffer[offset + 1] & 0x80) == 0x80 ? (buffer[offset + 1] & 0x7f) + 128 : buffer[offset + 1];
    	int b3 = (buffer[offset + 2] & 0x80) == 0x80 ? (buffer[offset + 2] & 0x7f) + 128 : buffer[offset + 2];
    	int b4 = (buffer[offset +3] & 0x80) == 0x80 ? (buffer[offset + 3] & 0x7f) + 128 : buffer[offset + 3];
    	return (((long) b1) << 24)
               + (((long) b2) << 16) 
               + (((long) b3) << 8) 
               + ((long) b4);
    }
	
    /**
     * Reads an 8 byte NTP timestamp and converts it to milliseconds since the epoch.
     */
    private long readTimestampMillis(byte[] buffer, int offset) {
            long seconds = readUnsignedInt(buffer, offset);
            long fraction = readUnsignedInt(buffer, offset + 4);
            // 2208988800 is the seconds offset between the NTP epoch (1900) and the Unix epoch
            // (1970). The fraction is in units of 1/2^32 s, e.g. 0x80000000 gives 500 ms.
            return ((seconds - 2208988800L) * 1000L) + ((fraction * 1000L) / 0x100000000L);
    }

    /**
     * Writes 8 byte NTP-format timestamp at specified location in buffer 
     * in big-endian format.
     */
    private void writeTimestamp(byte[] buffer, int offset, long time) {
            long seconds = (time / 1000L);
            long milliseconds = time - (seconds * 1000L);
            seconds += 2208988800L;

            buffer[offset++] = (byte) (seconds >> 24);
            buffer[offset++] = (byte) (seconds >> 16);
            buffer[offset++] = (byte) (seconds >> 8);
            buffer[offset++] = (byte) (seconds >> 0);

            // Millis to a 1/2^32 s fraction, e.g. 500 ms gives 0x80000000. Only the top three
            // bytes are kept.
            long fraction = milliseconds * 0x100000000L / 1000L;
            buffer[offset++] = (byte) (fraction >> 24);
            buffer[offset++] = (byte) (fraction >> 16);
            buffer[offset++] = (byte) (fraction >> 8);

            // low order byte of the NTP fractional part is filled with a random value
            buffer[offset++] = (byte) (Math.random() * 255.0);
    }
    
    public long getNtpTime() {
    	return ntpTime;
    }
    
    public long getReferenceTime() {
    	return referenceTime;
    }
    
    // get time from NTP time server.
    // return false if unsuccessful.
    public boolean requestTime(String timeServer, int timeout) {
       DatagramSocket socket = null;
       try {
            socket = new DatagramSocket();
           socket.setSoTimeout(timeout);
           InetAddress address = InetAddress.getByName(timeServer);
           byte[] buffer = new byte[48];
           // 123 is the standard NTP port. The same buffer is reused for the reply, so the request
           // bytes get overwritten.
           DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);

           //  set mode = 3 (client) and version = 3
           //  mode is in low 3 bits of first byte
           //  version is in bits 3-5 of first byte
           buffer[0] = 0x1b;

           //  get current time and write it to the request packet
           long requestTime = System.currentTimeMillis();
           // Elapsed ticks are measured with a monotonic clock, so wall-clock changes during the
           // round trip do not skew responseTime.
           long requestTicks = SystemClock.elapsedRealtime();
           writeTimestamp(buffer, 40, requestTime);
           socket.send(request);

           // read response
           DatagramPacket response = new DatagramPacket(buffer, buffer.length);
           socket.receive(response);
           long responseTicks = SystemClock.elapsedRealtime();
           long responseTime = requestTime + (responseTicks - requestTicks);

           //  extract the results
           long originateTime = readTimestampMillis(buffer, 24);
           long receiveTime = readTimestampMillis(buffer, 32);
           long transmitTime = readTimestampMillis(buffer, 40);
           // E.g. originate 1000, receive 1600, transmit 1610, response 1210 gives ((600) + (400))
           // / 2 = 500 ms.
           long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
        
           // correct the local time by the clock offset
           ntpTime = responseTime + clockOffset;
           // Callers can derive current time later as ntpTime + (elapsedRealtime() -
           // referenceTime).
           referenceTime = responseTicks;
           
           
       } catch (Exception e) {
    	   DebugLog.logDebug("SntpClient","request time failed: " + e);
           return false;
       } finally {
           if (socket != null) {
               socket.close();
           }
       }
       return true;
    }

}
