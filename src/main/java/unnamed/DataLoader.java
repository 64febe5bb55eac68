/*
 * Loads a stage from the resource /data/<fileName>.xml when update runs, and ignores keys. The
 * type attribute of the XML picks which stage class parses the text. Effects on the current scene
 * are cleared before the stage loads.
 */
package unnamed;

public final class DataLoader extends Screen {

   private String fileName;

   public DataLoader(String fileName) {
      this.sceneState = 2;
      this.fileName = fileName;
   }

   public final void handleKey(int key) throws GameException {}

   public final void update() throws GameException {
      System.out.println("Auto Download");
      System.out.println("内存:" + Runtime.getRuntime().freeMemory());
      Object obj = null;
      String path = "/data/" + this.fileName + ".xml";
      // The whole file becomes one string, which feeds both XmlReader, to read the type, and
      // stage.load.
      String content = TextUtil.readTextResource(path);
      XmlReader reader = new XmlReader(content);
      StageData stage = null;
      String type = reader.getAttribute("type");
      GameContext.getInstance().scene.clearEffects();
      // Character 51 ('3') loads a LevelData and 50 ('2') an CityStage. Other types load
      // nothing, and an empty type throws on charAt.
      if(type.charAt(0) == 51) {
         stage = new LevelData();
      } else if(type.charAt(0) == 50) {
         stage = new CityStage();
      }

      if(stage != null) {
         stage.load(content);
      }

      System.out.println("type:" + type);
      System.out.println("After gc 内存:" + Runtime.getRuntime().freeMemory());
   }
}
