package app.ui;

/** Decides which filmography titles are worth matching against playlist items. */
public abstract class TitleFilter {

    /**
     * A title is kept when its normalized form has at least two characters and is not only
     * digits, so titles like "9" or "!" cannot match half the playlist.
     */
    public static boolean isAllowed(String title) {
        String normalized = StreamFinder.normalizeTitle(title);
        return normalized.length() >= 2 && !normalized.matches("[0-9 ]+");
    }
}
