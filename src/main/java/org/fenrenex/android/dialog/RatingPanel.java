/*
 * Builds a rating table inside an existing layout, adding one horizontal row per RatingDescriptor
 * of the variant, with 1dp dividers between rows. Each row holds the rating name and current
 * value, then the change against a previous rating system when one is given, and the ranking and
 * ranking change when the principal's id is positive; the header columns in the layout are hidden
 * to match the cells that are added. Stored values are millionths, scaled to floats and shown
 * through each descriptor's format string. Changes are green when they improve, red when they
 * worsen and white otherwise, with RATING_ASCENDING reversing the direction. Each populate call
 * appends rows to ratingList and leaves earlier rows in place.
 */
package org.fenrenex.android.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.Map;

import org.fenrenex.android.R;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.account.Principal;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingSystem2;

/**
 * Helper class that populates a rating panel.
 */
public class RatingPanel {
	
	private final ViewGroup panel;
	
	private final ViewGroup ratingList;
	
	private final TextView matchCountLabel;
	
	public RatingPanel(ViewGroup panel) {
		this.panel = panel;
		this.ratingList = (ViewGroup)panel.findViewById(R.id.g4a_ratingPanelRatingList);		
        matchCountLabel = (TextView)panel.findViewById(R.id.g4a_ratingPanelMatchCount);
	}
	
	public void populate(Principal principal, long variantId, RatingSystem2 ratingSystem, RatingSystem2 previousRatingSystem) {
		// The value from getRatingLevel serves as the match count, both for the note and for each
		// descriptor's minimum-match check.
		int matchCount = ratingSystem.getRatingLevel(variantId, principal);

		updateMatchCount(ratingSystem, variantId, matchCount);

		// Principals without a positive id get no ranking cells (see the id check below), so the
		// ranking headers and the match count note are hidden to match.
		if (principal.getId() <= 0) {
			((TextView)panel.findViewById(R.id.g4a_ratingPanelColRanking)).setVisibility(View.GONE);					
			((TextView)panel.findViewById(R.id.g4a_ratingPanelColRankingDiff)).setVisibility(View.GONE);					
			matchCountLabel.setVisibility(View.GONE);
		}
		
        // These lookups allow for a layout that has no change columns.
        if (previousRatingSystem == null) {
        	TextView tv = (TextView)panel.findViewById(R.id.g4a_ratingPanelColRatingDiff);
        	if (tv != null) {
        		tv.setVisibility(View.GONE);
        	}
        	tv = (TextView)panel.findViewById(R.id.g4a_ratingPanelColRankingDiff);
        	if (tv != null) {
        		tv.setVisibility(View.GONE);
        	}
        }

        Context context = ratingList.getContext();
		
        // The deltas below are current minus previous.
        Map<Long, Rating> currentRatingMap = ratingSystem.getRatings(variantId, principal, true);
        // The previous maps stay null when there is no previous system, and the code reads them
        // only when previousRatingSystem is not null.
        Map<Long, Rating> previousRatingMap = previousRatingSystem == null ? null : previousRatingSystem.getRatings(variantId, principal, true);
        Map<Long, Integer> currentRankingMap = ratingSystem.getRatingLevels(variantId, principal);
        Map<Long, Integer> previousRankingMap = previousRatingSystem == null ? null : previousRatingSystem.getRatingLevels(variantId, principal);

        boolean first = true;
        ResourceHelper resourceHelper = new ResourceHelper(context);
        // The first flag places dividers only between rows: three descriptors give two dividers.
        for (RatingDescriptor ratingDescriptor : ratingSystem.getDescriptors(variantId)) {
        	if (first) {
        		first = false;
        	} else {
        		TextView divider = new TextView(context);
        		LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, resourceHelper.dpToPx(1));
        		divider.setLayoutParams(dividerParams);
        		divider.setBackgroundResource(R.drawable.g4a_rating_row_divider);
        		int oddMargin = resourceHelper.dpToPx(3);
        		divider.setPadding(0, oddMargin, 0, oddMargin);
        		ratingList.addView(divider);
        	}
        	
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(params);

            // The display name comes from a string resource whose name joins the g4a_rating prefix
            // with the rating name.
            String name = resourceHelper.getString("g4a_rating" + ratingDescriptor.getRatingName());
            row.addView(createCell(name, 0.32f, Gravity.LEFT));

            long ratingTypeId = ratingDescriptor.getRatingTypeId();
            // Every descriptor's type id must be present in currentRatingMap, because the entry is
            // dereferenced without a check.
            Rating ratingObject = currentRatingMap.get(ratingTypeId);
            String format = ratingDescriptor.getFormat();
            // Values are stored as millionths: 1500000 becomes 1.5. The format receives both
            // rating and score and may print either one.
            float ratingValue = ratingObject.getRating() / 1000000f;
            float scoreValue = ratingObject.getValue() / 1000000f;

            String ratingString;
            // For POSITIVE descriptors a negative rating is shown as "-", and its change cell
            // below is then "-" in white as well.
            if (ratingValue < 0.0f && ratingDescriptor.getFlags().contains(RatingDescriptor.Flag.POSITIVE)) {
                ratingString = "-";
            } else {
                ratingString = String.format(format, ratingValue, scoreValue);
            }
            row.addView(createCell(ratingString, 0.17f, Gravity.CENTER));
            
            if (previousRatingSystem != null) {
                Rating previousRating = previousRatingMap.get(ratingTypeId);
                String ratingChangeString;
                int ratingChangeColor;
                
                if (ratingString.equals("-")) {
                	ratingChangeString = "-";
            		ratingChangeColor = 0xFFFFFFFF;
                } else {
                	float previousRatingValue;
                	float previousScoreValue;
                	// Without a previous entry, the change is measured from the descriptor's
                	// initial rating and value.
                	if (previousRating == null) {
                		// no previous rating
                		previousRatingValue = ratingDescriptor.getInitialRating() / 1000000f;
                		previousScoreValue = ratingDescriptor.getInitialValue() / 1000000f;
                	} else {
                		previousRatingValue = previousRating.getRating() / 1000000f;
                		previousScoreValue = previousRating.getValue() / 1000000f;
                	}
                    float deltaRatingValue = ratingValue - previousRatingValue;
                	float deltaScoreValue = scoreValue - previousScoreValue;
                	ratingChangeString = String.format(format, deltaRatingValue, deltaScoreValue);
                	// The plus sign is added when the rating rose, or when it stayed equal and the
                	// score rose; the colour depends on the rating change alone, so that second
                	// case is shown with a plus but in white.
                	if (deltaRatingValue > 0 || deltaRatingValue == 0 && deltaScoreValue > 0) {
                		ratingChangeString = "+" + ratingChangeString;
                	}
            		ratingChangeColor = colorFor(ratingDescriptor, deltaRatingValue, deltaScoreValue);
                }
                row.addView(createCellWithColor(ratingChangeString, 0.17f, Gravity.CENTER, ratingChangeColor));
            }
            
            if (principal.getId() > 0) {
               	addValueCells(row, ratingDescriptor, currentRankingMap, previousRankingMap, matchCount);            
            }

            ratingList.addView(row);
        }
	}

	
	/**
	 * Adds the ranking cell and, when previous rankings exist, a ranking change cell, so the cell
	 * count matches the headers left visible by populate.
	 */
	private void addValueCells(LinearLayout row, RatingDescriptor ratingDescriptor, Map<Long, Integer> currentRankingMap, Map<Long, Integer> previousRankingMap, int numberOfMatches) {
        String rankingString;
        String changeRankingString = "";

        int rankingColor = 0xFFFFFFFF;
        int changeRankingColor = 0xFFFF6666;
        
        // Below the minimum the ranking is replaced by a red threshold: a minimum of 10 with 4
        // matches shows "<10", with an empty change in white.
        if (numberOfMatches < ratingDescriptor.getMinimumMatches()) {
            rankingString = "<" + ratingDescriptor.getMinimumMatches();
            changeRankingColor = 0xFFFFFFFF;
            rankingColor = 0xFFFF6666;
        } else {
	        long ratingTypeId = ratingDescriptor.getRatingTypeId();
	        Integer currentRanking = currentRankingMap.get(ratingTypeId);
	        rankingString = (currentRanking == null) ? "-" : currentRanking.toString();
	
	        if (previousRankingMap != null) {
	            Integer previousRanking = previousRankingMap.get(ratingTypeId);
	            if (previousRanking == null || currentRanking == null) {
	                changeRankingString = "-";
	                changeRankingColor = 0xFFFFFFFF;
	            } else {
	                int diff = currentRanking - previousRanking;
	                // A lower ranking number is an improvement: ranking 12 becoming 9 gives a diff
	                // of -3, shown as "-3" in green. A rise keeps the initial red with a plus
	                // sign.
	                if (diff < 0) {
	                	changeRankingString = String.valueOf(diff);
	                	changeRankingColor = 0xFF66FF66;
	                } else if (diff == 0) {
	                    changeRankingString = "";
	                    changeRankingColor = 0xFFFFFFFF;    
	                } else {
	                    changeRankingString = "+" + diff;
	                }
	            }
	        } else {
	            changeRankingColor = 0xFFFFFFFF;			
	        }
        }
        row.addView(createCellWithColor(rankingString, 0.1f, Gravity.CENTER, rankingColor));
        if (previousRankingMap != null) {
        	row.addView(createCellWithColor(changeRankingString, 0.1f, Gravity.CENTER, changeRankingColor));
        }
	}

	/**
	 * If any descriptor needs more matches than the count, the label shows the not-reached text
	 * with the count; otherwise the label is hidden. The check stops at the first such descriptor.
	 */
	private void updateMatchCount(RatingSystem2 ratingSystem, long variantId, int matchCount) {
		Resources resources = panel.getResources();
        boolean minimumNotReached = false;
        for (RatingDescriptor ratingDescriptor : ratingSystem.getDescriptors(variantId)) {
            int minimumMatches = ratingDescriptor.getMinimumMatches();
            if (minimumMatches > matchCount) {
                minimumNotReached = true;
                break;
            }
        }
        
        if (minimumNotReached) {
            String matchCountString = resources.getString(R.string.g4a_ratingPanelMatchCountNotReached, matchCount);
            matchCountLabel.setText(matchCountString);
        } else {
            matchCountLabel.setVisibility(View.GONE);
        }
	}

	/**
	 * Without RATING_ASCENDING a higher rating is better; with it the colours swap, so a change of
	 * -5 is green. A zero rating change is white whatever the score did.
	 */
	private int colorFor(RatingDescriptor ratingDescriptor, float deltaRatingValue, float deltaScoreValue) {
		final int COLOR_IMPROVED = 0xFF66FF66;
		final int COLOR_WORSENED = 0xFFFF6666;
		final int COLOR_EQUAL = 0xFFFFFFFF;
		if (deltaRatingValue > 0) {
			return ratingDescriptor.hasFlag(RatingDescriptor.Flag.RATING_ASCENDING) ? COLOR_WORSENED : COLOR_IMPROVED;
		} else if (deltaRatingValue < 0) {
			return !ratingDescriptor.hasFlag(RatingDescriptor.Flag.RATING_ASCENDING) ? COLOR_WORSENED : COLOR_IMPROVED;
		} else {
			return COLOR_EQUAL;
		}
	}

	private View createCell(String text, float relativeWidth, int gravity) {
        return createCellWithColor(text, relativeWidth, gravity, 0xFFFFFFFF);		
	}
	
	private View createCellWithColor(String text, float relativeWidth, int gravity, int color) {
	    TextView cell = new TextView(ratingList.getContext());
	    // Zero width with a weight makes the cells share the row in proportion to their weights
	    // (0.32, 0.17, 0.17, 0.1, 0.1 when all are present).
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, relativeWidth);
	    cell.setLayoutParams(layoutParams);
	    cell.setGravity(gravity);
        cell.setTextColor(color);
	    cell.setText(text);
	    // getDimension already returns pixels, so the size is set in pixel units to avoid scaling
	    // it twice.
	    cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, panel.getResources().getDimension(R.dimen.g4a_ratingTextSize));
	    return cell;
	}
}
