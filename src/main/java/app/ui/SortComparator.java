/*
 * Comparator whose ordering is picked by kind: EPG programmes by start time; stream items by id,
 * rating, year, added time or name; JSON objects by vote count then popularity; or strings with
 * numeric ones first. Callers must pass objects of the type their kind expects, or compare throws
 * ClassCastException. An unknown kind throws IllegalArgumentException on the first compare.
 */
package app.ui;

import app.iptv.EpgProgram;

import com.google.gson.JsonObject;

import java.util.Comparator;

/** Comparators selected by kind. */
public final class SortComparator implements Comparator {
    public final int kind;
    public SortComparator(int kind) { this.kind = kind; }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object a, Object b) {
        switch (kind) {
            case 0: // EpgProgram by startMillis
                return Long.compare(((EpgProgram) a).startMillis, ((EpgProgram) b).startMillis);
            case 1: // StreamItem by id
                return Long.compare(((StreamItem) a).id, ((StreamItem) b).id);
            case 2: { // vote_count DESC, popularity DESC
                // b's value is compared first so larger counts sort earlier; e.g. vote_count 500
                // comes before 120, and equal counts fall through to popularity, also descending.
                int cmp = Double.compare(MetadataCache.optDouble((JsonObject)b, "vote_count"), MetadataCache.optDouble((JsonObject)a, "vote_count"));
                if (cmp == 0) cmp = Double.compare(MetadataCache.optDouble((JsonObject)b, "popularity"), MetadataCache.optDouble((JsonObject)a, "popularity"));
                return cmp;
            }
            case 3: // rating, descending
                return Float.compare(((StreamItem) b).rating, ((StreamItem) a).rating);
            case 4: // year, descending
                return Integer.compare(((StreamItem) b).year, ((StreamItem) a).year);
            case 5: // added, descending
                return Long.compare(((StreamItem) b).added, ((StreamItem) a).added);
            case 6: // name, ignoring case
                // A null name on the first argument throws NullPointerException.
                return ((StreamItem) a).name.compareToIgnoreCase(((StreamItem) b).name);
            case 7: { // numeric strings first (numerically), then the rest ignoring case
                String x = (String)a, y = (String)b;
                boolean xN = x.matches("\\d+"), yN = y.matches("\\d+");
                // Example: "B","10","abc","2" sorts to "2","10","abc","B". An all-digit string too
                // large for a long makes parseLong throw NumberFormatException.
                return (xN && yN) ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : (xN ? -1 : (yN ? 1 : x.compareToIgnoreCase(y)));
            }
            case 8: // same as case 0
                return Long.compare(((EpgProgram) a).startMillis, ((EpgProgram) b).startMillis);
            default:
                throw new IllegalArgumentException("Unknown comparator kind " + kind);
        }
    }
}
