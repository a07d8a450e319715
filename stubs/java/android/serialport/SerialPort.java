// Stand-in for android.serialport.SerialPort (the Android-SerialPort-API JNI library, not on Maven
// Central): the device node is opened read-write as a file (a missing node fails to open, as a real
// port does); input comes through its channel, so
// close() (or interrupting the reader) wakes a read that is waiting, and output goes straight to its
// descriptor, so a waiting read does not hold writes up. Baud is a terminal setting, not a file
// property, and is ignored.
package android.serialport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;

public class SerialPort {
    private final RandomAccessFile file;

    public SerialPort(File device, int baudrate) throws SecurityException, IOException {
        if (!device.exists()) throw new IOException("No such device: " + device);
        file = new RandomAccessFile(device, "rw");
    }

    public InputStream getInputStream() {
        return Channels.newInputStream(file.getChannel());
    }

    // Writes go straight to the descriptor: a channel stream would wait for the channel's lock,
    // which a reader blocked in read() holds.
    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file.getFD());
    }

    public void close() throws IOException {
        file.close();
    }
}
