/*
 * Registers Fan Tan with the platform under the key "fantan", with SEVENS_PASS as the default of
 * three variants. The platform asks this spec for a variant's rating rules, for FanTanFactory to
 * build models and rules, for the controller factory that drives a seat's view, and for an option
 * registry that creates the two computer players.
 */
package org.fenrenex.games.card.fantan;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameFactory;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.Variant;
import org.fenrenex.game.action.Action;
import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.game.control.OptionRegistry;
import org.fenrenex.game.controller.session.ControllerFactory;
import org.fenrenex.game.definition.AbstractGameSpec;
import org.fenrenex.game.rating.AvgGamePointsRating;
import org.fenrenex.game.rating.AvgHandDuplicatePctRating;
import org.fenrenex.game.rating.AvgMatchDuplicatePctRating;
import org.fenrenex.game.rating.GameWinStreakRating;
import org.fenrenex.game.rating.MatchWinStreakRating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingRule;
import org.fenrenex.game.rating.TotalMatchesWonRating;
import org.fenrenex.games.card.fantan.controller.FanTanControllerFactory;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.fenrenex.games.card.fantan.player.HeuristicPlayer;
import org.fenrenex.games.card.fantan.player.RandomPlayer;
import org.fenrenex.util.SoftwareVersion;

public class FanTanGame extends AbstractGameSpec<FanTanVariant> {

	public FanTanGame(SoftwareVersion minimalVersion) {
		// The minimal version goes straight to the base spec, together with the options class, the
		// default variant and the variant list.
		super("fantan", minimalVersion, FanTanOptions.class, FanTanVariant.SEVENS_PASS, 
				new FanTanVariant[]{FanTanVariant.SEVENS, FanTanVariant.SEVENS_PASS, FanTanVariant.NINES});
	}

	@Override
	public List<RatingRule> getRatings(Variant variant,
			boolean includeHumanToHumanOnly) {
		// A new list is built on each call. It holds four rules for every table and two more when
		// human-versus-human play is included, and each rule gets the variant and its own number,
		// 1 to 6 in list order.
		List<RatingRule> ratings = new ArrayList<RatingRule>();
		ratings.add(new TotalMatchesWonRating(variant, 1));
		// Average game points is the only rule given extra settings here, with both ascending
		// flags set.
		ratings.add(new AvgGamePointsRating(variant, 2, 100,
				EnumSet.of(RatingDescriptor.Flag.RATING_ASCENDING, RatingDescriptor.Flag.VALUE_ASCENDING), 10));
		ratings.add(new GameWinStreakRating(variant, 3));
		ratings.add(new MatchWinStreakRating(variant, 4));
		
        if (includeHumanToHumanOnly) {
 
            // checking against hand duplicate
            ratings.add(new AvgHandDuplicatePctRating(variant, 5, 1000, 10));
            
            // checking against match duplicate
            ratings.add(new AvgMatchDuplicatePctRating(variant, 6, 1000, 10));
            
        }
        
		return ratings;
	}

	@Override
	public GameFactory<?, ?> getFactory() {
		return new FanTanFactory();
	}

	@Override
	public ControllerFactory getControllerFactory() {
		return new FanTanControllerFactory();
	}
	
	
	@Override
	public OptionRegistry<?> getUiFactory() {
        OptionRegistry<FanTanModel> result = new OptionRegistry<FanTanModel>();
        
        // Each entry builds a fresh computer player for the requested seat on the live model. The
        // two entries differ only in their player class and in the final flag.
        result.register("@Randy", null, new ActionFactory<FanTanModel>() {

            @Override
            public Action create(FanTanModel context, int seat,
                    PlayerInfo playerInfo) {
                return new RandomPlayer(context, seat);
            }

        }, false);

        result.register("@Fanny", null, new ActionFactory<FanTanModel>() {

            @Override
            public Action create(FanTanModel context, int seat,
                    PlayerInfo playerInfo) {
                return new HeuristicPlayer(context, seat);
            }

        }, true);

        return result;
	}

}
