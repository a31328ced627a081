package org.fenrenex.game.model;

import java.io.IOException;

import org.fenrenex.util.IoUtil;

/**
 * Makes deep copies of game models through Java serialization; listeners are not copied.
 */
public class ModelCopier {

	public static GameModel copy(GameModel model) {
		try {
			// Every object reachable from the model must be Serializable. An IOException becomes
			// an unchecked RuntimeException.
			return (GameModel) IoUtil.deserialize(IoUtil.serialize(model, false), false);
		} catch (IOException e) {
			throw new RuntimeException("cannot copy model", e);
		}
	}
}
