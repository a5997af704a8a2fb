package app.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * One person as found by the app's actor API (Wikipedia/Wikidata) or by TMDB. credits holds the
 * person's titles with their year, used to match playlist items; knownFor the "Title (Year)"
 * labels shown on the page.
 */
public final class PersonInfo {
    public String name;
    public String englishName;
    public String photoUrl;
    public String photoCredit;
    public String born;
    public String died;
    public String birthPlace;
    public String description;
    public String biography;
    public String biographyUrl;
    public boolean fromTmdb;
    /** Set when the lookup answered only in part, so the page offers a retry. */
    public boolean failed;
    public List knownFor;
    public ArrayList<String> aliases = new ArrayList<>();
    public final ArrayList<TitledId> credits = new ArrayList<>();
}
