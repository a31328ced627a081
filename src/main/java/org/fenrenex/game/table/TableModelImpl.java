/*
 * Holds the pre-game table setup: game options, per-seat player info and options, and a registry
 * of option visitors that is not serialized. The seat arrays are sized either by the int
 * constructor or by setGameOptions. setGameOptions replaces them with empty arrays of the new seat
 * count, so it must run before setPlayerInfo. With the default constructor the arrays stay null
 * until setGameOptions runs.
 */
package org.fenrenex.game.table;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptions;

public class TableModelImpl implements Serializable, TableModel {

    private static final long serialVersionUID = -4916395089180242399L;

    /**
     * Transient, so readObject rebuilds it. Visitors registered before serialization are not
     * carried into the copy.
     */
    transient private Broadcaster<PlayerOptionVisitor> registry;

    private GameOptions gameOptions;

    private PlayerOptions[] playerOptions;

    private PlayerInfo[] playerInfo;

    /** Default constructor */
    public TableModelImpl() {
        initRegistry();
    }

    public TableModelImpl(int playerCount) {
        this();
        playerOptions = new PlayerOptions[playerCount];
        playerInfo = new PlayerInfo[playerCount];
    }

    /** Creates the broadcaster for player option visitors. */
    private void initRegistry() {
        registry = new Broadcaster<PlayerOptionVisitor>(PlayerOptionVisitor.class);
    }

    /** The registry is transient, so it is rebuilt after deserialization. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        initRegistry();
    }

    @Override
    public Registration addVisitor(PlayerOptionVisitor visitor) {
        return registry.register(visitor);
    }

    @Override
    public PlayerOptionVisitor getVisitor() {
        return registry.getProxy();
    }

    @Override
    public GameOptions getGameOptions() {
        return gameOptions;
    }

    @Override
    public PlayerInfo getPlayerInfo(int seat) {
        // A seat outside the current arrays' length throws ArrayIndexOutOfBoundsException.
        return playerInfo[seat];
    }

    // ----------------------------------------------------------------------------------

    @Override
    public void setPlayerInfo(int seat, PlayerInfo playerInfo) {
        this.playerInfo[seat] = playerInfo;
    }

    @Override
    public void setGameOptions(GameOptions gameOptions) {
        this.gameOptions = gameOptions;
        // The argument must not be null, since its seat count sizes both arrays. Example: 4 seats
        // give two arrays of length 4 with every entry null, discarding earlier player info.
        int playerCount = this.gameOptions.getSeatCount();
        playerOptions = new PlayerOptions[playerCount];
        playerInfo = new PlayerInfo[playerCount];
    }

}
