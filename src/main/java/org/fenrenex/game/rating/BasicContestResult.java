/*
 * Contest result that stores one long point total per team and maps each seat to a team by seat
 * modulo team count. It compares itself with another BasicContestResult in several ways: by the
 * difference between teams 0 and 1, by match points, by raw points and by margin over all other
 * teams. formatPoints and toString divide points by 1,000,000.
 */
package org.fenrenex.game.rating;

/**
 * Tävlingsresultat med poäng per lag.
 */
public abstract class BasicContestResult implements ContestResult {

	/** UID for serialization */
	private static final long serialVersionUID = -2969853565236940531L;

	/**
	 * Antalet platser vid spelbordet.
	 */
	private int seatCount;

	/**
	 * Poäng per lag.
	 */
	private long[] teamPoints;

	/**
	 * Samma antal säten som lag.
	 */
	public BasicContestResult(int teamCount) {
		this(teamCount, teamCount);
	}

	public BasicContestResult(int seatCount, int teamCount) {
		this.seatCount = seatCount;
		this.teamPoints = new long[teamCount];
	}

	/**
	 * Leaves seatCount at zero and teamPoints null.
	 */
	public BasicContestResult() {
	}

	public void setPoints(int team, long points) {
		teamPoints[team] = points;
	}

	public long getPoints(int team) {
		return teamPoints[team];
	}

	@Override
	public int getTeamOf(int seat) {
		// Example: with 2 teams, seat 3 is on team 1 and seat 2 is on team 0.
		return seat % teamPoints.length;
	}

	@Override
	public int getSeatCount() {
		return seatCount;
	}

	@Override
	public int getTeamCount() {
		return teamPoints.length;
	}

	@Override
	public Outcome comparePoints(int team, int other) {
		if (teamPoints[team] > teamPoints[other])
			return Outcome.WIN;
		else if (teamPoints[team] < teamPoints[other])
			return Outcome.LOSS;
		else
			return Outcome.TIE;
	}

	@Override
	public Outcome compareDifference(ContestResult compare, int team) {
		BasicContestResult contest = (BasicContestResult) compare;
		// Only teams 0 and 1 take part. Example: 10 to 4 here (difference 6) against 7 to 5 there
		// (difference 2) gives WIN.
		int opponent = (team + 1) % 2;
		long myDiff = teamPoints[team] - teamPoints[opponent];
		long contestDiff = contest.teamPoints[team] - contest.teamPoints[opponent];
		if (myDiff > contestDiff)
			return Outcome.WIN;
		else if (myDiff < contestDiff)
			return Outcome.LOSS;
		else
			return Outcome.TIE;
	}

	protected Outcome compareImps(ContestResult compare, int team) {
		// Compares match points, which count 2 for each team beaten and 1 for each tie within each
		// result.
		int myPoints = matchPoints(this, team);
		int contestPoints = matchPoints((BasicContestResult) compare, team);
		if (myPoints > contestPoints)
			return Outcome.WIN;
		else if (myPoints < contestPoints)
			return Outcome.LOSS;
		else
			return Outcome.TIE;
	}

	protected Outcome compareRawPoints(ContestResult compare, int team) {
		long myPoints = getPoints(team);
		long contestPoints = ((BasicContestResult) compare).getPoints(team);
		if (myPoints > contestPoints)
			return Outcome.WIN;
		else if (myPoints < contestPoints)
			return Outcome.LOSS;
		else
			return Outcome.TIE;
	}

	public long getMargin(int seat) {
		// The seat is used as a team index: own points minus the sum of all other teams. For
		// example, points [5, 2, 1] at seat 0 give 2.
		long margin = getPoints(seat);
		int teamCount = getTeamCount();
		for (int team = 0; team < teamCount; team++) {
			if (team != seat)
				margin -= getPoints(team);
		}
		return margin;
	}

	public Outcome compareMargins(ContestResult compare, int seat) {
		long myMargin = getMargin(seat);
		long contestMargin = ((BasicContestResult) compare).getMargin(seat);
		if (myMargin > contestMargin)
			return Outcome.WIN;
		else if (myMargin < contestMargin)
			return Outcome.LOSS;
		else
			return Outcome.TIE;
	}

	@Override
	public String formatPoints(int team) {
		// Integer division truncates, so 2,500,000 shows as "2".
		return String.valueOf(teamPoints[team] / 1000000L);
	}

	@Override
	public String toString() {
		return String.valueOf(teamPoints[0] / 1000000L);
	}

	/**
	 * Example: with points [5, 5, 3], team 0 gets 1 for the tie with team 1 and 2 for beating team
	 * 2, total 3.
	 */
	public static int matchPoints(BasicContestResult contestResult, int team) {
		int result = 0;
		int teamCount = contestResult.getTeamCount();
		for (int otherTeam = 0; otherTeam < teamCount; otherTeam++) {
			if (otherTeam != team)
				switch (contestResult.comparePoints(team, otherTeam)) {
				case WIN:
					result += 2;
					break;
				case TIE:
					result += 1;
					break;
				default:
					break;
				}
		}
		return result;
	}

	@Override
	public boolean isFinished() {
		return true;
	}
}
