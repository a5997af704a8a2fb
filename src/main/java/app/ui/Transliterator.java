package app.ui;

/** Latin spelling of a name written in another script. */
public abstract class Transliterator {

    /** "Any-Latin; Latin-ASCII" through ICU; "" when the name cannot be transliterated. */
    public static String toLatin(String s) {
        try {
            return android.icu.text.Transliterator.getInstance("Any-Latin; Latin-ASCII").transliterate(s).trim();
        } catch (Exception e) {
            return "";
        }
    }
}
