package org.fenrenex.game.move;

import java.io.Serializable;

import org.fenrenex.annotation.RuntimeTypeMarker;

/**
 * 
 * Objects of this type represent a move executed by a player (the move
 * initiator) and the result of its execution.
 *
 */
@RuntimeTypeMarker
public class PlayerMove implements Serializable
{
	/**
	 * Serialized form depends on this id.
	 */
	private static final long serialVersionUID = -5836343679729920228L;

	/**
	 * The seat id of the move creator.
	 */
	private int seat;

	/**
	 * The move performed.
	 */
	private Move move;

	/**
	 * The move result.
	 */
	private MoveResult result;

	/**
	 * Creates the player move object.
	 * 
	 * @param seat The id of the move initiator.
	 * @param move The move performed.
	 * @param result The result of the move.
	 */
	public PlayerMove(int seat, Move move, MoveResult result)
	{
		this.seat = seat;
		this.move = move;
		this.result = result;
	}

	/**
	 * Parameterless constructor.
	 */
	public PlayerMove()
	{
	}

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Delegates
//
///////////////////////////////////////////////////////////////////////////////////////////////////

	public int getSeat()
	{
		return seat;
	}

	public Move getMove()
	{
		return move;
	}

	public MoveResult getResult()
	{
		return result;
	}

	public boolean isSucceeded()
	{
		// Throws NullPointerException when result is null, as after the parameterless constructor.
		return result.isSucceeded();
	}

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Object overrides
//
///////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("PlayerMove[");
		sb.append("seat=").append(seat);
		sb.append(",move=").append(move);
		sb.append(",result=").append(result);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((move == null) ? 0 : move.hashCode());
		result = prime * result + ((this.result == null) ? 0 : this.result.hashCode());
		// Seat is mixed in last; equal moves and results at different seats hash differently.
		result = prime * result + seat;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so subclasses are never equal to a PlayerMove.
		if (getClass() != obj.getClass())
			return false;
		PlayerMove other = (PlayerMove) obj;
		if (move == null)
		{
			if (other.move != null)
				return false;
		}
		else if (!move.equals(other.move))
			return false;
		if (result == null)
		{
			if (other.result != null)
				return false;
		}
		else if (!result.equals(other.result))
			return false;
		if (seat != other.seat)
			return false;
		return true;
	}

}
