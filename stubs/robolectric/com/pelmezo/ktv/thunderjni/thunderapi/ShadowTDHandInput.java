/*
 * Stands in for TDHandInput.getHandInputCandidates of the maker's handwriting library (libhandwrite), which
 * we cannot have: a plain recogniser. The points are (x, y) pairs, a stroke ends with (0xFFFF, 0), the
 * writing with (0xFFFF, 0xFFFF) (HandInputDrawingPad). Each stroke becomes one of four basic strokes by the
 * direction from its first to its last point: H (横, across), S (竖, down), P (撇, down-left), N (捺/点,
 * down-right). The candidates are the characters of the table below whose stroke sequences are nearest to
 * the written one (edit distance), best first, at most 8, as UTF-8 bytes; no strokes give null.
 */
package com.pelmezo.ktv.thunderjni.thunderapi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Implements(TDHandInput.class)
public class ShadowTDHandInput {
    private static final char END = 0xFFFF;
    private static final int MAX_CANDIDATES = 8;
    /** character, its strokes in writing order */
    private static final String[][] CHARACTERS = {
            {"一", "H"}, {"二", "HH"}, {"三", "HHH"}, {"十", "HS"}, {"干", "HHS"}, {"千", "PHS"},
            {"土", "HSH"}, {"王", "HHSH"}, {"上", "SHH"}, {"下", "HSN"}, {"人", "PN"}, {"大", "HPN"},
            {"天", "HHPN"}, {"木", "HSPN"}, {"小", "SPN"}, {"山", "SSS"}, {"日", "SHHH"}, {"月", "PSHH"},
    };

    @Implementation
    protected byte[] getHandInputCandidates(char[] inCodes, int num) {
        String written = strokes(inCodes, num);
        if (written.isEmpty()) return null;
        List<String[]> ranked = new ArrayList<>(List.of(CHARACTERS));
        ranked.sort(Comparator.comparingInt(character -> distance(written, character[1])));
        StringBuilder candidates = new StringBuilder();
        for (int i = 0; i < Math.min(MAX_CANDIDATES, ranked.size()); i++) candidates.append(ranked.get(i)[0]);
        return candidates.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The basic stroke of each written stroke, in order. */
    private static String strokes(char[] points, int num) {
        StringBuilder strokes = new StringBuilder();
        int startX = -1, startY = -1, lastX = -1, lastY = -1;
        for (int i = 0; i < num && 2 * i + 1 < points.length; i++) {
            char x = points[2 * i], y = points[2 * i + 1];
            if (x == END) {
                if (startX >= 0) strokes.append(direction(lastX - startX, lastY - startY));
                startX = -1;
                if (y == END) break;
                continue;
            }
            if (startX < 0) {
                startX = x;
                startY = y;
            }
            lastX = x;
            lastY = y;
        }
        return strokes.toString();
    }

    private static char direction(int dx, int dy) {
        if (2 * Math.abs(dy) <= Math.abs(dx)) return 'H';
        if (2 * Math.abs(dx) <= Math.abs(dy)) return 'S';
        return dx < 0 ? 'P' : 'N';
    }

    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }
}
