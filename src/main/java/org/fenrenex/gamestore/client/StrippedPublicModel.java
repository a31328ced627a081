package org.fenrenex.gamestore.client;

import org.fenrenex.game.model.PublicModelImpl;

/**
 * A public model that has some of the information stripped off.
 *
 */
public class StrippedPublicModel extends PublicModelImpl {

	private static final long serialVersionUID = 3648395311642425698L;

	/**
	 * Written under the instance lock; nothing in this class reads it back.
	 */
	private Object data;

	public synchronized void setData(Object data) {
		this.data = data;
	}

}
