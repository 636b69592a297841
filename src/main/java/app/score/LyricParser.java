/*
 * Turns line-based tone text into a list of LyricToneData that covers the song from start to
 * finish. After angle brackets are stripped, each line is read as comma-separated start time, end
 * time, start pitch and end pitch, and a pitch pair of 127 and 127 marks a rest. Lines are walked
 * in adjacent pairs so each tone can see the next line's start time. Silent lead-in and tail tones
 * are added around the result.
 */
package app.score;

import android.text.TextUtils;
import android.util.Log;

import com.pelmezo.sdk.score.LyricToneData;

import java.util.ArrayList;
import java.util.List;

public class LyricParser {

    /**
     * Holds the last list returned by parse for other readers; every successful call overwrites
     * it.
     */
    public static List<LyricToneData> parsedTones;

    public static List<LyricToneData> parse(String vText) {
        // Null or empty input logs an error and returns null rather than an empty list.
        if (TextUtils.isEmpty(vText)) {
            Log.e("ParseSongTone", "lyric " + vText);
            return null;
        } else {
            List<LyricToneData> toneDatas = new ArrayList();
            // Windows line endings are normalized first so that split yields one entry per line.
            String[] dataLineArray = vText.replace("\r\n", "\n").split("\n");
            List<List<String>> dataLineList = new ArrayList();
            int lineCount = dataLineArray.length;

            for(int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
                String line = dataLineArray[lineIndex];
                List<String> dataList = new ArrayList();
                // Brackets are removed anywhere in the line, then the fields are split on commas.
                String[] datas = line.replace("<", "").replace(">", "").split(",");
                int fieldCount = datas.length;

                for(int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
                    String data = datas[fieldIndex];
                    dataList.add(data);
                }

                dataLineList.add(dataList);
            }

            int i = 0;

            for(int size = dataLineList.size(); i < size; ) {
                List<String> dataList = dataLineList.get(i);
                // Spaces are stripped before each of the first four fields is parsed.
                int startTime = NoteParser.parseInt(dataList.get(0).replaceAll(" ", ""));
                int endTime = NoteParser.parseInt(dataList.get(1).replaceAll(" ", ""));
                int startPitch = NoteParser.parseInt(dataList.get(2).replaceAll(" ", ""));
                int endPitch = NoteParser.parseInt(dataList.get(3).replaceAll(" ", ""));
                boolean rest = startPitch == 127 && endPitch == 127;
                // Because i advances here, the final line never becomes a tone of its own; it only
                // supplies nextTime to the line before it.
                ++i;
                if (i < size) {
                    int nextTime = NoteParser.parseInt(dataLineList.get(i).get(0));
                    // A rest is stretched to the next line's start so rests leave no holes, while
                    // a sung tone keeps its own end time.
                    if (rest) {
                        toneDatas.add(new LyricToneData(startTime, nextTime, startPitch, endPitch, rest));
                    } else {
                        toneDatas.add(new LyricToneData(startTime, endTime, startPitch, endPitch, rest));
                    }

                    List<String> next = dataLineList.get(i);
                    boolean nextRest = NoteParser.parseInt(next.get(2).replaceAll(" ", "")) == 127 && NoteParser.parseInt(next.get(3).replaceAll(" ", "")) == 127;
                    if (endTime != nextTime && !nextRest) { // 休止符前不插入间隙，句末音符直接接休止符
                        toneDatas.add(new LyricToneData(endTime, nextTime, 127, 127, false));
                    }
                }
            }

            LyricToneData lastToneData = toneDatas.get(0);
            // Prepends a rest that runs from -5000 to the first tone's start, giving a five-second
            // lead-in (with a first tone at 1000, this spans -5000 to 1000). The tail rest below
            // likewise runs five seconds past the last tone's end.
            LyricToneData startToneData = new LyricToneData(-5000L, lastToneData.getStartTime(), 127, 127, true);
            toneDatas.add(0, startToneData);
            lastToneData = toneDatas.get(toneDatas.size() - 1);
            LyricToneData endToneData = new LyricToneData(lastToneData.getEndTime(), lastToneData.getEndTime() + 5000L, 127, 127, true);
            toneDatas.add(endToneData);
            parsedTones = toneDatas;
            return toneDatas;
        }
    }
}
