/*
 * A battle unit whose type field is preset to the character '3'.
 */
package unnamed;

public final class AllyUnit extends BattleUnit
{
	public AllyUnit()
	{
		this.type='3';
	}
}
