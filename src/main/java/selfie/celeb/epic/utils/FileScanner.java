/*
 * Asks the system media scanner to index one or more files and reports back once. doScan opens the
 * connection, and once it is connected every path is submitted. Each completion raises a counter
 * until it equals the list size, and then the listener is called and the connection is closed.
 */
package selfie.celeb.epic.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class FileScanner implements
        MediaScannerConnection.MediaScannerConnectionClient {

    public interface ScanListener {
        void scanCompleted(Context context, Uri uri);
    }

    private int count = 0;

    private Context ctx;
    private MediaScannerConnection msc = null;
    private ArrayList<File> files;
    private ScanListener scanListener;

    public FileScanner(Context ctx, ArrayList<File> files, ScanListener scanListener) {
        this.ctx = ctx;
        this.files = files;
        this.scanListener = scanListener;
        this.msc = new MediaScannerConnection(ctx, this);
    }

    public FileScanner(Context ctx, File file, ScanListener scanListener) {
        this.ctx = ctx;
        this.files = new ArrayList<>();
        files.add(file);
        this.scanListener = scanListener;
        this.msc = new MediaScannerConnection(ctx, this);
    }

    public void doScan(){
        msc.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        for (File file : files) {
            msc.scanFile(file.getPath(), null);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        count++;
        // The Uri passed on comes from whichever scan finished last. With an empty list no scan is
        // submitted, so this point is never reached and the listener is never called.
        if(count == files.size()){
            if(scanListener!=null){
                scanListener.scanCompleted(ctx, uri);
            }
            msc.disconnect();
        }
    }
}
