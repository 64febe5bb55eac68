package unnamed;

/**
 * BattleUnit subtype marked by type '3'; it adds no state of its own.
 */
public final class StateThree extends BattleUnit
{
	public StateThree()
	{
		this.type='3';
	}
}
