package unnamed;

import javax.microedition.lcdui.Image;

public final class CombatRules {
    /**
     * 各职业升级时获得固定点数的属性
     */
    public static final boolean[][] classAbilities = {
        { true, true, false, false, true, false, false, false },
        { true, true, true, false, false, false, false, false },
        { true, true, false, false, true, false, false, false },
        { true, true, true, false, false, false, false, false },
        { true, false, false, false, true, true, false, false },
        { true, true, false, false, false, true, false, false }
    };

    /**
     * 各职业的基础属性(Lv1)
     */
    public static final int[][] classBaseStats = {
        { 15, 5, 5, 8, 3, 0, 3, 4 },
        { 18, 4, 6, 4, 3, 2, 4, 5 },
        { 21, 8, 10, 2, 6, 1, 8, 7 },
        { 17, 5, 12, 4, 6, 5, 12, 7 },
        { 16, 3, 5, 1, 1, 5, 9, 5 },
        { 13, 2, 6, 2, 2, 6, 8, 7 }
    };

    public static final int[][] levelExpThresholds = {
        { 0, 0 },
        { 2, 4 },
        { 5, 9 },
        { 9, 15 },
        { 14, 22 },
        { 20, 30 }
    };

    /**
     * 基于系统时间的伪随机数，范围[0, bound)
     */
    private static int randomBelow(int bound) {
        return Math.abs((int) (System.currentTimeMillis() * System.currentTimeMillis() % bound));
    }

    /**
     * 重置单位属性为职业初始值
     */
    public static void resetStats(BattleUnit u) {
        u.level = 1;
        u.maxHp = 0;
        u.strength = 0;
        u.agility = 0;
        u.hitChance = 0;
        u.defence = 0;
        u.magic = 0;
        u.speed = 0;
        u.moveRange = 0;

        int idx = 0;
        int classIndex = Integer.parseInt(String.valueOf(u.kind)) - 1;
        int[] baseStats = classBaseStats[classIndex];
        while (idx < baseStats.length) {
            addStat(u, baseStats[idx], idx);
            idx++;
        }
    }

    /**
     * 按照升级点数分配属性
     */
    public static void distributeStatPoints(BattleUnit u, int points) {
        int classIndex = Integer.parseInt(String.valueOf(u.kind)) - 1;
        boolean[] classStatFlags = classAbilities[classIndex];
        if (u.type == '2') {
            int gained = (points * 15) / 10;
            for (int i = 0; i < classStatFlags.length; i++) {
                if (classStatFlags[i]) {
                    addStat(u, points, i);
                }
            }
            spreadStatPoints(u, gained);
            return;
        }

        if (u.type == '3' || u.type == '4') {
            int total = points;
            for (int i = 0; i < classStatFlags.length; i++) {
                if (classStatFlags[i]) {
                    addStat(u, points, i);
                }
            }
            spreadStatPoints(u, total);
            System.out.println("npc类型" + u.type + "获得点数:" + total);
            return;
        }

        java.util.Random rng = new java.util.Random(System.currentTimeMillis());
        for (int i = 0; i < points; i++) {
            int weight = 4;
            if (rng.nextInt() % 20 > 10) {
                weight = 5;
            }
            for (int j = 0; j < classStatFlags.length; j++) {
                if (classStatFlags[j]) {
                    addStat(u, 1, j);
                }
            }
            spreadStatPoints(u, weight - 3);
        }
    }

    /**
     * One generator for every spread, so calls within the same millisecond do not repeat a seed.
     */
    private static final java.util.Random spreadRandom = new java.util.Random();

    private static void spreadStatPoints(BattleUnit u, int points) {
        java.util.Random rng = spreadRandom;
        int[] dist = new int[8];
        for (int i = 0; i < points; i++) {
            dist[Math.abs(rng.nextInt() % dist.length)]++;
        }
        for (int i = 0; i < dist.length; i++) {
            addStat(u, dist[i], i);
        }
    }

    private static void addStat(BattleUnit u, int delta, int statId) {
        if (statId == 0) {
            u.maxHp += delta;
            return;
        }
        if (statId == 1) {
            u.strength += delta;
            return;
        }
        if (statId == 2) {
            u.agility += delta;
            return;
        }
        if (statId == 3) {
            u.hitChance += delta;
            return;
        }
        if (statId == 4) {
            u.defence += delta;
            return;
        }
        if (statId == 5) {
            u.magic += delta;
            return;
        }
        if (statId == 6) {
            u.speed += delta;
            return;
        }
        if (statId == 7) {
            u.moveRange += delta;
        }
    }

    /**
     * 获得兵种名称
     */
    public static String classNameOf(char code) {
        if (code == '1') return "武\u58EB";
        if (code == '2') return "弓箭手";
        if (code == '3') return "\u9A91\u58EB";
        if (code == '4') return "\u98DE\u884C\u58EB";
        if (code == '5') return "药\u5E08";
        if (code == '6') return "道\u58EB";
        return "不详";
    }

    /**
     * 获得兵种名字
     */
    public static String classNameOfCode(int code) {
        if (code == 49) return "武\u58EB";
        if (code == 50) return "弓箭手";
        if (code == 51) return "\u9A91\u58EB";
        if (code == 52) return "\u98DE\u884C\u58EB";
        if (code == 53) return "练\u6C14\u58EB";
        if (code == 54) return "道\u58EB";
        return "不详";
    }

    /**
     * 获取补给品的作用名称
     */
    public static String healItemName(char code) {
        if (code == '1') return "补血";
        return "补气";
    }

    /**
     * 判断该位置的标记(checkVisited为true时取可移动标记，否则取攻击范围标记)
     */
    public static boolean isTileFlagSet(int x, int y, boolean checkVisited) {
        LevelData level = ((BattleState) GameContext.getInstance()
            .scene.scene).level;
        Cell[][] cells = level.getCells();
        if (level.isWalkable(x, y)) {
            return checkVisited ? cells[x][y].visited : cells[x][y].inAttackRange;
        }
        return false;
    }

    /**
     * 属性克制加成
     */
    public static int elementBonus(BattleUnit attacker, BattleUnit defender) {
        char atkType = attacker.getCard().cardType;
        char defType = defender.getCard().cardType;
        if ((atkType == '\u0001' && defType == '\u0003')
            || (atkType == '\u0002' && defType == '\u0001')
            || (atkType == '\u0003' && defType == '\u0002')) {
            return 10;
        }
        return 0;
    }

    public static void replayMoves(BattleUnit u, java.util.Vector dirs) {
        for (int i = dirs.size() - 1; i >= 0; i--) {
            byte d = ((Byte) dirs.elementAt(i)).byteValue();
            u.walk(d);
        }
    }

    /**
     * 寻路方法
     */
    public static java.util.Vector findPath(BattleUnit u, int targetCol, int targetRow) throws GameException {
        java.util.Vector dirs = new java.util.Vector();
        Cell[][] cells = ((BattleState) GameContext.getInstance()
            .scene.scene).level.getCells();
        Cell cur = cells[targetCol][targetRow];
        int prevCol = targetCol;
        int prevRow = targetRow;

        while (cur.previous != null && cur.occupant != u) {
            if (prevCol - cur.previous[0] == -1) {
                dirs.addElement(new Byte((byte) 2));
            } else if (prevCol - cur.previous[0] == 1) {
                dirs.addElement(new Byte((byte) 6));
            } else if (prevRow - cur.previous[1] == 1) {
                dirs.addElement(new Byte((byte) 4));
            } else if (prevRow - cur.previous[1] == -1) {
                dirs.addElement(new Byte((byte) 0));
            }

            prevCol = cur.previous[0];
            prevRow = cur.previous[1];
            cur = cells[cur.previous[0]][cur.previous[1]];
        }
        return dirs;
    }

    /**
     * 播放特效并结算伤害(range 1:单格 其他:十字范围；action 1:攻击 2:治疗)
     */
    public static void performAction(BattleUnit u, int targetCol, int targetRow, int range, int action) throws GameException {
        if (Math.abs(targetCol - u.col) - Math.abs(targetRow - u.row) > 0) {
            if (targetCol - u.col < 0) {
                u.frame = (byte) 2;
            } else {
                u.frame = (byte) 6;
            }
        } else if (targetRow - u.row > 0) {
            u.frame = (byte) 4;
        } else {
            u.frame = (byte) 0;
        }

        GameScreen scene = GameContext.getInstance().scene;
        scene.render();
        BattleState battle = (BattleState) scene.scene;
        LevelData level = battle.level;
        TileMap tileMap = level.map;
        MapPanel overlay = battle.highlight;
        overlay.sprites = null;

        int frameCount = 0;
        Image effectImage = null;
        PlainSprite[] effectSprites = null;
        int[] origin = tileMap.getTilePosition(targetCol, targetRow);
        int[][] anchors = null;

        if (range == 1) {
            anchors = new int[1][2];
            anchors[0][0] = origin[0];
            anchors[0][1] = origin[1];
            effectSprites = new PlainSprite[1];
        } else {
            effectSprites = new PlainSprite[5];
            anchors = new int[5][2];
            anchors[2][0] = origin[0];
            anchors[2][1] = origin[1];
            anchors[0][0] = origin[0] - tileMap.tileWidth / 2;
            anchors[0][1] = origin[1] - tileMap.tileHeight / 2;
            anchors[1][0] = origin[0] + tileMap.tileWidth / 2;
            anchors[1][1] = origin[1] - tileMap.tileHeight / 2;
            anchors[3][0] = origin[0] - tileMap.tileWidth / 2;
            anchors[3][1] = origin[1] + tileMap.tileHeight / 2;
            anchors[4][0] = origin[0] + tileMap.tileWidth / 2;
            anchors[4][1] = origin[1] + tileMap.tileHeight / 2;
        }

        switch (action) {
            case 1:
                frameCount = 3;
                effectImage = ImageCache.getImage("cut.png");
                break;
            case 2:
                frameCount = 3;
                effectImage = ImageCache.getImage("cure.png");
                break;
        }

        int dx = (effectImage.getWidth() - tileMap.tileWidth) / 2;
        int dy = (effectImage.getHeight() / frameCount) / 2;

        for (int i = 0; i < effectSprites.length; i++) {
            effectSprites[i] = new PlainSprite(effectImage, effectImage.getWidth(),
                effectImage.getHeight() / frameCount);
        }
        overlay.sprites = effectSprites;

        for (int frame = 0; frame < frameCount; frame++) {
            for (int i = 0; i < anchors.length; i++) {
                effectSprites[i].setFrame(frame);
                effectSprites[i].setPosition(anchors[i][0] - dx - scene.viewX,
                    anchors[i][1] - dy - scene.viewY);
            }
            scene.render();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        overlay.sprites = null;
        scene.render();

        java.util.Vector damageTexts = new java.util.Vector();
        if (u.type == '1') {
            u.status++;
        }
        collectAttackResults(u, level.getCells(), targetCol, targetRow, damageTexts);

        if (range > 1) {
            collectAttackResults(u, level.getCells(), targetCol, targetRow - 1, damageTexts);
            collectAttackResults(u, level.getCells(), targetCol + 1, targetRow, damageTexts);
            collectAttackResults(u, level.getCells(), targetCol, targetRow + 1, damageTexts);
            collectAttackResults(u, level.getCells(), targetCol - 1, targetRow, damageTexts);
        }

        if (damageTexts.size() > 0) {
            overlay.floatingTexts = damageTexts;
            for (int frame = 0; frame < 5; frame++) {
                scene.render();
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        overlay.floatingTexts = null;
        scene.render();
    }

    /**
     * 判断是否可攻击(true:可攻击  false:不可攻击)
     */
    public static boolean canAttackAt(BattleUnit u, int targetCol, int targetRow) {
        Cell[][] cells = ((BattleState) GameContext.getInstance()
            .scene.scene).level.getCells();
        BattleUnit target = cells[targetCol][targetRow].occupant;
        if (target != null) {
            if ((u.kind == '5' || !isHostile(u, target))
                && (u.kind != '5' || isHostile(u, target))) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 判断是否属于使用自己可用的物品
     */
    public static boolean matchesItemType(BattleUnit u, CardDef card) {
        if (u.kind == '5' && card.category == 5) {
            return true;
        }
        if (u.kind == '2' && card.category == 4) {
            return true;
        }
        if (u.kind == '1' && (card.category == 3 || card.category == 1 || card.category == 2)) {
            return true;
        }
        return false;
    }

    private static void collectAttackResults(BattleUnit attacker, Cell[][] cells, int targetCol, int targetRow, java.util.Vector sink) {
        if (targetCol < 0 || targetCol >= cells.length || targetRow < 0 || targetRow >= cells[0].length) {
            return;
        }
        BattleUnit target = cells[targetCol][targetRow].occupant;
        if (target == null) return;
        if ((attacker.kind == '5' && isHostile(attacker, target)) || (attacker.kind != '5' && !isHostile(attacker, target))) {
            return;
        }
        GameScreen scene = GameContext.getInstance().scene;
        BattleState battle = (BattleState) scene.scene;
        TileMap tileMap = battle.level.map;
        int[] entry = new int[3];
        int[] origin = tileMap.getTilePosition(targetCol, targetRow);
        int damage = attackScore(attacker, cells, targetCol, targetRow);
        entry[0] = origin[0] - scene.viewX;
        entry[1] = origin[1] - scene.viewY - 4;
        entry[2] = attacker.rollHit() ? damage * (randomBelow(2) + 1) : damage;
        sink.addElement(entry);

        target.damage -= entry[2];
        if (target.damage < 0) target.damage = 0;
        if (target.isDead()) {
            entry[2] = -9999;
            cells[targetCol][targetRow].occupant = null;
        }

        if (attacker.type == '1') {
            Unit hero = (Unit) attacker;
            if (target.isDead()) {
                hero.gainExp(33 * (5 + target.level - attacker.level) / 5);
            } else if (attacker.kind == '5') {
                hero.gainExp(damage);
            }
        }
    }

    /**
     * 评估作用于该格的数值(击杀时为-9999)
     */
    private static int attackScore(BattleUnit attacker, Cell[][] cells, int targetCol, int targetRow) {
        if (targetCol < 0 || targetCol >= cells.length || targetRow < 0 || targetRow >= cells[0].length) {
            return 0;
        }
        BattleUnit target = cells[targetCol][targetRow].occupant;
        if (target == null || target.isDead()) return 0;
        if ((attacker.kind == '5' && !isHostile(attacker, target))
            || (attacker.kind != '5' && isHostile(attacker, target))) {
            short raw = target.computeDamage(attacker);
            if (attacker.kind == '5' && target.damage == 0) return 0;
            if (target.damage - raw >= target.maxHp) return -9999;
            return raw;
        }
        return 0;
    }

    private static boolean isHostile(BattleUnit a, BattleUnit b) {
        if (a == null || b == null) return false;
        if (a.type == b.type) return false;
        if (a.type != '2' && b.type != '2') return false;
        return true;
    }

    /**
     * 非玩家角色行动逻辑
     */
    public static void runNpcTurn(EnemyUnit npc) throws GameException {
        System.out.println("npc attack");
        GameScreen scene = GameContext.getInstance().scene;
        BattleState battle = (BattleState) scene.scene;
        LevelData level = battle.level;
        if (battle.highlight.cursor == null) {
            battle.highlight.cursor = new Cursor(npc.col, npc.row, 1);
            int[] origin = level.map.getTilePosition(npc.col, npc.row);
            Screen.setOffset(origin[0], origin[1]);
            Screen.redraw();
        }

        Cell[][] cells = level.getCells();
        computeMoveRange(npc, false);
        battle.highlight.showMarkers = false;

        int[] bestAt = new int[]{-1, -1};
        int bestScore = 0;
        int rangeWidth = 0;
        int rangeHeight = 0;

        for (int col = 0; col < cells.length; col++) {
            for (int row = 0; row < cells[col].length; row++) {
                if (!cells[col][row].inAttackRange) continue;
                int score;
                if (BattleUnit.getBaseRange() == 1) {
                    score = attackScore(npc, cells, col, row);
                } else {
                    score = attackScore(npc, cells, col, row)
                        + attackScore(npc, cells, col, row - 1)
                        + attackScore(npc, cells, col, row + 1)
                        + attackScore(npc, cells, col - 1, row)
                        + attackScore(npc, cells, col + 1, row);
                }
                if (Math.abs(score) > bestScore) {
                    bestScore = Math.abs(score);
                    bestAt[0] = col;
                    bestAt[1] = row;
                }
            }
        }

        battle.highlight.cursor = null;

        if (bestAt[0] == -1) {
            if (!npc.autoMove) return;
            Player player = GameContext.getInstance().saveData;
            if (player.leader.isDead()) return;

            int targetCol = player.leader.col;
            int targetRow = player.leader.row;
            int[] fallback = new int[2];
            for (int c = targetCol - 1; c <= targetCol + 1; c++) {
                for (int r = targetRow - 1; r <= targetRow + 1; r++) {
                    if (c < 0 || r < 0 || c >= cells.length || r >= cells[0].length) continue;
                    if (cells[c][r].occupant != null || cells[c][r].cellType <= 0) continue;
                    fallback[0] = c;
                    fallback[1] = r;
                }
            }
            System.out.println("上一点坐标" + fallback[0] + ";" + fallback[1]);
            computeReachable(npc, false, 32, false);
            java.util.Vector dirs = findPath(npc, fallback[0], fallback[1]);
            if (dirs.size() > npc.getMoveRange()) {
                int extra = dirs.size() - npc.getMoveRange();
                for (int i = 0; i < extra; i++) {
                    dirs.removeElementAt(0);
                }
            }
            replayMoves(npc, dirs);
            return;
        }

        Cell target = cells[bestAt[0]][bestAt[1]];
        replayMoves(npc, findPath(npc, target.attackFrom[0], target.attackFrom[1]));
        if (npc.kind == '5') {
            performAction(npc, bestAt[0], bestAt[1], BattleUnit.getBaseRange(), 2);
        } else {
            performAction(npc, bestAt[0], bestAt[1], BattleUnit.getBaseRange(), 1);
        }
    }

    public static void computeMoveRange(BattleUnit u, boolean attackOnly) throws GameException {
        computeReachable(u, attackOnly, u.getMoveRange(), true);
    }

    private static void computeReachable(BattleUnit u, boolean attackOnly, int budget, boolean highlightTiles) throws GameException {
        java.util.Vector marks = new java.util.Vector(25);
        GameScreen scene = GameContext.getInstance().scene;
        BattleState battle = (BattleState) scene.scene;
        LevelData level = battle.level;
        Cell[][] cells = level.getCells();

        for (int c = 0; c < cells.length; c++) {
            for (int r = 0; r < cells[c].length; r++) {
                cells[c][r].inAttackRange = false;
                cells[c][r].visited = false;
                cells[c][r].cost = 0;
                cells[c][r].previous = null;
                cells[c][r].attackFrom = null;
            }
        }

        int[] start = new int[2];
        start[0] = u.col;
        start[1] = u.row;

        if (attackOnly) {
            markAttackRange(cells, u, u.col, u.row, start);
            cells[u.col][u.row].inAttackRange = false;
        } else {
            floodMark(cells, u, u.col, u.row, start, budget, budget, highlightTiles);
        }

        cells[u.col][u.row].inAttackRange = true;
        cells[u.col][u.row].attackFrom = start;

        if (!highlightTiles) return;

        for (int c = 0; c < cells.length; c++) {
            for (int r = 0; r < cells[c].length; r++) {
                Cell cell = cells[c][r];
                if (!cell.visited && !cell.inAttackRange) continue;
                PlainSprite overlay = cell.visited
                    ? new PlainSprite(ImageCache.getImage("area1.png"))
                    : new PlainSprite(ImageCache.getImage("area2.png"));
                marks.addElement(new MoveMarker(c, r, overlay));
            }
        }

        MoveMarker[] markerArray = new MoveMarker[marks.size()];
        for (int i = 0; i < marks.size(); i++) {
            markerArray[i] = (MoveMarker) marks.elementAt(i);
        }
        battle.highlight.markers = markerArray;
    }

    private static void floodMark(Cell[][] cells, BattleUnit u, int col, int row, int[] from, int budget, int spread, boolean highlight) {
        short dist = (short) (Math.abs(col - u.col) + Math.abs(row - u.row));
        if (dist > spread || budget <= -1) return;
        if (col < 0 || row < 0 || col >= cells.length || row >= cells[0].length) return;
        Cell target = cells[col][row];
        if (target.visited && budget <= target.cost) return;
        if (u != target.occupant && target.occupant != null) return;

        Cell src = cells[from[0]][from[1]];
        // 飞行兵种无视地形高度差与不可通行格
        boolean passable = target.cellType != -1 && target.cellType != -2
            && Math.abs(src.cellType - target.cellType) <= 1;
        if (!passable && u.kind != '4') {
            return;
        }

        target.visited = true;
        target.cost = budget;
        target.previous = from;
        int[] next = new int[2];
        next[0] = col;
        next[1] = row;

        if (highlight) {
            markAttackRange(cells, u, col + 1, row, next);
            markAttackRange(cells, u, col - 1, row, next);
            markAttackRange(cells, u, col, row + 1, next);
            markAttackRange(cells, u, col, row - 1, next);
        }

        floodMark(cells, u, col + 1, row, next, budget - 1, spread, highlight);
        floodMark(cells, u, col - 1, row, next, budget - 1, spread, highlight);
        floodMark(cells, u, col, row + 1, next, budget - 1, spread, highlight);
        floodMark(cells, u, col, row - 1, next, budget - 1, spread, highlight);
    }

    private static void markAttackRange(Cell[][] cells, BattleUnit u, int col, int row, int[] from) {
        short dist = (short) (Math.abs(col - from[0]) + Math.abs(row - from[1]));
        if (dist > u.getAttackRange()) return;
        if (col < 0 || row < 0 || col >= cells.length || row >= cells[0].length) return;
        Cell target = cells[col][row];
        if (target.cellType == -2) return;

        if (target.inAttackRange && target.attackFrom[0] == from[0] && target.attackFrom[1] == from[1]) {
            return;
        }

        target.inAttackRange = true;
        target.attackFrom = from;
        markAttackRange(cells, u, col + 1, row, from);
        markAttackRange(cells, u, col - 1, row, from);
        markAttackRange(cells, u, col, row + 1, from);
        markAttackRange(cells, u, col, row - 1, from);
    }

    /**
     * 根据兵种号加载精灵
     */
    public static PlainSprite loadUnitSprite(char kind) throws GameException {
        Image img = ImageCache.getImage(new StringBuffer("humen").append(kind).append(".png").toString());
        return new PlainSprite(img, img.getWidth(), img.getHeight() / 8);
    }
}
