package org.fenrenex.game.table;

import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.GameOptions;

/**
 * This interface contains the information that can be changed prior to starting the game: players,
 * player options, game options, etc.
 */
public interface TableModel {

    /**
     * Registers a visitor; the returned registration can remove it again.
     */
    public Registration addVisitor(PlayerOptionVisitor visitor);

    public PlayerInfo getPlayerInfo(int seat);

    public GameOptions getGameOptions();

    // ----------------------------------------------------------------------------------

    public void setPlayerInfo(int seat, PlayerInfo playerInfo);

    /**
     * Resets the per-seat player data to match the new seat count.
     */
    public void setGameOptions(GameOptions gameOptions);

    /**
     * Returns a proxy that forwards each call to all registered visitors.
     */
    public PlayerOptionVisitor getVisitor();

}
