/*
 * Checks rules that need the emulated device, using one GameScreen created for the whole class and
 * set as the context's scene. The tests share that screen, so map loads add layers and sprites to
 * it. The grid test clears its effects before and after. Map layout, camera clamping, move and
 * attack ranges with paths, text wrapping and save slots are each checked with numbers from the
 * data files or inline data.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.BeforeClass;
import org.junit.Test;

import com.telbelio.client.Emu;

/** Rules that need the emulator's device: the map layout, the camera, move and attack ranges, the save store. */
public class EmulatorRulesTest {
    /**
     * Shared by every test; its layers, camera fields and scene change as the tests run.
     */
    static GameScreen screen;

    @BeforeClass
    public static void device() throws Exception {
        Emu.start();
        screen = new GameScreen(false);
        // The loads below are never handed the screen; the level load replaces this scene with a
        // BattleState.
        GameContext.getInstance().scene = screen;
    }

    @Test
    public void diamondLayout() throws Exception {
        TileMap map = new TileMap();
        map.load(new XmlReader(Data.read("battle_1.xml")).getElement("map"));
        assertTrue(map.isometric);
        assertEquals(2, screen.layers.getSize());
        assertEquals(8, map.tiles.length);
        // Even x+y cells sit on the first layer (0, 8 + 50), odd ones on the second (16, 50).
        assertArrayEquals(new int[] {0, 58 + 3 * 16}, map.getTilePosition(0, 0));
        // The pixel column is (x+y)/2 rounded down times 32, plus 16 on the odd layer: 3,1 gives 2
        // and 64 px, and 0,7 gives 3 and 16 + 96.
        assertArrayEquals(new int[] {2 * 32, 58 + 2 * 16}, map.getTilePosition(3, 1));
        assertArrayEquals(new int[] {16, 50 + 3 * 16}, map.getTilePosition(1, 0));
        assertArrayEquals(new int[] {16 + 3 * 32, 50 + 7 * 16}, map.getTilePosition(0, 7));
        // A column beyond the map's 8 gives -1, -1.
        assertArrayEquals(new int[] {-1, -1}, map.getTilePosition(8, 0));
        assertEquals(1, map.tiles[5][5].cellType);
        assertEquals(256, screen.mapWidth);
        // 183 px: 8 rows of 16 px plus 55.
        assertEquals(8 * 16 + 5 + 50, screen.mapHeight);
    }

    @Test
    public void squareGridMapAndItsSprites() throws Exception {
        // Layer numbers in the array index the scene's layers, which a stage load starts empty.
        screen.clearEffects();
        screen.sceneSprites = new SpriteGroup();
        TileMap map = new TileMap();
        // Array entries run row by row over 3 columns as layer:tile, so the fifth entry, 0:1, is
        // column 1 of row 1. Each semicolon-separated pair in a sprite's pos adds one sprite,
        // three in all.
        map.load("<info num=\"1\" t=\"1\" cols=\"3\" rows=\"2\" tileW=\"16\" tileH=\"16\" maxLayer=\"1\"/><layer img=\"tile1.png\"/>"
                + "<array>0:1;0:2;0:1;0:2;0:1;0:2</array><sprites num=\"2\"><sprite name=\"box.png\" pos=\"1,2;3,4\"/><sprite name=\"box.png\" pos=\"5,6\"/></sprites>");
        TiledLayer grid = (TiledLayer) screen.layers.getLayerAt(0);
        assertEquals(3, grid.getColumns());
        assertEquals(2, grid.getCell(1, 0));
        assertEquals(2, grid.getCell(0, 1));
        assertEquals(1, grid.getCell(1, 1));
        assertArrayEquals("no diamond cells", new int[] {-1, -1}, map.getTilePosition(0, 0));
        assertEquals("a sprite for each position", 3, screen.sceneSprites.sprites.length);
        assertArrayEquals(new int[] {3, 4}, screen.sceneSprites.positions[1]);
        assertArrayEquals(new int[] {5, 6}, screen.sceneSprites.positions[2]);
        // Clearing again keeps this grid layer off the shared screen for later tests.
        screen.clearEffects();
    }

    @Test
    public void textBoxLinesAndPages() throws Exception {
        Image arrow = ResourceUtil.loadImage("/txt_ud.png"), bg = ResourceUtil.loadImage("/confirm_bg.png");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 60; i++) {
            text.append('方');
        }
        TextItem box = new TextItem();
        box.setText(text.toString(), null, arrow, 2, 0, 0, bg, 11, 11);
        assertTrue(box.getPageCount() > 1);
        box.nextPage();
        box.setText("短", null, arrow, 2, 0, 0, bg, 11, 11);
        box.redraw();
        box.setText("", null, arrow, 2, 10, 0, bg, 11, 11);
        assertEquals("empty text, one line", 1, box.getPageCount());
        // At offset 40, thirty wide characters no longer fit one line, so the first page holds
        // two.
        box.setText(text.substring(0, 30), null, arrow, 2, 40, 0, bg, 11, 11);
        assertEquals("too wide for one line", 2, ((String[][]) Emu.get(box, "pages"))[0].length);

        // A text about as wide as the 132-px frame wraps inside its 10-px margins onto two lines.
        Font font = Font.getFont(32, 0, screen.getWidth() > 128 && screen.getHeight() > 128 ? 0 : 8);
        text.setLength(0);
        // Builds the longest run of the glyph that still fits in 132 px.
        while (font.stringWidth(text.toString() + "方") <= 132) {
            text.append('方');
        }
        QuantityDialog dialog = new QuantityDialog();
        Image button = ResourceUtil.loadImage("/confirm_button.png");
        dialog.setup(text.toString(), 10, 10, bg, 11, 11, button, 32, 16, button, 32, 16, 1, 0, 0, 0);
        String[] lines = (String[]) Emu.get(dialog, "lines");
        // Joining the first two lines gives back the whole text, so wrapping drops no character.
        assertEquals(text.toString(), lines[0] + (lines.length > 1 ? lines[1] : ""));
    }

    @Test
    public void cameraStaysInsideTheMap() {
        screen.mapWidth = 600;
        screen.mapHeight = 500;
        int w = screen.getWidth(), h = screen.getHeight();
        // setCamera centres the view on the point and clamps it to the map. (10,10) would start at
        // negative coordinates and becomes 0,0. (590,490) stops at the far edges, 600-w and 500-h.
        // (300,250) stays centred.
        screen.setCamera(10, 10);
        assertEquals(0, screen.viewX);
        assertEquals(0, screen.viewY);
        screen.setCamera(590, 490);
        assertEquals(600 - w, screen.viewX);
        assertEquals(500 - h, screen.viewY);
        screen.setCamera(300, 250);
        assertEquals(300 - w / 2, screen.viewX);
        assertEquals(250 - h / 2, screen.viewY);
    }

    @Test
    public void moveAndAttackRangesAndPath() throws Exception {
        Data.defs();
        Player player = new Player();
        player.units = new Vector();
        player.leader = new Unit();
        player.leader.kind = '1';
        player.leader.cardId = "2";
        CombatRules.resetStats(player.leader);
        // The player is put in the context before the level loads. The load leaves a BattleState
        // as the screen's scene, which the next line casts to.
        GameContext.getInstance().saveData = player;
        new LevelData().load(Data.read("battle_1.xml"));
        LevelData level = ((BattleState) screen.scene).level;
        Cell[][] cells = level.getCells();
        Unit leader = player.leader;
        leader.placeAt(4, 2);
        ((BattleUnit) level.units.elementAt(1)).placeAt(4, 4);
        // With false, the pass marks reachable cells as visited and marks cells an attack could
        // reach; this warrior moves 4 and strikes 1.
        CombatRules.computeMoveRange(leader, false);
        assertTrue(cells[4][2].visited);
        assertTrue("four steps", cells[0][2].visited);
        assertFalse("five steps", cells[0][1].visited);
        assertFalse("unreachable", cells[4][0].visited);
        assertFalse("occupied", cells[4][4].visited);
        assertTrue("around the occupied cell", cells[3][4].visited);
        // Any way round the occupied 4,4 to 4,5 takes 5 steps, one past the limit.
        assertFalse("five steps around it", cells[4][5].visited);
        assertTrue("in reach to attack", cells[0][1].inAttackRange);
        Vector path = CombatRules.findPath(leader, 4, 5);
        assertEquals("no path out of range", 0, path.size());
        path = CombatRules.findPath(leader, 2, 3);
        // The path holds one entry per step, without the start: 4,2 to 2,3 is three steps.
        assertEquals(3, path.size());
        CombatRules.replayMoves(leader, path);
        assertEquals(2, leader.col);
        assertEquals(3, leader.row);
        assertSame(leader, cells[2][3].occupant);
        assertNull(cells[4][2].occupant);
        // With true, ranges are measured from the new cell 2,3: 2,4 is one away and 2,5 two.
        CombatRules.computeMoveRange(leader, true);
        assertTrue(cells[2][4].inAttackRange);
        assertFalse("a warrior reaches one cell", cells[2][5].inAttackRange);
        assertTrue(CombatRules.canAttackAt((BattleUnit) level.units.elementAt(1), 2, 3));
        assertFalse(CombatRules.canAttackAt(leader, 2, 3));
    }

    @Test
    public void saveSlots() throws Exception {
        SaveStore store = new SaveStore();
        store.initRecords();
        store.loadSlot(2);
        assertEquals("null", store.value);
        store.saveSlot(3, "three");
        store.saveSlot(6, "six");
        store.loadSlot(3);
        assertEquals("three", store.value);
        store.loadSlot(5);
        assertEquals("slot 5 reads on to record 6", "six", store.value);
        try {
            // Slot 9 is past the records and raises a GameException instead of giving a value.
            store.loadSlot(9);
            fail();
        } catch (GameException e) {
            assertEquals("5", e.message);
        }
    }
}
