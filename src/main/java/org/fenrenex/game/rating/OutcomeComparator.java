/*
 * Orders PlayerContestResult entries by comparing the first entry's contest result with the
 * second's from one fixed seat, using compareDifference. A WIN for the first sorts it earlier
 * (-1), a LOSS sorts it later (1), and a TIE compares equal. Any other outcome throws. The raw
 * compare casts both arguments, so any other element type throws ClassCastException.
 */
package org.fenrenex.game.rating;

import java.util.Comparator;

public class OutcomeComparator implements Comparator {

    private final int seat;

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareEntries((PlayerContestResult) arg0, (PlayerContestResult) arg1);
    }

    public OutcomeComparator(int seat) {
        this.seat = seat;
    }

    public int compareEntries(PlayerContestResult first, PlayerContestResult second) {
        ContestResult r1 = first.getContestResult();
        ContestResult r2 = second.getContestResult();
        Outcome outcome = r1.compareDifference(r2, seat);

        switch (r1.compareDifference(r2, seat)) {
        case WIN:
            return -1;
        case LOSS:
            return 1;
        case TIE:
            return 0;
        default:
            throw new RuntimeException(outcome.toString());
        }
    }

}
