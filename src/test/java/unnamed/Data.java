package unnamed;

import java.io.File;
import java.nio.file.Files;

/** Test helper: the project's own data files, read from the source tree. */
final class Data {
    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File("src/main/resources/data/" + name).toPath()), "UTF-8");
    }

    static GameContext defs() throws Exception {
        GameContext context = GameContext.getInstance();
        context.loadDefs(read("good.xml"));
        return context;
    }

    /** A unit of the given class and card, with that class's first-level stats. */
    static BattleUnit unit(BattleUnit u, char kind, String card) {
        u.kind = kind;
        u.cardId = card;
        CombatRules.resetStats(u);
        return u;
    }
}
