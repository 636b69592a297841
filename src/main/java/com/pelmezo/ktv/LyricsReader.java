/*
 * Reads a file laid out as a 48-byte text header, three 40-byte directory entries and then the
 * lyric data. load reads the header first. Only when the header starts with the v1.0 marker does
 * it read the entries and then the lyrics that directly follow them, sized by the first entry's
 * length. The results stay in fields returned by getLyrics and getLyricBytes. stop makes later
 * reads report end of stream, and rewind seeks past the lyrics.
 */
package com.pelmezo.ktv;

import com.pelmezo.android.stb.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LyricsReader {

    /**
     * One directory record: a 32-byte name followed by a little-endian length and offset; the
     * offset is stored but not used for seeking.
     */
    class LsFileEntry {
        
        String fileName = null;
        int fileLength = 0;
        int fileOffset = 0;
        @Override
        public String toString() {
            return String.format("szFileName %s nFileLen %d nFileOffSet %s ", fileName,fileLength,fileOffset);
        }
        
    }
    /**
     * Applies to the header and the lyric text but not to entry names, so setCharset must be
     * called before load to take effect.
     */
    private String charset = "GBK";
    private LsFileEntry[] entries = null;
    MediaSource source = null;
    /**
     * Set by readHeader and never cleared, so they keep their value across repeated load calls.
     */
    private boolean isV10 = false;  
    private boolean isV11 = false;  
    private boolean stopped = false;
    private String lyricText = null;
    private int lyricLength = 0;
    private byte[] lyricBytes = null;

    
    /**
     * Combines the first four bytes, lowest byte first; masking with 0xFF prevents sign extension.
     * Example: {0x10, 0x27, 0x00, 0x00} gives 0x2710 = 10000. A top byte of 0x80 or more yields a
     * negative int.
     */
    public int readIntLE(byte[] arr) {
        int ret = (arr[0] & 0XFF);
        ret = ret | (arr[1] & 0XFF) << 8;
        ret = ret | (arr[2] & 0XFF) << 16;
        ret = ret | (arr[3] & 0XFF) << 24;
        return ret;
    }



    /**
     * After stop this returns -1 without touching the source, which ends the reads in readEntries
     * and readLyrics.
     */
    public int read(byte[] data, int offset, int length) throws IOException   {
        if (stopped == true) {
            return -1;
        }
        return source.read(data, offset, length);
    }
    
    /**
     * Trimming removes padding around the header text before the prefix checks. A short read
     * returns with both flags unchanged. A v1.1 header sets only isV11, and load does not read
     * entries for it.
     */
    public void readHeader() {
        byte[] data = new byte[48];
        int ret = 0;
        try {
            ret = this.read(data, 0, 48);
            if (ret != 48) {
                Logger.error("LSHelper", "readHeadData: readData error" + ret + " != " + 48);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
       
        String strHead = null;
        try {
            strHead = new String(data, this.charset).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (strHead.startsWith("THUNDERSTONE_MUSIC v1.0")) {
            isV10 = true;
        }
        if (strHead.startsWith("THUNDERSTONE_MUSIC v1.1")) {
            isV11 = true;
        }
        Logger.error("LSHelper",
                "checkLSHead: head error " + strHead);

    }

    public LyricsReader(MediaSource source) {
        super();
        
        
        if (source == null) {
            return;
        }

        this.source = source;
        
        this.entries = new LsFileEntry[3];
        for (int i = 0; i < this.entries.length; i++ ) {
            this.entries[i] = new LsFileEntry();
        }
        this.stopped = false;
        
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void close() {
        try {
            if (source != null) {
                source.close();
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }


    
    public byte[] getLyricBytes() {
        return lyricBytes;
    }

    public String getLyrics() {
        return lyricText;
    }

    public boolean isV11() {
        return isV11;
    }

    /**
     * The source is read sequentially, so the header, the entries and the lyrics must be read in
     * this order.
     */
    public void load() {
        this.stopped = false;
        
        this.readHeader();
        if (this.isV10) {
            this.readEntries();
            this.readLyrics();
        }
        
    }
    

    /**
     * A short read returns at once, so that record and every later one keep a null name and a zero
     * length.
     */
    public void readEntries() {

        for (int i = 0; i < this.entries.length; ++i) {
            int ret = 0;
            byte[] szFileName = new byte[32];
            byte[] nFileLen = new byte[4];
            byte[] nFileOffSet = new byte[4];
    
            try {
                ret = this.read(szFileName, 0, 32);
                if (ret != 32) {
                    Logger.error("LSHelper", "readHeadData: readDataerror");
                    return;
                }
                ret = this.read(nFileLen, 0, 4);
                if (ret != 4) {
                    Logger.error("LSHelper", "readHeadData: readData error");
                    return;
                }
                ret = this.read(nFileOffSet, 0, 4);
                if (ret != 4) {
                    Logger.error("LSHelper", "readHeadData: readData error");
                    return;
                }
                // Names are decoded with the platform default charset, not the configured one.
                this.entries[i].fileName = new String(szFileName).trim();
                this.entries[i].fileLength = this.readIntLE(nFileLen);
                this.entries[i].fileOffset = this.readIntLE(nFileOffSet);
                Logger.debug("LSHelper",
                        "readHeadData: " +  String.format("[%d] %s",i,this.entries[i].toString()));
            } catch (IOException e) {
                e.printStackTrace();
            }
    
        }
       
        return ;

    }
     
    public String readLyrics() {

        // A negative length, which a top byte of 0x80 or more produces, is logged and treated as
        // zero.
        this.lyricLength = this.entries[0].fileLength;
        if (this.lyricLength < 0) {
            Logger.error("LSHelper", "readLyrics: invalid length " + this.lyricLength);
            this.lyricLength = 0;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(this.lyricLength, 8192));
        
        try {
            byte[] chunk = new byte[8192];
            int  ret = 0;
            // Reads at most 8192 bytes per pass and never past the stated length; for 20000 bytes
            // the passes read 8192, 8192 and 3616. A result of zero or -1 ends the loop early and
            // keeps whatever was already read.
            while (ret < this.lyricLength) {
                int n = this.read(chunk, 0, Math.min(chunk.length, this.lyricLength - ret));
                if (n <= 0) {
                    break;
                }
                out.write(chunk, 0, n);
                ret += n;
            }
            if (ret != this.lyricLength) {
                Logger.debug("LSHelper", "readLyrics: readData " + ret + " != " + this.lyricLength);
            } else {
                Logger.debug("LSHelper", "readLyrics: readData " + ret + " == " + this.lyricLength);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = out.toByteArray();
        
        lyricBytes = bytes;
        try {
            lyricText = new String(bytes, this.charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.debug("LSHelper", "readLyrics: " + lyricText  + " len" + lyricText.length());
        return lyricText;
    }

    // 跳过 48 字节文件头、3 个 40 字节条目和歌词数据
    public void rewind() {
        try {
            // 40 + 128 equals 48 + 3 × 40, so the target offset is 168 plus the lyric length.
            source.seek(40 + 128 + this.lyricLength);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        this.stopped = true;
    }



}
