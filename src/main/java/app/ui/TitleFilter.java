package app.ui;

/** Decides which filmography titles are worth matching against playlist items. */
public abstract class TitleFilter {

    /**
     * A title is kept when its normalized form has at least two characters and is not only
     * digits, so titles like "9" or "!" cannot match half the playlist.
     */
    public static boolean isAllowed(String title) {
        String t = StreamFinder.normalizeTitle(title);
        return t.length() >= 2 && !t.matches("[0-9 ]+");
    }
}
