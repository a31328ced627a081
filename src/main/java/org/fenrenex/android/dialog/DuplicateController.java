/*
 * Builds the duplicate comparison table of a dialog from the local player's result and other
 * players' results for the same contest. populate adds the player as user 0, sorts every entry and
 * scores each one against all the others. It then fills one row per entry with rank, name, result
 * and percentage. Results with more than two teams get a cell that groups the teams by rank. After
 * layout, the player's highlighted row is scrolled to the middle of the view.
 */
package org.fenrenex.android.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.game.rating.OutcomeComparator;
import org.fenrenex.game.rating.PlayerContestResult;

class DuplicateController {
    
    private final FenreNexActivity activity;

    private final View rootView;

    private final boolean isMatch;

    private final String playerName;

    /**
     * Indexed by seat; groupNamesByTeam reads only seats from 1 up, since seat 0 takes the given
     * player name.
     */
    private final String[] otherNames;

    private final LinearLayout resultColumn;

    private final ScrollView scrollView;

    private final LinearLayout rowsLayout;

    public DuplicateController(FenreNexActivity activity, View rootView, boolean isMatch,
            String playerName, String[] otherNames) {
        this.activity = activity;
        this.rootView = rootView;
        this.isMatch = isMatch;
        this.playerName = playerName;
        this.otherNames = otherNames;
        resultColumn = (LinearLayout) rootView.findViewById(R.id.g4a_dup_dialog_col_result);
        scrollView = (ScrollView) rootView.findViewById(R.id.g4a_rating_dialog_duplicate_scrollview);
        rowsLayout = (LinearLayout) rootView.findViewById(R.id.g4a_rating_dialog_duplicate_list);
    }

    /**
     * Fails when the player's own result is absent. others is copied, not changed. The player is
     * put first with user id 0, which addRows uses to find the player's row. Sorting comes before
     * scoring so the scores line up with the row order.
     */
    void populate(ContestResult result, List<PlayerContestResult> others) {
        if (result == null) {
            throw new RuntimeException("missing player result");
        }
        addResultHeader(result);
        final List<PlayerContestResult> all = new ArrayList<PlayerContestResult>();
        all.addAll(others);
        all.add(0, new PlayerContestResult(0, playerName, result));
        Collections.sort(all, new OutcomeComparator(0));
        final int[] scores = computeScores(all);
        addRows(all, scores);
    }

    void addResultHeader(ContestResult result) {
        // Two teams get a single header. Otherwise each team gets an equal-weight column labelled
        // from the comma-separated ranks string, which needs at least one entry per team.
        final int colCount = result.getTeamCount();
        if (result.getTeamCount() == 2) {
            final TextView hv = new TextView(rootView.getContext());
            hv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            hv.setText(R.string.g4a_dupDialogColDupResult);
            hv.setTextSize(16);
            resultColumn.addView(hv);
        } else {
            final Context context = rootView.getContext();
            final Resources res = context.getResources();
            final String[] ranks = res.getString(R.string.g4a_ranks).split(",");
            for (int i = 0; i < colCount; i++) {
                final TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setText(ranks[i]);
                tv.setTextSize(14);
                tv.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
                    1.0f / colCount));
                resultColumn.addView(tv);
            }
        }
    }

    /**
     * Joins the names of the seats that share a team with "/". For example, seats 0 and 2 on team
     * 0 give "A/C". A team with no seats stays null.
     */
    private String[] groupNamesByTeam(String playerName, ContestResult result) {
        final String[] names = new String[result.getTeamCount()];
        for (int i = 0, n = result.getSeatCount(); i < n; i++) {
            String name;
            if (i == 0) {
                name = playerName;
                if (name.equals("@Droid")) {
                    name = "Droid";
                }
            } else {
                name = otherNames[i];
            }
            final int team = result.getTeamOf(i);
            if (names[team] == null) {
                names[team] = name;
            } else {
                names[team] += "/" + name;
            }
        }
        return names;
    }

    /**
     * Each entry earns 2 points for a win and 1 for a tie against every other entry, so the
     * maximum is 2(n−1). With three entries, one win and one tie give 3 of 4.
     */
    private int[] computeScores(List<PlayerContestResult> all) {
        final int n = all.size();
        final int[] scores = new int[n];

        final ContestResult[] individualResults = new ContestResult[n];
        for (int i = 0; i < n; i++) {
            individualResults[i] = all.get(i).getContestResult();
        }

        for (int i = 0; i < n; i++) {
            final ContestResult me = individualResults[i];
            int score = 0;
            for (int j = 0; j < n; j++) {
                if (i != j) {
                    final Outcome comparison = me.compareDifference(individualResults[j], 0);
                    switch (comparison) {
                    case WIN:
                        score += 2;
                        break;
                    case TIE:
                        score += 1;
                        break;
                    }
                }
            }
            scores[i] = score;
        }

        return scores;
    }

    private void addRows(List<PlayerContestResult> all, int[] scores) {
        final Context context = rootView.getContext();
        final ResourceHelper rh = new ResourceHelper(context);
        // With a single entry, maxScore is 0. The percentage then falls back to 50 but is shown
        // blank.
        final int maxScore = 2 * all.size() - 2;
        View playerRow = null;
        boolean first = true;
        int index = 0;
        // The float minimum is positive, so no computed percentage equals it, and the first row
        // always shows its position.
        float lastPerc = Float.MIN_VALUE;
        for (PlayerContestResult p : all) {
            final int userId = p.getUserId();
            final String name = p.getName();
            System.err.println("NAME: " + name + ", userId: " + userId);
            int score = scores[index];
            index++;
            final float perc = maxScore == 0 ? 50.0f : (score * 100.0f / maxScore);

            if (first) {
                first = false;
            } else {
                final TextView sep = new TextView(context);
                sep.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rh
                    .dpToPx(1)));
                sep.setBackgroundResource(R.drawable.g4a_rating_row_divider);
                final int smallPad = rh.dpToPx(3);
                sep.setPadding(0, smallPad, 0, smallPad);
                rowsLayout.addView(sep);
            }

            final LinearLayout row = new LinearLayout(context);
            if (p.getUserId() == 0) {
                playerRow = row;
            }
            row.setOrientation(LinearLayout.HORIZONTAL);
            final LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            rowLayoutParams.setMargins(0, 0, rh.dpToPx(5), 0);
            row.setLayoutParams(rowLayoutParams);
            row.setGravity(Gravity.CENTER);

            // The position is left blank when this row has the same percentage as the one above,
            // so tied rows show one number.
            row.addView(createCell((lastPerc == perc) ? "" : String.valueOf(index), 0.07f, Gravity.RIGHT));
            // Names starting with "@" are shown as the droid icon; other names link to that user's
            // stats.
            row.addView(name.startsWith("@") ? createDroidIcon(0.2f) : createClickableName(userId, name));
            final ContestResult result = p.getContestResult();
            if (result.getTeamCount() <= 2) {
                row.addView(createCell(result == null ? "-" : result.toString(), 0.55f, Gravity.CENTER));
            } else {
                row.addView(createDuplicateCell(name, result, 0.55f));
            }
            row.addView(createCell(all.size() == 1 ? "" : String.format("%2.1f%%", perc), 0.15f,
                    Gravity.RIGHT));
            if (p.getUserId() == 0) {
                // Translucent green background marks the player's own row.
                row.setBackgroundColor(0x4000ff00);
            }
            rowsLayout.addView(row);
            lastPerc = perc;
        }

        if (all.size() == 1) {
            addNoComparisonMessage();
        }

        if (playerRow != null) {
            final View target = playerRow;
            // The delay lets the rows be laid out first, so the row has real top and bottom values
            // to scroll to.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToView(target);
                }
            }, 1000);
        }
    }

    /**
     * Does nothing when the scroll view is hidden or its content fits. Otherwise centres the row:
     * with top 400, bottom 440 and a view height of 300, it scrolls to 270, never above 0.
     */
    void scrollToView(View row) {
        final int svHeight = scrollView.getHeight();
        if (!scrollView.isShown() || rowsLayout.getHeight() <= svHeight) {
            return;
        }
        final int mid = (row.getTop() + row.getBottom()) / 2;
        final int y = Math.max(0, mid - svHeight / 2);
        scrollView.smoothScrollTo(0, y);
    }

    private TextView createCell(String txt, float weight, int gravity) {
        final TextView tv = new TextView(rootView.getContext());
        tv.setGravity(gravity);
        tv.setTextColor(0xffffffff);
        tv.setText(txt);
        tv.setTextSize(14);
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    /**
     * Each rank group is one such box, with width set by weight and 2dp margins on every side.
     */
    private View createRowLayout(float weight) {
        final Context context = rootView.getContext();
        final LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        final LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
        final int pad = ResourceHelper.dpToPx(context.getResources(), 2);
        layoutParams.setMargins(pad, pad, pad, pad);
        ll.setLayoutParams(layoutParams);
        return ll;
    }

    /**
     * index is the team index, and points holds the formatted points. rank stays -1 until
     * rankPlayers sets it.
     */
    static class RankedPlayer {
        public int index;

        public String points;

        public int rank;

        public RankedPlayer(int index, String points) {
            this.index = index;
            this.points = points;
            this.rank = -1;
        }
    }

    /**
     * Insertion sort: each team goes before the first placed team it beats, otherwise to the end,
     * giving best-first order. With teams that score 10, 30 and 30, where higher wins, the order
     * becomes [1, 2, 0].
     */
    private List<RankedPlayer> rankPlayers(ContestResult result) {
        final List<RankedPlayer> ranked = new ArrayList<RankedPlayer>();
        for (int i = 0, n = result.getTeamCount(); i < n; i++) {
            RankedPlayer player = new RankedPlayer(i, result.formatPoints(i));
            for (int j = 0; j < i; j++) {
                if (result.comparePoints(i, ranked.get(j).index) == Outcome.WIN) {
                    ranked.add(j, player);
                    player = null;
                    break;
                }
            }
            if (player != null) {
                ranked.add(player);
            }
        }

        // At least one team is required. Ties share the previous rank and a loss takes its
        // position, so the example above gets ranks 0, 0 and 2.
        RankedPlayer lastPlayer = ranked.get(0);
        lastPlayer.rank = 0;
        for (int i = 1; i < ranked.size(); i++) {
            final RankedPlayer player = ranked.get(i);
            final Outcome comparison = result.comparePoints(player.index, lastPlayer.index);
            if (comparison == Outcome.TIE) {
                player.rank = lastPlayer.rank;
            } else if (comparison == Outcome.LOSS) {
                player.rank = i;
            } else {
                throw new RuntimeException("scores not sorted?");
            }
            lastPlayer = player;
        }

        return ranked;
    }

    private void addNoComparisonMessage() {
        final TextView info = new TextView(rootView.getContext());
        info.setEllipsize(null);
        info.setHorizontallyScrolling(false);
        info.setSingleLine(false);
        info.setText(isMatch ? R.string.g4a_dupDialogNoComparisonMatch
                : R.string.g4a_dupDialogNoComparisonGame);
        info.setTextSize(18);
        // Zero height with weight 1 lets the message fill the remaining space.
        final LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                0, 1);
        layoutParams.setMargins(0, 10, 0, 0);
        info.setLayoutParams(layoutParams);
        info.setGravity(Gravity.CENTER);
        rowsLayout.addView(info);
    }

    void showPlayerStats(int userId, String name) {
        // Stats are shown for the variant currently set in the options.
        final long variantId = activity.getGameApplication().getOptions().getVariantId();
        final UserInfoDialog userInfoDialog = new UserInfoDialog(activity, userId, name, variantId);
        userInfoDialog.show();
    }

    private View createClickableName(final int userId, final String name) {
        final TextView cell = createCell(name, 0.2f, Gravity.CENTER);
        final SpannableString text = new SpannableString(name);
        // Underlining the whole name marks it as clickable.
        text.setSpan(new UnderlineSpan(), 0, name.length(), 0);
        cell.setText(text);
        cell.setClickable(true);
        cell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPlayerStats(userId, name);
            }
        });
        return cell;
    }
    
    private View createDroidIcon(float weight) {
        final ImageView icon = new ImageView(rootView.getContext());
        icon.setImageResource(R.drawable.g4a_droid);
        icon.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return icon;
    }

    /**
     * Relies on rankPlayers putting equal ranks next to each other. Teams with the same rank share
     * one bordered box whose weight grows by one share per extra team, so every team keeps the
     * same width.
     */
    private View createDuplicateCell(String dupPlayerName, ContestResult result, float weight) {
        final Context context = rootView.getContext();
        final List<RankedPlayer> ranked = rankPlayers(result);
        final LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
                weight));
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        final String[] names = groupNamesByTeam(dupPlayerName, result);
        final ResourceHelper rh = new ResourceHelper(context);

        LinearLayout rankLayout = null;
        RankedPlayer lastPlayer = null;
        final float fraction = 1.0f / ranked.size();
        for (RankedPlayer player : ranked) {
            final LinearLayout playerLayout = new LinearLayout(context);
            playerLayout.setOrientation(LinearLayout.VERTICAL);
            final LayoutParams playerLayoutParams = new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1.0f);
            final int pad = rh.dpToPx(2);
            playerLayoutParams.setMargins(pad, pad, pad, pad);
            playerLayout.setLayoutParams(playerLayoutParams);

            final TextView nameTv = new TextView(context);
            final LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Negative margins pull the name and score closer together.
            nameLayoutParams.topMargin = -rh.dpToPx(2);
            nameTv.setLayoutParams(nameLayoutParams);
            nameTv.setGravity(Gravity.CENTER);
            nameTv.setSingleLine();
            nameTv.setText(names[player.index]);
            nameTv.setTextSize(12);

            final TextView scoreTv = new TextView(context);
            final LinearLayout.LayoutParams scoreLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            scoreLayoutParams.topMargin = -rh.dpToPx(3);
            scoreLayoutParams.bottomMargin = -rh.dpToPx(2);
            scoreTv.setLayoutParams(scoreLayoutParams);
            scoreTv.setGravity(Gravity.CENTER);
            
            scoreTv.setText(player.points);
            scoreTv.setTextSize(14);

            playerLayout.addView(nameTv);
            playerLayout.addView(scoreTv);
            
            if (rankLayout == null || lastPlayer.rank != player.rank) {
                rankLayout = (LinearLayout) createRowLayout(fraction);
                mainLayout.addView(rankLayout);
                rankLayout.setBackgroundResource(R.drawable.g4a_duplicate_cell_border);
            } else {
                final LayoutParams lp = (LayoutParams) rankLayout.getLayoutParams();
                lp.weight += fraction;
            }
            rankLayout.addView(playerLayout);
            // Team 0 gets white text and the player border drawable for its rank box.
            if (player.index == 0) {
                nameTv.setTextColor(0xffffffff);
                scoreTv.setTextColor(0xffffffff);
                rankLayout.setBackgroundResource(R.drawable.g4a_duplicate_cell_border_player);
            }

            lastPlayer = player;
        }

        return mainLayout;
    }
}
