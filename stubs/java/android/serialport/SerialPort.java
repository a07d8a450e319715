// Stand-in for android.serialport.SerialPort (the Android-SerialPort-API JNI library, not on Maven
// Central): the device node is opened read-write as a file and its streams handed out. Baud is a
// terminal setting, not a file property, and is ignored.
package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {
    private final RandomAccessFile file;

    public SerialPort(File device, int baudrate) throws SecurityException, IOException {
        file = new RandomAccessFile(device, "rw");
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file.getFD());
    }

    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file.getFD());
    }

    public void close() throws IOException {
        file.close();
    }
}
