package unnamed;

/**
 * BattleUnit subtype marked by type '2', with its automove flag.
 */
public final class EnemyUnit extends BattleUnit
{
	public boolean autoMove;
	public EnemyUnit()
	{
		this.type='2';
	}
}
