package unnamed;

public final class Warrior extends Unit {

	public Warrior() {
        // Type '4' marks this unit kind; paint uses the non-'2' frame range for it.
        this.type = '4';
    }
}
