package app.ui;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StreamFinder {

  /**
   * Matches a 1–4 character code such as "FR" or "FR-HD", optionally followed by a 3–12 letter
   * tag. A separator and at least one space must follow, as in "FR: VIOOZ: ".
   */
  public static final Pattern codePrefix =
      Pattern.compile(
          "^\\s*(?:[A-Z0-9]{1,4}(?:[-+][A-Z0-9]{1,4})?" + "(?:\\s*[-|:]\\s*[A-Z]{3,12})?)\\s*[-|:]\\s+");

  public static final Pattern bracketTags = Pattern.compile("\\[[^\\]]*\\]|\\{[^}]*\\}");

  /**
   * Matches a 1900–2099 year at the end, after a dash, pipe, parenthesis or space, with an
   * optional closing parenthesis.
   */
  public static final Pattern yearSuffix =
      Pattern.compile("(?:\\s*[-|(]\\s*|\\s+)((?:19|20)\\d\\d)\\s*\\)?\\s*$");

  public static final Pattern leadingCode =
      Pattern.compile("^\\s*[A-Z0-9]{1,4}(?:[-+][A-Z0-9]{1,4})?\\s*[-|:]\\s+");

  public static final Pattern diacritics = Pattern.compile("\\p{M}+");
  public static final Pattern nonWordChars = Pattern.compile("[^\\p{L}\\p{N}]+");
  public static final HashMap titleCache = new HashMap();

  /**
   * Empty results and duplicates are skipped, so out keeps the first-seen order.
   */
  public static void addNormalized(String raw, ArrayList<String> out) {
    String normalized = normalizeTitle(raw);
    if (!normalized.isEmpty() && !out.contains(normalized)) {
      out.add(normalized);
    }
  }

  // ---------- Title normalization + matching ----------

  /**
   * Drop a trailing year, lowercase, strip accents ('é' → 'e'), '&' → 'and', and collapse
   * non-alphanumeric to ' '.
   */
  public static String normalizeTitle(String s) {
    s = yearSuffix.matcher(s.trim()).replaceAll("");
    // The year must be removed first, while the string is still unnormalized. NFKD splits accented
    // letters into a base letter plus marks, which the next step removes. For example, "Amélie &
    // Co (2001)" becomes "amelie and co".
    s = Normalizer.normalize(s, Normalizer.Form.NFKD);
    s = diacritics.matcher(s).replaceAll("");
    s = s.toLowerCase(Locale.ROOT).replace("&", " and ");
    return nonWordChars.matcher(s).replaceAll(" ").trim();
  }

  /**
   * Normalized spellings of the title to try lookups with, deduped: the full name, then with the
   * leading channel code stripped (once and twice), then with a code and tag prefix like "FR:
   * VIOOZ: " stripped.
   */
  public static ArrayList<String> extractTitleVariants(String channelName) {
    ArrayList<String> out = new ArrayList<>(4);
    if (channelName == null) {
      return out;
    }
    String base = bracketTags.matcher(channelName).replaceAll(" ");
    addNormalized(base, out);
    String noCode = stripPrefix(base, leadingCode);
    addNormalized(noCode, out);
    addNormalized(stripPrefix(noCode, leadingCode), out);
    addNormalized(stripPrefix(base, codePrefix), out);
    return out;
  }

  /**
   * Whether the years fit: within one year when both are known, else a title with a space or of
   * six or more characters; kind 2 also accepts a year up to 20 after the expected one.
   */
  public static boolean isPlausibleMatch(int kind, int year, int expectedYear, String title) {
    // Example: expected 2000 and year 2001 fits. For kind 2, year 2015 is also accepted, but 2021
    // falls back to the fit test and fails.
    boolean fits =
        year > 0
            ? expectedYear <= 0 || Math.abs(year - expectedYear) <= 1
            : title.indexOf(' ') > 0 || title.length() >= 6;
    return kind != 2
            || year <= 0
            || expectedYear <= 0
            || year <= expectedYear
            || year - expectedYear > 20
        ? fits
        : true;
  }

  public static String stripPrefix(String s, Pattern p) {
    Matcher m = p.matcher(s);
    // The input is returned unchanged if the prefix would use up the whole string, so a name never
    // becomes empty.
    return m.find() && m.end() < s.length() ? s.substring(m.end()) : s;
  }

  /**
   * Year at the end of a channel name, optionally in parentheses, or 0: "Baal 2014" / "Baal
   * (2014)" / "BR| Baal (2005)".
   */
  public static int parseYear(String name) {
    if (name == null) {
      return 0;
    }
    // Bracket tags are dropped first, so "Baal (2014) [HD]" still ends with its year.
    name = bracketTags.matcher(name).replaceAll(" ").trim();
    Matcher m = yearSuffix.matcher(name);
    return m.find() ? Integer.parseInt(m.group(1)) : 0;
  }

  /**
   * The source comes first, followed by the other items, with the source skipped by identity. A
   * null source yields just the items.
   */
  public static ArrayList<StreamItem> listChannels(TitleGroup group) {
    ArrayList<StreamItem> out = new ArrayList<>();
    if (group.source != null) {
      out.add(group.source);
    }
    for (StreamItem item : (ArrayList<StreamItem>) group.items) {
      if (item != group.source) {
        out.add(item);
      }
    }
    return out;
  }
}
