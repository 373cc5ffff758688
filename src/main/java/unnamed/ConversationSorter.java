/*
 * Orders conversations by pin rank, then by recency, through one shared comparator.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders conversations: pinned ones (higher top rank) first, then the most recently modified.
 */
public final class ConversationSorter {

    public static final Comparator<ConversationItem> ORDER = new Comparator<ConversationItem>() {
        @Override
        public int compare(ConversationItem a, ConversationItem b) {
            if (a.getTopRank() != b.getTopRank()) {
                // The arguments are swapped for descending order: rank 5 comes before rank 2.
                return Long.compare(b.getTopRank(), a.getTopRank());
            }
            // With equal ranks the newer item comes first, so a modifyTime of 200 sorts before
            // 100.
            return Long.compare(b.getModifyTime(), a.getModifyTime());
        }
    };

    public static void sort(List<ConversationItem> conversations) {
        // Sorts the given list in place; the sort is stable, so fully equal items keep their
        // relative order.
        Collections.sort(conversations, ORDER);
    }
}
