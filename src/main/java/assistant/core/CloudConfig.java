/*
 * Keeps a ConfigHandler of named configuration items that are loaded from and written back to XML
 * files in the config/ directory under mPath. Initial picks the file. With a channel it parses
 * local_record and then the channel file into one handler and starts mDownloader on a new thread.
 * Without a channel it reads local_record only. appendConfig and deleteConfig change the handler,
 * rewrite the chosen file, send the new list to the UIMessenger and wake the Uploader.
 */
package assistant.core;

import android.content.Context;

import com.tordabex.amazon.ConfigHandler;
import com.tordabex.amazon.ConfigWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CloudConfig extends AbsCloud {
    public static final String KEY_CfgName = "cfgName";
    private final String mLocalFileName = "local_record";
    private final String mCloudDirectory = "config/";
    protected Uploader mUploader;
    protected Runnable mDownloader;
    private ConfigHandler mHandler;
    protected String mFileName;
    private UIMessenger mUIMessenger;
    private ConfigWriter mConfigWriter = new ConfigWriter();

    /**
     * A handler exists from construction, so configList, appendConfig and deleteConfig can run
     * before Initial. However, mFileName is only set by Initial.
     */
    public CloudConfig(Context context, UIMessenger uiMessenger) {
        super(context);
        mHandler = new ConfigHandler();
        mUploader = new Uploader();
        mDownloader = new Runnable() {
            @Override
            public void run() {
            }
        };
        mUIMessenger = uiMessenger;
        buildDir(mCloudDirectory);
    }

    /**
     * Only one type string maps to "4". Every other value gives "-1".
     */
    protected String convertType(String type) {
        if(type.equals("Wookong-M"))
            return Integer.toString(4);
        return Integer.toString(-1);
    }

    public void Initial(String channel) {
        mFileName = channel;
        // If local_record is missing or fails to parse, mHandler is null and the next call reads
        // the channel file alone. If the channel file fails to parse, onParse returns null and the
        // fallback starts empty, without the local items as well.
        mHandler = loadLocalFile(mLocalFileName);
        mHandler = loadLocalFile(mFileName, mHandler);
        if (mHandler == null)
            mHandler = new ConfigHandler();

        // mDownloader runs on its own thread, and Initial returns without waiting for it.
        Thread t = new Thread(mDownloader);
        t.start();
    }

    public void Initial() {
        mFileName = mLocalFileName;
        mHandler = loadLocalFile(mFileName);
        if (mHandler == null)
            mHandler = new ConfigHandler();
    }

    /**
     * Returns null when the file is missing or fails to parse; Initial then starts an empty
     * handler, as appendConfig, deleteConfig and getCfgContent need one.
     */
    protected ConfigHandler loadLocalFile(String file) {
        File f = new File(mPath +mCloudDirectory + file);
        if (f.exists())
            return onParse(f, null);
        return null;
    }

    /**
     * With no base handler this is the single-file load. With one, the file is parsed into that
     * same handler, and a missing file returns the handler unchanged.
     */
    protected ConfigHandler loadLocalFile(String file, ConfigHandler hd) {
        ConfigHandler hdLocal = null;
        if (hd == null)
            hdLocal = loadLocalFile(file);
        else {
            File f = new File(mPath +mCloudDirectory + file);
            if (f.exists())
                hdLocal =  onParse(f, hd);
            else
                hdLocal =  hd;
        }
        return hdLocal;
    }

    public void configList(){
        if(mHandler != null)
            mUIMessenger.configLst(mHandler.getContent());
    }

    /**
     * The in-memory handler changes first, then the file is rewritten from the whole handler. Only
     * after that does the UI get the new list and the uploader get woken.
     */
    public void appendConfig(String cfgName, String cfgTime, String cfgContent){
        mHandler.appendItem(cfgName, cfgTime, cfgContent);
        File f = new File(mPath +mCloudDirectory + mFileName);
        createFile(f);
        WriteFileContent(f, mHandler);
        mUIMessenger.configLst(mHandler.getContent());
        mUploader.Awake();
    }

    /**
     * Same sequence as appendConfig, with the item removed by name.
     */
    public void deleteConfig(String name){
        mHandler.deleteItem(name);
        File f = new File(mPath +mCloudDirectory + mFileName);
        createFile(f);
        WriteFileContent(f, mHandler);
        mUIMessenger.configLst(mHandler.getContent());
        mUploader.Awake();
    }

    public String getCfgContent(String name){
        return mHandler.getItemData(name);
    }

    /**
     * An empty handler leaves an empty file instead of an XML document, and errors while creating
     * it are ignored. Otherwise the whole content is written as XML, with mFileName passed as the
     * name.
     */
    protected void WriteFileContent(File f, ConfigHandler hd) {
        if (hd.getContent().isEmpty()) {
            f.delete();
            try {
                f.createNewFile();
            } catch (IOException e) {
            }
            return;
        }
        try {
            FileOutputStream stream = new FileOutputStream(f);
            mConfigWriter.writeXml(hd.getContent(), mFileName, stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses into the handler given, or into a new one when none is given. Any open or parse error
     * is printed and null is returned, so callers get null instead of a partly read handler.
     */
    protected ConfigHandler onParse(File f, ConfigHandler sourceHandler) {
        if (sourceHandler == null)
            sourceHandler = new ConfigHandler();
        try {
            sourceHandler.saxParser(new FileInputStream(f));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sourceHandler;
    }

    public void close() {
        mUploader.close();
    }

    /**
     * close clears mRunning and then calls Awake, which notifies on the Uploader's own monitor.
     */
    protected class Uploader implements Runnable {
        private boolean mRunning = false;

        public void close() {
            mRunning = false;
            Awake();
        }

        public void Awake() {
            synchronized (this) {
                notify();
            }
        }

        @Override
        public void run() {
            mRunning = true;
        }
    }
}
