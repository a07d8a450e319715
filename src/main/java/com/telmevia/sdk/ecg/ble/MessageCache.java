/*
 * Persists MessageBean objects with Java serialization in a directory FileStorage picks from a
 * timestamp, and feeds them back to a MessageListener on replay. Each instance opens at most one
 * output file, named by the current time in milliseconds, and appends every written object to it.
 * replayAll reads only the files listed at construction; clear deletes the directory's files and
 * then the directory.
 */
package com.telmevia.sdk.ecg.ble;

import com.telmevia.sdk.ecg.bean.MessageBean;
import com.telmevia.sdk.ecg.prefs.FileStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 *  Stores received messages as serialized objects in a per-day directory and replays them.
 */
public class MessageCache {

    ArrayList<File> files = new ArrayList<>();
    File dir;
    MessageListener listener;
    public ObjectOutputStream outputStream;

    public MessageCache(long timestamp, MessageListener listener) {
        this.listener = listener;
        this.dir = FileStorage.INSTANCE.getDayDir(timestamp);
        File[] fs = this.dir.listFiles();
        // Stored in reverse while replayAll walks from the end, so files replay in the order
        // listFiles returned them; files created after construction are never replayed by this
        // instance.
        for (int i = fs.length - 1; i >= 0; i--) {
            this.files.add(fs[i]);
        }
    }

    private void replayFile(File file) {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            MessageBean ins;
            // The usual exit from this loop is the EOFException readObject throws at end of file,
            // which the IOException handler prints before closing; every object read before it has
            // already reached the listener.
            while ((ins = (MessageBean) ois.readObject()) != null) {
                if (this.listener != null) {
                    this.listener.onMessage(ins);
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e22) {
                    e22.printStackTrace();
                }
            }
        } catch (IOException e3) {
            e3.printStackTrace();
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e32) {
                    e32.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e4) {
            e4.printStackTrace();
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e42) {
                    e42.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            throw th;
        }
    }

    public void clear() {
        File[] fs = this.dir.listFiles();
        for (int i = fs.length - 1; i >= 0; i--) {
            fs[i].delete();
        }
        // The directory is removed only if every file deletion succeeded, since File.delete fails
        // on a non-empty directory.
        this.dir.delete();
    }

    public void write(MessageBean ins) {
        if (this.outputStream == null) {
            try {
                this.outputStream = new ObjectOutputStream(new FileOutputStream(new File(this.dir, String.valueOf(System.currentTimeMillis()))));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.writeObject(ins);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    public void replayAll() {
        int i = this.files.size();
        while (true) {
            i--;
            if (i >= 0) {
                File file = this.files.get(i);
                replayFile(file);
            } else {
                return;
            }
        }
    }

    public interface MessageListener {
        void onMessage(MessageBean messageBean);
    }
}
