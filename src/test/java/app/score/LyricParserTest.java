package app.score;

import static org.junit.Assert.assertEquals;

import com.pelmezo.sdk.score.LyricToneData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricParserTest {

    @Test
    public void insertsLeadInGapsRestsAndLeadOut() {
        List<LyricToneData> tones = LyricParser.parse("<1000, 1300, 60, 60>\n<1300, 1600, 62, 62>\n"
                + "<1700, 2000, 64, 64>\n<2000, 2600, 127, 127>\n<2600, 2900, 65, 65>\n<2900, 3500, 127, 127>\n");

        List<String> read = new ArrayList<>();
        for (LyricToneData tone : tones) {
            read.add(tone.getStartTime() + "-" + tone.getEndTime() + ":" + tone.getPitch()
                    + (tone.isSentenceStart() ? " sentence" : ""));
        }
        // the lead-in, a gap between notes, a rest and the lead-out
        assertEquals(List.of("-5000-1000:127 sentence", "1000-1300:60", "1300-1600:62", "1600-1700:127",
                "1700-2000:64", "2000-2600:127 sentence", "2600-2900:65",
                "2900-7900:127 sentence"), read);
    }
}
