package app.ui;

/** Display form of a provider's name list (director, cast). */
public abstract class TextFormat {

    /**
     * Splits on , ; / or |, trims each name, drops empty ones and joins the rest with ", ". For
     * example " Ann Lee ;Bo  Kim|" gives "Ann Lee, Bo Kim".
     */
    public static String clean(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String part : s.split("[,;/|]")) {
            String name = part.replaceAll("\\s+", " ").trim();
            if (name.isEmpty()) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(name);
        }
        return sb.toString();
    }
}
