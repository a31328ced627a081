package org.fenrenex.games.card.fantan;

import org.fenrenex.game.option.VariantOptions;

/**
 * Implementation of the options we have for a game of FanTan
 * 
 *
 */
public class FanTanOptions extends VariantOptions<FanTanVariant> {
	
	/**
	 * Serialization version for this options class; changing it makes previously serialized
	 * options unreadable.
	 */
	private static final long serialVersionUID = 1324148528504150304L;

}
