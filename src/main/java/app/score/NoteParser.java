package app.score;

/** The numbers of a score file line. */
class NoteParser {
    static int parseInt(String value) {
        return Integer.parseInt(value);
    }
}
