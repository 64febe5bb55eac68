package unnamed;

/**
 * BattleUnit subtype marked by type '2', with an extra enabled flag.
 */
public final class StateTwo extends BattleUnit
{
	public boolean enabled;
	public StateTwo()
	{
		this.type='2';
	}
}
