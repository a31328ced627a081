package org.fenrenex.game.controller.session;

import org.fenrenex.broadcast.Registration;
import org.fenrenex.util.Task;

public interface Subscribable extends Task {

	Registration subscribeActivity(Activatable listener);

}
