package app.ui;

import app.iptv.EpgProgram;
import audio.AudioOffloadInfo;
import codec.CodecEntry;
import json.JsonRecord;
import ordering.ChainStart;
import ordering.CompareChain;
import ordering.SortOrder;
import queue.QueueEntry;
import queue.TimedEntry;
import select.RankedOption;
import stats.Sample;
import tracks.CandidateTrack;
import tracks.ComparableTrack;
import tracks.GroupTrack;
import tracks.TrackEntry;
import tracks.TrackOrders;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Comparators selected by kind. */
public final class SortComparator implements Comparator {
    /**
     * Each kind expects its own element type. Mixing them throws ClassCastException.
     */
    public final int kind;
    public SortComparator(int k) { this.kind = k; }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object a, Object b) {
        switch (kind) {
            case 0: // EpgProgram by startMillis
                // Ascending start time. EpgCache sorts schedules with this kind.
                return Long.compare(((EpgProgram) a).startMillis, ((EpgProgram) b).startMillis);
            case 1: // StreamItem by id
                return Long.compare(((StreamItem) a).id, ((StreamItem) b).id);
            case 2: { // vote_count DESC, popularity DESC
                // Arguments are swapped, so the order is descending. A missing field reads as
                // whatever optDouble returns.
                int cmp = Double.compare(TmdbHelper.optDouble((JsonRecord)b, "vote_count"), TmdbHelper.optDouble((JsonRecord)a, "vote_count"));
                if (cmp == 0) cmp = Double.compare(TmdbHelper.optDouble((JsonRecord)b, "popularity"), TmdbHelper.optDouble((JsonRecord)a, "popularity"));
                return cmp;
            }
            case 3: // rating, descending
                return Float.compare(((StreamItem) b).rating, ((StreamItem) a).rating);
            case 4: // year, descending
                return Integer.compare(((StreamItem) b).year, ((StreamItem) a).year);
            case 5: // added, descending
                return Long.compare(((StreamItem) b).added, ((StreamItem) a).added);
            case 6: // name, ignoring case
                // Names must be non-null.
                return ((StreamItem) a).name.compareToIgnoreCase(((StreamItem) b).name);
            case 7: { // numeric strings first (numerically), then the rest ignoring case
                String x = (String)a, y = (String)b;
                // Digit-only strings come first in numeric order, e.g. "2","a","10" sorts to
                // "2","10","a". More than 19 digits makes parseLong throw.
                boolean xN = x.matches("\\d+"), yN = y.matches("\\d+");
                return (xN && yN) ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : (xN ? -1 : (yN ? 1 : x.compareToIgnoreCase(y)));
            }
            case 8: // same as case 0
                return Long.compare(((EpgProgram) a).startMillis, ((EpgProgram) b).startMillis);
            // Subtraction with b first gives descending priority.
            case 9: return ((AudioOffloadInfo) b).priority - ((AudioOffloadInfo) a).priority;
            case 10: { // -1 sorts before every other value
                final int val = -1;
                int av = ((Integer) a).intValue(), bv = ((Integer) b).intValue();
                if (av == val) return bv == val ? 0 : -1;
                // For example, [3, -1, 1] sorts to [-1, 1, 3].
                return bv == val ? 1 : av - bv;
            }
            case 11: // lists by their first entry's order
                // Both lists must be non-empty.
                return Integer.compare(((TrackEntry) ((List<TrackEntry>) a).get(0)).order, ((TrackEntry) ((List<TrackEntry>) b).get(0)).order);
            case 12: // lists by their largest entry
                // Collections.max throws NoSuchElementException on an empty list.
                return ((ComparableTrack) Collections.max((List) a)).compareTrack((ComparableTrack) Collections.max((List) b));
            case 13: { // lists by best entry (case 15), then size, then best entry by case 16
                List<CandidateTrack> ta = (List<CandidateTrack>) a, tb = (List<CandidateTrack>) b;
                // Each later step only decides when all earlier ones compare equal.
                return CompareChain.start(CandidateTrack.compareBase(
                        (CandidateTrack) Collections.max(ta, new SortComparator(15)),
                        (CandidateTrack) Collections.max(tb, new SortComparator(15))))
                    .compareInts(ta.size(), tb.size())
                    .compareBy(Collections.max(ta, new SortComparator(16)), Collections.max(tb, new SortComparator(16)), new SortComparator(16))
                    .result();
            }
            case 14: // lists by their first entry
                return ((GroupTrack) ((List<GroupTrack>) a).get(0)).compareEntry(((List<GroupTrack>) b).get(0));
            case 15: return CandidateTrack.compareBase((CandidateTrack) a, (CandidateTrack) b);
            case 16: {
                CandidateTrack x = (CandidateTrack) a, y = (CandidateTrack) b;
                // Only x's flags pick the direction. When x is within limits and supported, rate
                // and size use valueOrder, otherwise the reverse.
                SortOrder prio = (x.withinLimits && x.supported) ? TrackOrders.valueOrder : TrackOrders.valueOrder.reverse();
                // With sizeFirst (read from x), size is compared first in reverse order, before
                // rate.
                return ((x.settings.sizeFirst ? ChainStart.active.compareBy(Integer.valueOf(x.size), Integer.valueOf(y.size), TrackOrders.valueOrder.reverse()) : ChainStart.active)
                    .compareBy(x.rate, y.rate, prio)
                    .compareBy(Integer.valueOf(x.size), Integer.valueOf(y.size), prio))
                    .result();
            }
            case 17: return (((Sample) a).index - ((Sample) b).index);
            case 18: return Float.compare(((Sample) a).value, ((Sample) b).value);
            // Shorter arrays sort first, then bytes compare as signed values, so 0x80 sorts before
            // 0x01.
            case 19: { byte[] x = (byte[])a, y = (byte[])b; if (x.length != y.length) return x.length - y.length; for (int idx = 0; idx < x.length; idx++) { if (x[idx] != y[idx]) return x[idx] - y[idx]; } return 0; }
            case 20: return Integer.compare(((CodecEntry) b).score, ((CodecEntry) a).score);
            case 21: return Integer.compare(((QueueEntry) a).key.order, ((QueueEntry) b).key.order);
            case 22: return Long.compare(((TimedEntry)a).time, ((TimedEntry)b).time);
            case 23: { // score desc, then name asc, label asc
                RankedOption ea = (RankedOption) a, eb = (RankedOption) b;
                int cmp = Integer.compare(eb.score, ea.score);
                // Ties in score fall back to ascending name, then ascending label.
                if (cmp == 0) { cmp = ea.name.compareTo(eb.name); if (cmp == 0) { cmp = ea.label.compareTo(eb.label); } }
                return cmp;
            }
            // Every kind outside 0–23 lands here, with all three keys descending.
            default: { // priority desc, then name desc, label desc
                RankedOption ea = (RankedOption) a, eb = (RankedOption) b;
                int cmp = Integer.compare(eb.priority, ea.priority);
                if (cmp == 0) { cmp = eb.name.compareTo(ea.name); if (cmp == 0) { cmp = eb.label.compareTo(ea.label); } }
                return cmp;
            }
        }
    }
}
