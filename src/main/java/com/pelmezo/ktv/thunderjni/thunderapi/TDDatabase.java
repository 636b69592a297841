/*
 * Wraps native database queries. Each request method encodes its text, bumps the nFlag sequence
 * and calls a native function. The returned record count goes into total, and the count usable now
 * goes into recvedTotal. Text is encoded as GBK, or with the platform default charset after
 * setUseUTF8(true). GetDatabaseAsync returns at once; native code later reports through
 * postEventFromNative, which posts to an EventHandler on one HandlerThread shared by all
 * instances. The async and context requests first release the previous handle in mNativeContext,
 * but only while IsReceived is true, meaning no async request is still outstanding.
 */
package com.pelmezo.ktv.thunderjni.thunderapi;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.model.BaseInfo;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class TDDatabase {
    public final static String TAG = "TDDatabase";
    /**
     * Shared by every instance: the instance initializer starts it when the first object is built,
     * and each object's EventHandler runs on its looper.
     */
    static HandlerThread handlerThread = null;
    /**
     * Bytes returned by getData; GetOnePicture stores its native result here and setData replaces
     * it.
     */
    byte[] data = null;
    /**
     * Record size last passed to native code as the outsize argument; the single-picture methods
     * set it to 1.
     */
    int unitSize = 0;
    /**
     * Record count reported by the most recent native call, or the number of file names for the
     * multi-picture methods.
     */
    int total = 0;
    /**
     * Records usable now: the limited queries clamp it to the limit, and an async completion
     * raises it to total.
     */
    int recvedTotal = 0;

    // Request sequence number; results tagged with an older value are discarded.
    protected int nFlag = 0;
    /**
     * False only while a GetDatabaseAsync request is outstanding; while false, new requests and
     * finalize do not release mNativeContext.
     */
    boolean IsReceived = true;

    /**
     * Created in the instance initializer on the shared looper; postEventFromNative sends events
     * through it.
     */
    private EventHandler mEventHandler;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUnitSize(int unitSize) {
        this.unitSize = unitSize;
    }

    /**
     * Values of Message.what that EventHandler acts on.
     */
    public static final int DATABASE_NOP = 0;
    public static final int DATABASE_RECVCOMPLETED = 1;
    public static final int DATABASE_ERROR = 100;

    public static final int DATABASE_ERROR_SOCKET = 1;
    public static final int DATABASE_ERROR_PLAYING = 2;

    public static final int ERROR_COMMUNICATE_FAILED = -2;

    public final static int EXTRA_ERROR_UNKNOW = -101;

    public final static int THUNDERBUSINESS_VERSION_1 = 0;
    public final static int THUNDERBUSINESS_VERSION_2 = 1;

    private static boolean useUTF8 = false;

    /**
     * Static, so it changes the encoding of later requests from every instance; requests that
     * encode with GBK directly ignore it.
     */
    public static void setUseUTF8(boolean enabled) {
        useUTF8 = enabled;

        requestUseUTF8 = enabled;
    }

    private static boolean requestUseUTF8 = false;

    /**
     * With the flag on, String.getBytes() uses the platform default charset (UTF-8 on Android);
     * otherwise the text is encoded as GBK.
     */
    private byte[] getBytes(String str) throws UnsupportedEncodingException {
        if (requestUseUTF8) {
            return str.getBytes();
        } else {
            return str.getBytes("GBK");
        }
    }

    /**
     * Starts a native query that finishes later: the returned count is stored at once, and
     * completion arrives as a DATABASE_RECVCOMPLETED event carrying this call's nFlag.
     */
    public int GetDatabaseAsync(String fromStr, int extra, int limit) {
        int nSize = 0;
        setUnitSize(extra);
        byte[] toStr = null;
        try {
            // If encoding fails, the stack trace is printed and null is passed on to native code,
            // as in every request method here.
            toStr = getBytes(fromStr);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // While an earlier async request is pending, its context is not released here; the handler
        // frees it when its stale-flag event arrives.
        if (IsReceived) {
            ReleaseNativeContext();
        }

        // Cleared so no handle from the previous request stays visible until the new one is set.
        mNativeContext = 0;
        IsReceived = false;

        // Bumping the flag before the call makes events from earlier requests fail the flag checks
        // in EventHandler and setNativeContext(int, int).
        ++nFlag;
        nSize = GetNativeDatabaseAsync(new WeakReference<TDDatabase>(this), toStr, extra, limit, nFlag);
        total = nSize;

        // A limit of 0 or less means no limit. For example, 250 records with limit 100 give
        // recvedTotal 100, and with limit 0 they give 250.
        if (nSize <= limit || limit <= 0) {
            recvedTotal = nSize;
        } else {
            recvedTotal = limit;
        }

        return nSize;
    }

    /**
     * Bumps nFlag, but neither releases the current context nor changes IsReceived.
     */
    public int GetCloudSongData(String pid, int nSize) {
        setUnitSize(nSize);
        byte[] toPid = null;
        try {
            toPid = getBytes(pid);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ++nFlag;
        total = GetNativeCloudSongData(toPid, nSize);
        recvedTotal = total;
        return total;
    }

    /**
     * Blocking counterpart of GetDatabaseAsync: it uses the same context release and the same
     * limit rule, but marks the result received as soon as the native call returns.
     */
    public int GetDatabaseToContext(String request, int nSize, int limit) {
        setUnitSize(nSize);
        byte[] toRequest = null;
        try {
            toRequest = getBytes(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (IsReceived == true) {
            ReleaseNativeContext();
        }
        mNativeContext = 0;

        ++nFlag;

        total = GetNativeDatabaseToContext(toRequest, nSize, limit);
        IsReceived = true;
        if (total <= limit || limit <= 0) {
            recvedTotal = total;
        } else {
            recvedTotal = limit;
        }
        return total;
    }

    /**
     * Always encodes as GBK, whatever setUseUTF8 says, and logs the encoded length; recvedTotal
     * equals total because no limit applies.
     */
    public int GetDataFromThunderBusiness(String request, int nSize, int requestType) {

        setUnitSize(nSize);
        byte[] toRequest = null;
        try {
            toRequest = request.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.debug("cSet length " + toRequest.length);
        ++nFlag;

        total = GetNativeThunderBusinessDataToContext(toRequest, nSize, requestType);
        recvedTotal = total;
        return total;
    }

    /**
     * Same flow as GetDataFromThunderBusiness, with the pay-specific native call and no logging.
     */
    public int GetDataFromThunderBusinessForPay(String request, int nSize, int requestType) {

        setUnitSize(nSize);
        byte[] toRequest = null;
        try {
            toRequest = request.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ++nFlag;

        total = GetNativeThunderBusinessDataForPayToContext(toRequest, nSize, requestType);
        recvedTotal = total;
        return total;
    }

    /**
     * The picture bytes are returned and also kept in data; total and unitSize are both set to 1.
     */
    public byte[] GetOnePicture(String fileName) {
        total = 1;
        unitSize = 1;

        ++nFlag;

        data = GetOnePictureFromDatabase(fileName);

        return data;
    }

    /**
     * nFlag is not bumped and data is left as it was.
     */
    public boolean GetOnePictureSaveToFile(String ip, String savePath, String fileName) {
        total = 1;
        unitSize = 1;

        return GetOnePictureFromDatabaseSaveToFile(ip, savePath, fileName);
    }

    /**
     * total becomes the number of names, or stays unchanged for a null array; ret is passed
     * through to the native call.
     */
    public boolean GetPicturesSaveToFile(String ip, String savePath, String[] fileName, int[] ret) {

        if (fileName != null) {
            total = fileName.length;
        }

        return GetPicturesFromDatabaseSaveToFile(ip, savePath, fileName, ret);
    }

    /**
     * Delegates with a limit of 0.
     */
    public int GetDatabase(String request, int nSize) {
        return GetDatabase(request, nSize, 0);
    }

    /**
     * Only encodes and queries; no counter, flag or context field is touched.
     */
    public int GetMovieIsNotExist(String request) {
        byte[] toRequest = null;
        try {
            toRequest = getBytes(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return GetNativeMovieIsNotExist(toRequest);
    }

    /**
     * The result counts as received when the native call returns, and recvedTotal is min(total,
     * limit); e.g. total 40 with limit 25 gives 25.
     */
    public int GetDatabase(String request, int nSize, int limit) {

        setUnitSize(nSize);
        byte[] toRequest = null;
        try {
            toRequest = getBytes(request);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        ++nFlag;

        total = GetNativeDatabase(toRequest, nSize, limit);
        IsReceived = true;

        if (total > limit) {
            recvedTotal = limit;
        } else {
            recvedTotal = total;
        }

        return total;
    }

    /**
     * Same as the three-argument overload but aimed at the given address; request and address are
     * always GBK-encoded, and a null address stays null.
     */
    public int GetDatabase(String request, int nSize, int limit, String strAddress) {

        setUnitSize(nSize);
        byte[] toRequest = null;
        byte[] strAddr = null;
        try {
            strAddr = TDStringHelper.toGbkBytes(strAddress);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            toRequest = request.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        ++nFlag;

        total = GetNativeDatabaseByIp(toRequest, nSize, limit, strAddr);
        IsReceived = true;

        if (total > limit) {
            recvedTotal = limit;
        } else {
            recvedTotal = total;
        }

        return total;
    }

    /**
     * The encoding comes from BaseInfo.getBytesWithLanguageType for langType instead of from
     * setUseUTF8; otherwise it behaves like GetDatabase(request, nSize, limit).
     */
    public int GetDatabase(String request, int extra, int limit, int langType) {

        setUnitSize(extra);
        byte[] toStr = null;
        try {
            toStr = BaseInfo.getBytesWithLanguageType(request, langType);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        ++nFlag;

        total = GetNativeDatabase(toStr, extra, limit);
        IsReceived = true;

        if (total > limit) {
            recvedTotal = limit;
        } else {
            recvedTotal = total;
        }

        return total;
    }

    /**
     * No limit applies, so recvedTotal equals total; the current context is not released first.
     */
    public int GetDatabaseByGroupID(String request, int nSize, int GroupID) {

        setUnitSize(nSize);

        byte[] toRequest = null;

        try {
            toRequest = getBytes(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ++nFlag;

        total = GetNativeDatabaseByGroupID(toRequest, nSize, GroupID);
        IsReceived = true;

        recvedTotal = total;

        return total;
    }

    /**
     * The whole result counts as received at once, with recvedTotal equal to total.
     */
    public int GetDatabaseAllServer(String request, int nSize) {
        setUnitSize(nSize);

        byte[] toRequest = null;
        try {
            toRequest = getBytes(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        nFlag++;

        total = GetNativeDatabaseAllServer(toRequest, nSize);
        recvedTotal = total;
        IsReceived = true;

        return total;
    }

    /**
     * maxServer is passed to native code unchanged; nothing is clamped, so recvedTotal equals
     * total.
     */
    public int GetNativeThunderService(String request, int nSize, int maxServer) {

        setUnitSize(nSize);
        byte[] toRequest = null;

        try {
            toRequest = getBytes(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ++nFlag;

        total = GetNativeThunderServiceDataToContext(toRequest, nSize, maxServer);
        recvedTotal = total;
        return total;
    }

    /**
     * Same as GetNativeThunderService, plus the server IP passed as a Java string.
     */
    public int GetDataFromThunderServiceByIP(String request, int nSize, int maxServer, String serverIP) {

        setUnitSize(nSize);
        byte[] toRequest = null;

        try {
            toRequest = getBytes(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ++nFlag;

        total = GetNativeThunderServiceDataToContextByIP(toRequest, nSize, maxServer, serverIP);
        recvedTotal = total;
        return total;
    }

    /**
     * recvedTotal equals total, and IsReceived is not changed.
     */
    public int GetDataFromCloudKtvSong(String request, int nSize) {

        setUnitSize(nSize);
        byte[] toRequest = null;

        try {
            toRequest = getBytes(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ++nFlag;

        total = GetNativeCloudKtvSongDataToContext(toRequest, nSize);
        recvedTotal = total;
        return total;
    }

    /**
     * Same as GetDataFromCloudKtvSong with an explicit server IP string.
     */
    public int GetDataFromCloudKtvSongByIP(String request, int nSize, String serverIP) {

        setUnitSize(nSize);
        byte[] toRequest = null;

        try {
            toRequest = getBytes(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ++nFlag;

        total = GetNativeCloudKtvSongDataToContextByServerIP(toRequest, nSize, serverIP);
        recvedTotal = total;
        return total;
    }

    /**
     * Makes the same native call as GetDataFromCloudKtvSong, then decodes data with the platform
     * default charset; it returns null when data is null or empty.
     */
    public String GetDataFromCloudKtvSongStr(String request, int nSize) {

        String retStr = null;

        setUnitSize(nSize);
        byte[] toRequest = null;

        try {
            toRequest = getBytes(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ++nFlag;

        total = GetNativeCloudKtvSongDataToContext(toRequest, nSize);
        recvedTotal = total;
        // This local shadows the data field and only serves the null/empty check.
        byte[] data = getData();

        if (data != null && data.length > 0) {
            retStr = new String(getData());
        }

        return retStr;
    }

    public int getUnitSize() {
        return unitSize;
    }

    public int getTotal() {
        return total;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Holds the instance lock, the same one ReleaseNativeContext uses, so a store cannot
     * interleave with a release.
     */
    public void setNativeContext(int nativeContext) {
        synchronized (this) {
            mNativeContext = nativeContext;
        }
    }

    /**
     * For example, with nFlag at 5, a context tagged 4 is released at once, while one tagged 5
     * replaces mNativeContext.
     */
    public void setNativeContext(int nativeContext, int flag) {
        synchronized (this) {
            // A context from an outdated request is released instead of kept
            if (flag < nFlag) {
                ReleaseContext(nativeContext);
            } else {
                mNativeContext = nativeContext;
            }
        }
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Zeroing after the release means a second call hands 0 to ReleaseContext, not the same handle
     * again.
     */
    public void ReleaseNativeContext() {
        synchronized (this) {
            ReleaseContext(mNativeContext);
            mNativeContext = 0;
        }
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    private native int GetNativeDatabase(byte[] input, int outsize, int ret);

    private native int GetNativeDatabaseByIp(byte[] toRequest, int nSize, int ret, byte[] ip);

    /**
     * database receives a WeakReference to this object and reserve receives nFlag;
     * postEventFromNative casts its first argument back to that WeakReference.
     */
    private native int GetNativeDatabaseAsync(Object database, byte[] input, int outsize, int ret, int reserve);

    private native int GetNativeDatabaseToContext(byte[] input, int outsize, int ret);

    private native int GetNativeDatabaseAllServer(byte[] input, int nSize);

    private native int GetNativeDatabaseByGroupID(byte[] input, int outsize, int groupID);

    private native int GetNativeThunderServiceDataToContext(byte[] input, int outsize, int ret);

    private native int GetNativeThunderServiceDataToContextByIP(byte[] input, int outsize, int ret, String serverIP);

    private native int GetNativeCloudKtvSongDataToContext(byte[] input, int outsize);

    private native int GetNativeCloudKtvSongDataToContextByServerIP(byte[] input, int outsize, String serverIP);

    private native int GetNativeThunderBusinessDataToContext(byte[] input, int outsize, int requestType);

    private native int GetNativeThunderBusinessDataForPayToContext(byte[] input, int outsize, int requestType);

    private native int GetNativeCloudSongData(byte[] uuid, int outsize);

    private native byte[] GetOnePictureFromDatabase(String fileName);

    private native static boolean GetOnePictureFromDatabaseSaveToFile(String ip, String savePath, String fileName);

    private native static boolean GetPicturesFromDatabaseSaveToFile(String ip, String savePath, String[] fileName,
            int[] ret);

    private native static boolean GetBmpPicturesFromDatabaseSaveToFile(String ip, String savePath, String[] fileName,
            int picWidth, int picHigh, int[] ret, boolean allowZoom);

    private static native boolean GetThunderPicturesFromDatabaseSaveToBmpFile(String ip, String savePath,
            String[] fileName, int[] ret, boolean allowZoom);

    private native static int GetNativeMovieIsNotExist(byte[] fileName);

    /**
     * Static, so the event path can release a handle without an instance, e.g. after the object
     * has been collected.
     */
    private static native void ReleaseContext(int context);

    /**
     * Called by TDMainConfig while it is being constructed.
     */
    public static final native void native_init();

    /**
     * Native result handle for the current request; 0 means none is held.
     */
    public int mNativeContext;

    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;

    public boolean GetBmpPicturesSaveToFile(String ip, String savePath, String[] fileName, int picWidth, int picHigh,
            int[] ret) {

        if (fileName != null) {
            total = fileName.length;
        }

        return GetBmpPicturesFromDatabaseSaveToFile(ip, savePath, fileName, picWidth, picHigh, ret, true);
    }

    public boolean GetThunderPicturesSaveToBmp(String ip, String savePath, String[] fileName, int[] ret) {

        if (fileName != null) {
            total = fileName.length;
        }

        return GetThunderPicturesFromDatabaseSaveToBmpFile(ip, savePath, fileName, ret, true);
    }

    public static interface OnErrorListener {

    }

    public static interface OnCompletionListener {

    }

    /**
     * In each message, arg1 is the request flag and arg2 is the native context handle.
     */
    private class EventHandler extends Handler {
        private TDDatabase database;

        public EventHandler(TDDatabase database, Looper looper) {
            super(looper);

            this.database = database;
        }

        @Override
        public void handleMessage(Message mesg) {
            int mFlag = mesg.arg1;
            int lJavaContext = mesg.arg2;

            Logger.info(TAG, "msg (" + mesg.what + "," + mesg.arg1 + "," + mesg.arg2 + ")");

            switch (mesg.what) {
            case DATABASE_RECVCOMPLETED:
                // The event belongs to an earlier request, so its context is released here because
                // no request holds it any more.
                if (mFlag != database.nFlag) {
                    Logger.info(TAG, "received onCompletion event,but old Data!--------->>>>>");
                    ReleaseContext(lJavaContext);
                    break;
                }

                database.IsReceived = true;
                // The full count replaces the clamped value set by GetDatabaseAsync; e.g. 250
                // clamped to 100 becomes 250 again.
                database.recvedTotal = database.total;

                if (mOnCompletionListener != null) {
                }

                Logger.info(TAG, "received onCompletion event!>>>>>>>>>>>>>>>>>>>>>>>");
                break;
            case DATABASE_ERROR:
                Logger.error(TAG, "Error (" + mesg.arg1 + "," + mesg.arg2 + ")");

                if (mFlag != database.nFlag) {
                    Logger.info(TAG, "error event! And old Data!--------->>>>>");
                    ReleaseContext(lJavaContext);
                    break;
                }

                // An error also ends the pending request, so the next request releases
                // mNativeContext before it starts.
                database.IsReceived = true;

                if (mOnErrorListener != null) {

                }

                break;

            case DATABASE_NOP:
                break;

            default:
                Logger.error(TAG, "Unknown message type " + mesg.what);
                break;
            }
        }
    }

    // Called from native code; forwards the event to the handler thread.
    private static void postEventFromNative(Object databasectx, int what, int arg1, int arg2, Object obj) {
        // Only a weak reference is held across the native call, so a pending query does not keep
        // the object alive.
        TDDatabase database = (TDDatabase) ((WeakReference) databasectx).get();

        Logger.info(TAG, "post111!--------->>>>>");
        // The object has been collected, so completion and error contexts are released here; other
        // event types are dropped.
        if (database == null) {
            Logger.info(TAG, "post111222!--------->>>>>");
            if (what == TDDatabase.DATABASE_RECVCOMPLETED || what == TDDatabase.DATABASE_ERROR) {
                ReleaseContext(arg2);
            }

            return;
        }

        Logger.info(TAG, "post222!--------->>>>>");

        if (database.mEventHandler != null) {
            Message m = database.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            database.mEventHandler.sendMessage(m);
            Logger.info(TAG, "post333!--------->>>>>");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (IsReceived) {
            ReleaseNativeContext();
        }
    }

    {
        // The first instance starts the shared thread; later instances reuse its looper.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("TDDatabase");
            handlerThread.start();
        }
        mEventHandler = new EventHandler(this, handlerThread.getLooper());
    }
}
