package org.fenrenex.android.games.fantan;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.chart.ChartData;
import org.fenrenex.android.chart.ChartView;
import org.fenrenex.android.chart.DefaultChartStyle;
import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.games.card.fantan.model.FanTanModel;

/**
 * Display the total score in a graphical form.
 * 
 */
public class FanTanCountView implements ChartData, ViewProvider {

	private final LinearLayout layout;

	private final FanTanModel model;

	private final ChartView pileView;

	private final GameApplication application;

	public FanTanCountView(FenreNexActivity activity) {
		this.application = activity.getGameApplication();
		this.model = (FanTanModel) application.getGameModel();

		layout = new LinearLayout(activity);
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		pileView = new ChartView(activity);
		pileView.setStyle(new DefaultChartStyle(activity));
		pileView.setData(this);
		pileView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

		layout.addView(pileView);
	}

	@Override
	public View asView() {
		return layout;
	}

	/**
	 * Get the pile card count for a given player
	 * 
	 * @param pile
	 *            The bar index
	 * @return The number of cards that are currently in the pile of this
	 *         player
	 */
	private int getPileCardCount(int pile) {
		int index = toModelIndex(pile);
		return model.getPlayerCards(index).size();
	}

	private int getPileTotal(int pile) {
		int index = toModelIndex(pile);
		return model.getMatchScore(index);
	}

	/**
	 * Segment 0 is the total minus the cards held, segment 1 is the cards held, so the bar's full
	 * length equals the match score. For example, a score of 12 with 5 cards held gives segments 7
	 * and 5.
	 */
	@Override
	public float getSegmentValue(int bar, int segment) {
		int cardCount = getPileCardCount(bar);
		if (segment == 0) {
			return getPileTotal(bar) - cardCount;
		} else {
			return cardCount;
		}
	}

	@Override
	public String getSegmentLabel(int bar, int segment) {
		if (segment == 1) {
			// pile total
			return String.valueOf(getPileTotal(bar));
		} else {
			return null;
		}
	}

	@Override
	public String getTotalLabel(int bar) {
		// how many cards in pile ?
		return "+" + String.valueOf(getPileCardCount(bar));
	}

	@Override
	public String getBarLabel(int bar) {
		// how many cards in pile ?
		int cardCount = getPileCardCount(bar);

		// player: cards
		String playerName = application.getPlayerName(bar);
		return playerName + ": " + cardCount;
	}

	/**
	 * Map a bar index to a player index of the model.
	 * 
	 * @return the index to use for the model
	 */
	private int toModelIndex(int index) {
		return index;
	}

	/**
	 * Get the number of displayed bars, one for each player.
	 * 
	 * @return the number of bars
	 */
	@Override
	public int getBarCount() {
		// Fixed at four players, matching the four hands on the board.
		return 4;
	}

	/**
	 * The pile score and card count
	 */
	@Override
	public int getSegmentCount(int bar) {
		return 2;
	}

	@Override
	public float getMaxTotal() {
		// Fixed chart scale; bars whose total is over 20 go beyond it.
		return 20;
	}

}
