/*
 * Loading ignores the file name, sets a screen offset and shows a new city canvas.
 */
package unnamed;

public final class CityStage extends StageData{
	public final void load(String filename) throws GameException
	{
		CityCanvas city = new CityCanvas();
		Screen.setOffset(210, 70);
		GameContext.getInstance().scene.setScene(city);
	}
}
