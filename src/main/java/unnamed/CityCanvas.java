/*
 * Runs the in-city menus: a top menu leading to medicine or weapon trading, buy and sell lists
 * with item detail panels, a quantity dialog, and a toggle list for choosing units. update fills
 * the catalog ID lists and shows the top menu. Every key press goes through handleKey, which
 * routes to the open dialog first, then the menu, then the text panel. The menu focus is committed
 * through handleSelection, whose meaning depends on the phase field. handleSelection rebuilds
 * menus with buildMenu and reads and changes the player's goods, weapons, money and units on the
 * shared save data.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;

public final class CityCanvas extends Screen {
	/**
	 * -1 while the city's top menu is active; handleSelection sets it to 3 for medicine trading
	 * and 1 for weapon trading, and handleKey branches on it.
	 */
	public int stage;
	/**
	 * Tells handleSelection how to read the focus: 14 is the top menu, 1 the buy/sell choice, 2
	 * the shop catalog, 3 the player's inventory, and 8 and 10 the unit selection screens.
	 */
	private int phase;
	/**
	 * Filled by update with the id of every item definition; the order follows Hashtable
	 * enumeration, which is unspecified.
	 */
	public Vector medicineNames;
	public Vector weaponNames;
	/**
	 * Quantity read from the quantity dialog when key 4 confirms it; set back to 0 after a
	 * completed purchase or sale.
	 */
	private int purchaseCount;
	private int tradeKind; // 0=药品，1=装备
	/**
	 * Backing list of the list menu being shown; in the sell phase it aliases the player's own
	 * vectors, so removing from it changes the save data.
	 */
	private Vector currentNames;
	/**
	 * Last id given to buildMenu; showMenu reads it to give the menus built for ids 5 and -1 style
	 * 1.
	 */
	private int menuId;
	private SpritePanel hintPanel;
	/**
	 * Number of units currently flagged selected; phase 10 refuses a new selection once it reaches
	 * 4.
	 */
	private int selectedCount;
	private SpriteGroup cityScene;
	/**
	 * Margins passed to every showMenu call.
	 */
	private int offsetX2 = 11;
	private int offsetY = 11;
	
	public Menu menu;
	public TextItem submenu;
	/**
	 * At most one of each is live; handleKey checks dialog before menu, and menu before submenu.
	 */
	public QuantityDialog dialog;

	public CityCanvas() {
		// A fresh sprite group replaces the scene's sprites and is put on the page stack before
		// any menu is pushed over it.
		super.sceneState = 3;
		GameContext.getInstance().scene.sceneSprites = null;
		GameContext.getInstance().scene.sceneSprites = new SpriteGroup();
		Screen.pushPage(GameContext.getInstance().scene.sceneSprites);
	}

	/**
	 * Keys 4 and 6 confirm or cancel the dialog, or page the detail panel. Keys 2 and 8 change the
	 * quantity or move the menu focus. Keys 5, 7 and 9 select.
	 */
	public final void handleKey(int keyCode) throws GameException {
		String log;
		switch (keyCode) {
		case Canvas.KEY_NUM4: {
			switch (stage) {
			case -1:
			case 0:
			case 1:
			case 2:
			case 3:
			case 5:
				try {
					if (dialog != null) {
						dialog.flash(0);
						// The count must be copied before the dialog is discarded; handleSelection
						// then charges or credits money based on it.
						purchaseCount = dialog.count;
						Screen.removePage(dialog);
						dialog = null;
						// Uses the stored phase and the focus that opened the dialog, so
						// confirming commits the pending buy or sell.
						handleSelection(phase, menu.getFocus());
					} else {
						if (menu != null) {
							if (menu.getFocus() != -1 && submenu != null) {
								// The detail panel is kept off the page stack between key presses,
								// so it is pushed only for the page turn and removed again.
								Screen.pushPage(submenu);
								submenu.prevPage();
								Screen.removePage(submenu);
							}
						}
					}
				} catch (Exception ex) {
					ResourceUtil.logException(ex);
				}
			}

			log = "Key 4";
			break;
		}
		case Canvas.KEY_NUM6: {
			switch (stage) {
			case -1:
			case 0:
			case 1:
			case 2:
			case 3:
			case 5:
				// Cancelling drops the dialog without touching purchaseCount, and the redraw
				// clears it from the screen.
				if (this.dialog != null) {
					this.dialog.flash(1);
					Screen.removePage(this.dialog);
					this.dialog = null;
					Screen.redraw();
				} else if (menu != null) {
					if (menu.getFocus() != -1 && submenu != null) {
						Screen.pushPage(submenu);
						submenu.nextPage();
						Screen.removePage(submenu);
					}
				}

				break;
			}

			log = "Key 6";
			break;
		}
		case Canvas.KEY_NUM2: {
			
			switch (stage) {
			case -1:
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				if (this.dialog != null) {
					this.dialog.increase();
				} else if (menu != null) {
					// Moves the focus up one entry and shows the detail panel for the newly
					// focused entry.
					this.openItemDetail(0);
				} else if (submenu != null) {
					if (this.submenu.getPageCount() > 1) {
						this.submenu.prevPage();
					}
				} else {
					ResourceUtil.log("CityCanvas.Market.MenuItem == null");
				}

				break;
			}

			ResourceUtil.log("Key 2");
			return;
		}
		case Canvas.KEY_NUM8: {
			switch (stage) {
			case -1:
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				if (this.dialog != null) {
					this.dialog.decrease();
				} else if (menu != null) {
					this.openItemDetail(1);
				} else if (submenu != null) {
					if (this.submenu.getPageCount() > 1) {
						this.submenu.nextPage();
					} else {
						ResourceUtil.log("CityCanvas.Market.MenuItem == null");
					}
				}

				ResourceUtil.log("Key 8");
				return;
			default:
				return;
			}
		}
		// 53, 55 and 57 are the MIDP codes of keys 5, 7 and 9; all three act as select.
		case 53:
		case 55:
		case 57: {
			ResourceUtil.log("Key 5");
			Player player = GameContext.getInstance().saveData;
			switch (stage) {
			case -1:
				if (menu != null) {
					// Focus 2 on the top menu opens a confirmation with a maximum of 0 instead of
					// selecting directly.
					if (menu.getFocus() == 2) {
						showConfirm(1, "您确定要进入战场么？", 0);
						return;
					}
					handleSelection(phase, menu.getFocus());
				}
				return;
			case 1:
			case 3: {
				// Select does nothing while a quantity dialog is open; only keys 4 and 6 close it.
				if (dialog != null) {
					return;
				}
				if (menu != null) {
					// When buying, the dialog's upper limit is how many units the player can
					// afford, for example money 100 and price 30 give 100 / 30 = 3.
					if (phase == 2) {
						if (tradeKind == 0) {
							if (menu.getFocus() >= 0
									&& menu.getFocus() < medicineNames.size()) {
								showConfirm(0, new StringBuffer("您现有金钱")
										.append(player.money)
										.append("，您确定要买")
										.append(GameContext.getInstance().getItemDef(
												(String) medicineNames.elementAt(menu.getFocus())).name)
										.append("吗？").toString(),
										player.money / GameContext.getInstance().getItemDef(
												(String) medicineNames.elementAt(menu.getFocus())).buyPrice);
								return;
							}
						} else if (tradeKind == 1) {
							if (menu.getFocus() >= 0
									&& menu.getFocus() < weaponNames.size()) {
								showConfirm(1, new StringBuffer("您现有金钱")
										.append(player.money)
										.append("，您确定要买")
										.append(GameContext.getInstance().getCardDef(
												(String) weaponNames.elementAt(menu.getFocus())).name)
										.append("吗？").toString(),
										player.money / GameContext.getInstance().getCardDef(
												(String) weaponNames.elementAt(menu.getFocus())).buyPrice);
								return;
							}
						} else {
							return;
						}
					} else if (phase == 3) {
						if (tradeKind == 0) {
							if (menu.getFocus() >= 0
									&& menu.getFocus() < player.goods.size()) {
								showConfirm(0, new StringBuffer("您现有金钱")
										.append(player.money)
										.append("，您确定要卖")
										.append(GameContext.getInstance().getItemDef(
												(String) player.goods.elementAt(menu.getFocus())).name)
										.append("吗？").toString(),
										((Integer) player.goodsCounts.elementAt(menu.getFocus())).intValue());
								return;
							}
						} else if (tradeKind == 1) {
							if (menu.getFocus() >= 0
									&& menu.getFocus() < player.weapons.size()) {
								showConfirm(1, new StringBuffer("您现有金钱")
										.append(player.money)
										.append("，您确定要卖")
										.append(GameContext.getInstance().getCardDef(
												(String) player.weapons.elementAt(menu.getFocus())).name)
										.append("(耐久：")
										.append(GameContext.getInstance().getCardDef(
												(String) player.weapons.elementAt(menu.getFocus())).durability
												- ((Integer) player.weaponWear.elementAt(menu.getFocus())).intValue())
										.append(")吗？").toString(), 1);
								return;
							}
						} else {
							return;
						}
					}
					// An out-of-range focus, such as -1, and every other phase go straight to
					// handleSelection, which treats -1 as going back.
					handleSelection(phase, menu.getFocus());
					return;
				}
				// A thank-you or error message leaves the menu null and the panel set; selecting
				// closes it and returns to the buy/sell menu.
				if (submenu != null) {
					Screen.removePage(submenu);
					this.submenu = null;
					buildMenu(5);
					phase = 1;
				}
				return;
			}
			case 4:
				handleSelection(phase, menu.getFocus());
				return;
			default:
				return;
			}
		}
		default:
			return;
		}

		ResourceUtil.log(log);
	}

	private void resetToTitle() {
		// Runs before the menu is rebuilt so that no hint panel stays above the new top menu.
		clearHint();

		switch (stage) {
		case -1:
			buildMenu(-1);
			phase = 14;
			break;
		default:
			break;
		}

		Screen.redraw();
	}

	private void showMessage(String message) {
		if (menu != null) {
			// Clearing the menu makes later key presses fall through to the text panel branch of
			// handleKey.
			menu = null;
		}

		submenu = null;
		submenu = new TextItem();
		submenu.alignMode = 1;
		Screen.pushPage(submenu);
		// Each call replaces the panel, so only the latest message is paged by keys 2 and 8.
		submenu.setText(message, ResourceUtil.loadImage("/txt_role.png"), ResourceUtil
				.loadImage("/txt_ud.png"), 2,
				10,
				0,
				ResourceUtil.loadImage("/confirm_bg.png"),
				11,
				11);

		submenu.redraw();

	}

	private void showMenu(PlainSprite[] buttons, Image image,
			String[] MenuItems, int offsetX,int offsetY, int offsetLeft, int offsetTop,
			int columns, int rows, String quitPrompt) {
		menu = null;
		menu = new Menu();
		
		// Style 1 is applied only to the two button-less choice menus, ids -1 and 5.
		if (this.menuId == 5 || this.menuId == -1) {
			menu.style = 1;			
		}
		if (buttons != null) {
			menu.setButtons(buttons);
		}
		// The menu is pushed before setup, so it is already on the page stack when it lays out its
		// entries.
		Screen.pushPage(menu);
		menu.setup(MenuItems, image,offsetX, offsetY, offsetLeft, offsetTop, columns, rows, quitPrompt);

	}

	/**
	 * The page number given by the caller is passed through to the dialog; maxValue caps how far
	 * increase can raise the count.
	 */
	private void showConfirm(int pageNumber, String text, int maxValue) {
		dialog = null;
		dialog = new QuantityDialog();
		Screen.pushPage(dialog);
		Image image = ResourceUtil.loadImage("/confirm_bg.png");
		Image confirmImage = ResourceUtil.loadImage("/confirm_button.png");
		dialog.setup(text, 10, 10, image, 11, 11, confirmImage,
				32, 16, confirmImage, 32, 16, pageNumber, maxValue, 0, 0);

	}

	private void openItemDetail(int offset) {
		Player player = GameContext.getInstance().saveData;
		// The menu is scrolled first, so the focus read next is the entry that just gained focus.
		if (offset == 0) {
			menu.scrollPrevious();
		} else {
			menu.scrollNext();
		}

		int focus = menu.getFocus();
		switch (phase) {
		// The buy phase looks up the shop catalog, and the sell phase looks up the player's
		// inventory; both use tradeKind to choose card or medicine definitions.
		case 2:
			if (focus < 0 || focus >= ((this.tradeKind == 1) ? weaponNames
					.size() : this.medicineNames.size())) {
				// An out-of-range focus, such as the quit prompt, shows no new panel and leaves
				// the previous one as it was.
				return;
			}

			Item item = (this.tradeKind == 1) ? GameContext.getInstance()
					.getCardDef((String) weaponNames.elementAt(focus))
					: GameContext.getInstance().getItemDef(
							(String) medicineNames.elementAt(focus));
			showItemDetail(item, this.tradeKind, menu.left, menu.top
					+ menu.getGridHeight());

			break;

		case 3:
			if (focus < 0 || focus >= ((this.tradeKind == 1) ? player.weapons
					.size()
					: player.goods.size())) {
				return;
			}

			item = (this.tradeKind == 1) ? GameContext.getInstance()
					.getCardDef((String) player.weapons.elementAt(focus))
					: GameContext.getInstance().getItemDef(
							(String) player.goods.elementAt(focus));
			showItemDetail(item, this.tradeKind, menu.left, menu.top
					+ menu.getGridHeight());

			break;

		// Phase 12 always treats currentNames as card ids.
		case 12:
			if (focus < 0 || focus >= currentNames.size()) {
				return;
			}

			item = GameContext.getInstance().getCardDef(
					(String) currentNames.elementAt(focus));
			showItemDetail(item, 1, menu.left, menu.top
					+ menu.getGridHeight());
			break;
		// Phase 10 shows the unit itself as kind 2.
		case 10:
			if (focus < 0 || focus >= player.units.size()) {
				return;
			}

			Unit unit = (Unit) player.units.elementAt(focus);
			showItemDetail(unit, 2, this.menu.left,
					this.menu.top + this.menu.getGridHeight());
			break;
		default:
			return;
		}

		// The panel has already been drawn by showItemDetail; removing its page keeps it off the
		// stack, while the field still holds it for paging.
		Screen.removePage(this.submenu);
	}

	// kind: 0 = medicine, 1 = card, 2 = unit; every line is padded to 12 characters
	private void showItemDetail(Object detail, int kind, int offsetX,
			int offsetY) {
		// A null detail returns before the panel is replaced, so any earlier panel stays assigned.
		if (detail == null) {
			return;
		}

		String[] sTooltips = null;
		String skill;
		String part2;
		String part3;
		this.submenu = null;
		this.submenu = new TextItem();
		Screen.pushPage(this.submenu);
		switch (kind) {
		case 2:
			String name;
			Unit unit = (Unit) detail;
			name = unit.label;
			// The title line is padded with spaces to 12 characters so every line fills the same
			// width.
			while (name.length() < 12) {
				name += " ";
			}

			sTooltips = new String[5];
			sTooltips[0] = name;

			skill = "级别：" + unit.level;
			// Spaces are appended to the left half until left plus right reach 12, for example
			// "级别：3" (4) plus a 5-character class label gives 9, so 3 spaces are added.
			while ((new StringBuffer(skill).append("职业：").append(
					CombatRules.classNameOfCode(unit.kind)).toString()).length() < 12) {
				skill += " ";
			}
			sTooltips[1] = new StringBuffer(skill).append("职业：").append(
					CombatRules.classNameOfCode(unit.kind)).toString();

			skill = "生命：" + unit.maxHp;
			while ((new StringBuffer(skill).append("法力：").append(unit.magic)
					.toString()).length() < 12) {
				skill += " ";
			}
			sTooltips[2] = new StringBuffer(skill).append("法力：")
					.append(unit.magic).toString();

			skill = "力量：" + unit.strength;
			while ((new StringBuffer(skill).append("敏捷：").append(unit.agility)
					.toString()).length() < 12) {
				skill += " ";
			}
			// The right half is appended only after padding, so a line already over 12 characters
			// is left unpadded.
			skill += "敏捷：" + unit.agility;
			sTooltips[3] = skill;

			skill = "攻击：" + unit.strength;
			while ((new StringBuffer(skill).append("防御：").append(unit.defence)
					.toString()).length() < 12) {
				skill += " ";
			}
			skill += "防御：" + unit.defence;
			sTooltips[4] = skill;

			this.submenu.alignMode = 1;
			this.submenu.setTextLines(sTooltips, null, ResourceUtil
					.loadImage("/txt_lr.png"), 2,
					12,
					offsetY,
					ResourceUtil.loadImage("/confirm_bg.png"),
					11,
					11);
			this.submenu.redraw();
			break;
		case 1:
			CardDef cardDef = (CardDef) detail;
			skill = cardDef.name;
			while (skill.length() < 12) {
				skill += " ";
			}
			part2 = "买入：" + cardDef.buyPrice;

			while ((new StringBuffer(part2).append("卖出：").append(cardDef.sellPrice)
					.toString()).length() < 12) {
				part2 += " ";
			}
			part2 += "卖出：" + cardDef.sellPrice;

			// Category 5 cards are labelled as healing; the power is shown as an absolute value
			// under either label.
			if (cardDef.category == 5) {
				part3 = "治疗：" + Math.abs(cardDef.power);
			} else {
				part3 = "攻击：" + Math.abs(cardDef.power);
			}
			while ((new StringBuffer(part3).append("职业：").append(
					CombatRules.classNameOfCode(cardDef.category)).toString())
					.length() < 12) {
				part3 += " ";
			}
			part3 += "职业：" + CombatRules.classNameOfCode(cardDef.category);

			String part5 = null;
			// A negative durability is shown as a dash instead of a number.
			if (cardDef.durability < 0) {
				part5 = "耐久：-";
			} else {
				part5 = "耐久：" + cardDef.durability;
			}

			sTooltips = new String[4];
			sTooltips[0] = skill;
			sTooltips[1] = part2;
			sTooltips[2] = part3;
			sTooltips[3] = part5;
			this.submenu.alignMode = 1;
			this.submenu.setTextLines(sTooltips, null, ResourceUtil
					.loadImage("/txt_lr.png"), 2,
					12,
					offsetY,
					ResourceUtil.loadImage("/confirm_bg.png"),
					11,
					11);
			this.submenu.redraw();
			break;
		case 0:
			ItemData item = (ItemData) detail;
			skill = item.name;
			while (skill.length() < 12) {
				skill += " ";
			}
			part2 = "买价：" + item.buyPrice;

			while ((new StringBuffer(part2).append("卖价：").append(item.sellPrice)
					.toString()).length() < 12) {
				part2 += " ";
			}
			part2 += "卖价：" + item.sellPrice;

			// The effect code is turned into a display name, and the amount is shown as the
			// medicine's strength.
			part3 = "功能：" + CombatRules.healItemName(item.effect);
			while ((new StringBuffer(part3).append("药力：").append(item.amount)
					.toString()).length() < 12) {
				part3 += " ";
			}
			part3 += "药力：" + item.amount;

			sTooltips = new String[3];
			sTooltips[0] = skill;
			sTooltips[1] = part2;
			sTooltips[2] = part3;

			this.submenu.alignMode = 1;
			this.submenu.setTextLines(sTooltips, null, ResourceUtil
					.loadImage("/txt_lr.png"), 2,
					12,
					offsetY,
					ResourceUtil.loadImage("/confirm_bg.png"),
					11,
					11);
			this.submenu.redraw();
			break;
		default:
			
			this.submenu.alignMode = 1;
			this.submenu.setTextLines(sTooltips, null, ResourceUtil
					.loadImage("/txt_lr.png"), 2,
					12,
					offsetY,
					ResourceUtil.loadImage("/confirm_bg.png"),
					11,
					11);
			
			this.submenu.redraw();
			break;
		}

	}

	/**
	 * Shows the city scene, resets to the top menu state, and rebuilds both catalog lists from the
	 * current definition tables.
	 */
	public final void update() {

		Screen.pushPage(cityScene);
		this.stage = -1;
		this.phase = 14;

		Hashtable medicines = GameContext.getInstance().itemDefs;
		Enumeration medicinesEnumeration = medicines.elements();
		this.medicineNames = null;
		this.medicineNames = new Vector();
		while (medicinesEnumeration.hasMoreElements()) {
			// Only the id is stored; names and prices are looked up again from the definitions
			// each time they are shown.
			this.medicineNames.addElement(((ItemData) medicinesEnumeration
					.nextElement()).id);
		}

		Hashtable weapons = GameContext.getInstance().cardDefs;
		Enumeration weaponsEnumeration = weapons.elements();
		this.weaponNames = null;
		this.weaponNames = new Vector();
		while (weaponsEnumeration.hasMoreElements()) {
			this.weaponNames.addElement(((CardDef) weaponsEnumeration
					.nextElement()).id);
		}

		// Builds the top menu, because stage was just set to -1.
		resetToTitle();
		System.gc();

	}

	/**
	 * The phase parameter shadows the field. Branches that move to another screen set the field
	 * themselves after rebuilding the menu.
	 */
	private void handleSelection(int phase, int position) throws GameException {
		Player player = GameContext.getInstance().saveData;

		if (submenu != null) {
			// Drops the detail or message panel reference, so key handling no longer pages the
			// previous panel.
			this.submenu = null;
		}

		switch (phase) {
		case 1:
			// -1 leaves trading, 0 opens the shop catalog, and 1 opens the player's inventory for
			// selling.
			switch (position) {
			case -1: {
				returnToCity();
				return;
			}
			case 0: {
				Screen.removePage(menu);
				buildMenu(3);
				this.phase = 2;
				return;
			}
			case 1: {
				Screen.removePage(menu);
				buildMenu(2);
				this.phase = 3;
				return;
			}
			default: {
				return;
			}
			}
		case 2: {
			switch (tradeKind) {
			case 0:
				currentNames = medicineNames;
				break;
			case 1:
				currentNames = weaponNames;
				break;
			}

			// -1 is the quit prompt and returns to the buy/sell choice.
			if (position == -1) {
				Screen.removePage(this.menu);
				buildMenu(5);
				this.phase = 1;
				return;
			}

			// Entries past the list do nothing.
			if (position >= currentNames.size()) {
				return;
			}

			Item item = (tradeKind == 1) ? GameContext.getInstance()
					.getCardDef((String) currentNames.elementAt(position))
					: GameContext.getInstance().getItemDef(
							(String) currentNames.elementAt(position));

			// The total price must be covered, for example price 30, count 2 and money 100 pass
			// because 100 >= 60, leaving 40.
			if (player.money >= item.buyPrice * purchaseCount) {
				switch (tradeKind) {
				case 0: {
					boolean found = false;
					// goods and goodsCounts are parallel vectors; an existing entry for the same
					// id gets the bought count added to it.
					for (int i = 0; i < player.goods.size(); i++) { // 查找已持有相同物品
						if (((String) player.goods.elementAt(i))
								.equals(item.id)) {
							player.goodsCounts.setElementAt((new Integer(
									((Integer) player.goodsCounts.elementAt(i))
											.intValue()
											+ purchaseCount)), i);
							found = true;
						}
					}

					// An id not yet held gets a new entry and count pair appended at the same
					// index.
					if (!found) {
						player.goods.addElement(item.id);
						player.goodsCounts.addElement(new Integer(purchaseCount));
					}

					break;
				}
				case 1: {
					// A weapon purchase appends a single entry with wear 0.
					player.weapons.addElement(item.id);
					player.weaponWear.addElement(new Integer(0));
					break;
				}
				}

				player.money -= item.buyPrice * purchaseCount;
				Screen.removePage(menu);
				showMessage(new StringBuffer("谢谢光顾小店生意,").append(
						item.buyPrice * purchaseCount).append("银子收下了，这是您的").append(
						item.name).append("客官以后还要常来呦!").toString());
				// Reset only after a successful purchase; the shortfall branch keeps the count.
				this.purchaseCount = 0;
			} else {
				Screen.removePage(this.menu);
				showMessage(new StringBuffer("对不起，您的金钱不够了。您还有")
						.append(player.money).toString());
			}
			return;
		}
		case 3: {
			// counts ends up aliasing the player's count or wear vector, so updates here change
			// the save data directly.
			Vector counts = new Vector();
			switch (tradeKind) {
			case 0:
				currentNames = player.goods;
				counts = player.goodsCounts;
				break;
			case 1:
				currentNames = player.weapons;
				counts = player.weaponWear;
				break;
			}

			if (position == -1) {
				Screen.removePage(this.menu);
				buildMenu(5);
				this.phase = 1;
				return;
			}

			if (position >= currentNames.size()) {
				return;
			}

			// The definition is resolved before the entry is removed, so its name and sell price
			// are still available for the message.
			Item item = (tradeKind == 1) ? GameContext.getInstance()
					.getCardDef((String) currentNames.elementAt(position))
					: GameContext.getInstance().getItemDef(
							(String) currentNames.elementAt(position));

			if (tradeKind == 1) {
				// A weapon entry and its wear are removed together to keep the two vectors
				// aligned.
				currentNames.removeElementAt(position);
				counts.removeElementAt(position);
			} else if (tradeKind == 0) {
				// Medicine is decremented or removed, for example 5 held minus 2 sold leaves 3;
				// selling the last unit or more drops the entry.
				if (((Integer) counts.elementAt(position)).intValue()
						- this.purchaseCount <= 0) {
					currentNames.removeElementAt(position);
					counts.removeElementAt(position);
				} else {
					counts.setElementAt((new Integer(
							((Integer) counts.elementAt(position)).intValue()
									- this.purchaseCount)), position);
				}
			}

			// Money gains the sell price times the count, for example 8 × 2 = 16.
			player.money += item.sellPrice * this.purchaseCount;
			Screen.removePage(menu);
			showMessage(new StringBuffer("谢谢光顾小店生意,").append(item.name).append("收下了，这是您的")
					.append(item.sellPrice * this.purchaseCount)
					.append("银子").append("客官以后还要常来呦!").toString());
			this.purchaseCount = 0;
			return;
		}
		case 8:
			switch (position) {
			case -1: {
				returnToCity();
				return;
			}
			case 0: {
				Screen.removePage(menu);
				buildMenu(8);
				this.phase = 10;
				return;
			}
			case 1: {
				SaveStore saveStore = new SaveStore();
				// Writes the player's XML to save slot 2 before the map scene is loaded from the
				// player's map id.
				saveStore.saveSlot(2, player.toXml());
				
				DataLoader loader = new DataLoader(player.mapId);
				GameContext.getInstance().scene.setScene(loader);
				return;
			}
			default: {
				return;
			}
			}
		case 10:
			if (position == -1) {
				Screen.removePage(menu);
				buildMenu(6);
				this.phase = 8;
				return;
			}

			if (position >= player.units.size()) {
				return;
			}

			// Toggles the focused unit's flag; a new selection is allowed only while fewer than 4
			// units are selected.
			if (((Unit) player.units.elementAt(position)).selected == true) {
				((Unit) player.units.elementAt(position)).selected = false;
				this.selectedCount--;
			} else if (((Unit) player.units.elementAt(position)).selected == false
					&& selectedCount < 4) {
				((Unit) player.units.elementAt(position)).selected = true;
				this.selectedCount++;
			}

			// The list is rebuilt after each toggle so the change shows on screen.
			Screen.removePage(menu);
			buildMenu(8);
			this.phase = 10;
			return;
		case 13: {
			switch (position) {
			case -1: {
				returnToCity();
				return;
			}
			case 0: {
				return;
			}
			case 1: {
				Screen.removePage(menu);
				return;
			}
			case 2: {
				Screen.removePage(menu);
				return;
			}
			case 3: {
				Screen.removePage(menu);
				return;
			}
			default: {
				return;
			}
			}
		}
		case 14: // 城区主菜单
			if (menu != null) {
				// The old menu is taken out of the scene's effects before the next menu is built.
				GameContext.getInstance().scene
						.removeEffect(this.menu);
				menu = null;
			}

			switch (position) {
			case -1: {
				// -1 leaves the city by loading the player's current map.
				DataLoader loader = new DataLoader(player.mapId);
				GameContext.getInstance().scene.setScene(loader);
				return;
			}
			case 0:
				// tradeKind must be set before buildMenu(5), which picks its labels from it.
				this.tradeKind = 0;
				buildMenu(5);
				this.phase = 1;
				this.stage = 3;
				return;
			case 1:
				this.tradeKind = 1;
				buildMenu(5);
				this.phase = 1;
				this.stage = 1;
				return;
			default:
				return;
			}

		default:
			return;
		}
	}

	private void buildMenu(int _menuId) {
		// Stored before showMenu runs, which reads it to choose the style.
		menuId = _menuId;
		Player player = GameContext.getInstance().saveData;
		String[] items;
		PlainSprite[] buttons;
		switch (_menuId) {
		case -1: {
			items = new String[2];
			items[0] = "药品交易";			
			items[1] = "武器交易";
			// Two trade entries plus a prompt line, which handleKey treats as focus 2.
			showMenu(null, ResourceUtil.loadImage("/menu_sel.png"), items, offsetX2, offsetY, 0, 0, 2, 3,
					"开始战斗");
			break;
		}
		case 5: {
			items = new String[2];
			switch (tradeKind) {
			case 0:
				items[0] = "买入药品";
				items[1] = "卖出药品";
				break;
			case 1:
				items[0] = "买入装备";
				items[1] = "卖出装备";
				break;
			// An unexpected tradeKind returns without building a menu.
			default:
				return;
			}
			showMenu(null, ResourceUtil.loadImage("/menu_sel.png"), items, offsetX2, offsetY, 0, 0, 2, 3,
					"返回上级");
			break;
		}
		case 2: {
			switch (tradeKind) {
			case 0: {
				String bagNames[] = new String[player.goods.size()];
				for (int i = 0; i < player.goods.size(); i++) {
					// Each entry shows the item's name followed by "x" and the held count.
					bagNames[i] = new StringBuffer(String.valueOf(GameContext.getInstance().getItemDef((String) player.goods.elementAt(i)).name)).append("x").append(player.goodsCounts.elementAt(i)).toString();
				}

				buttons = null;
				// buttons stays null for an empty inventory, and showMenu then skips setButtons.
				if (player.goods.size() > 0) {
					buttons = new PlainSprite[player.goods.size()];
				}

				// One hidden sprite per entry is created from the medicine or weapon button image.
				for (int i = 0; buttons != null && i < buttons.length; i++) {
					Image buttonImage = ResourceUtil.loadImage("/m1.png");
					buttons[i] = new PlainSprite(buttonImage,
							buttonImage.getWidth(), buttonImage.getHeight());
					((Layer) buttons[i]).setVisible(false);
				}

				showMenu(buttons, ResourceUtil.loadImage("/menu_sel.png"), bagNames, offsetX2, offsetY, 0, 0, 2, 3,
						"退 出");

				// The detail panel for the initial focus is drawn and then removed from the page
				// stack, as in openItemDetail.
				int currentFocus = menu.getFocus();
				if (currentFocus >= 0
						&& currentFocus < player.goods.size()) {
					Item item = GameContext.getInstance().getItemDef(
							(String) player.goods.elementAt(currentFocus));
					showItemDetail(item, 0, menu.left, menu.top + menu.getGridHeight());
					Screen.removePage(submenu);
				} else {
					return;
				}
				break;
			}
			case 1: {
				String bagNames[] = new String[player.weapons.size()];
				for (int i = 0; i < player.weapons.size(); i++) {
					// Each weapon label shows its remaining durability, the definition's
					// durability minus the stored wear.
					bagNames[i] = new StringBuffer(String.valueOf(GameContext.getInstance().getCardDef((String) player.weapons.elementAt(i)).name)).append(" 持久:").append(GameContext.getInstance().getCardDef((String) player.weapons.elementAt(i)).durability - ((Integer) player.weaponWear.elementAt(i)).intValue()).toString();
				}

				buttons = null;
				if (player.weapons.size() > 0) {
					buttons = new PlainSprite[player.weapons.size()];
				}

				for (int i = 0; buttons != null && i < buttons.length; i++) {
					Image buttonImage = ResourceUtil.loadImage("/s1.png");
					buttons[i] = new PlainSprite(buttonImage,
							buttonImage.getWidth(), buttonImage.getHeight());
					((Layer) buttons[i]).setVisible(false);
				}

				showMenu(buttons, ResourceUtil.loadImage("/menu_sel.png"), bagNames, offsetX2, offsetY, 0, 0, 2, 3,
						"退 出");

				int currentFocus = menu.getFocus();
				if (currentFocus >= 0
						&& currentFocus < player.weapons.size()) {
					Item item = GameContext.getInstance().getCardDef(
							(String) player.weapons.elementAt(currentFocus));
					showItemDetail(item, 1, menu.left, menu.top + menu.getGridHeight());
					Screen.removePage(submenu);
				} else {
					return;
				}
				break;
			}
			default:
				return;
			}
			break;
		}
		case 3: {
			Image buttonImage = ResourceUtil.loadImage("/m1.png");
			// The button image follows the trade kind: the m1 image for medicine and s1 for
			// weapons.
			switch (tradeKind) {
				case 0:
					currentNames = medicineNames;
					buttonImage = ResourceUtil.loadImage("/m1.png");					
					break;
				case 1:
					currentNames = weaponNames;
					buttonImage = ResourceUtil.loadImage("/s1.png");
					break;
				default:
					break;
			}
			
			// Labels come from the medicine or card definitions, depending on tradeKind, in
			// catalog order.
			items = new String[currentNames.size()];
			for (int i = 0; i < currentNames.size(); i++) {
				items[i] = ((tradeKind == 0) ? GameContext.getInstance()
						.getItemDef((String) currentNames.elementAt(i))
						: GameContext.getInstance().getCardDef(
								(String) currentNames.elementAt(i))).name;
			}
			
			buttons = null;
			if (currentNames.size() > 0) {
				buttons = new PlainSprite[currentNames.size()];				
			}
			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = new PlainSprite(buttonImage, buttonImage
						.getWidth(), buttonImage.getHeight());
				((Layer) buttons[i]).setVisible(false);
			}

			showMenu(buttons, ResourceUtil.loadImage("/menu_sel.png"), items, offsetX2, offsetY, 0, 0, 2, 3,
					"退 出");

			// Shows the detail for the focused catalog entry, so the first entry is described as
			// soon as the list opens.
			int currentFocus = menu.getFocus();
			if (currentFocus >= 0
					&& currentFocus < currentNames.size()) {
				if (tradeKind == 1) {
					Item item = GameContext.getInstance().getCardDef(
							(String) currentNames.elementAt(currentFocus));
					showItemDetail(item, tradeKind, menu.left, menu.top
							+ menu.getGridHeight());
				} else if (tradeKind == 0) {
					Item item = GameContext.getInstance().getItemDef(
							(String) currentNames.elementAt(currentFocus));
					showItemDetail(item, tradeKind, menu.left, menu.top
							+ menu.getGridHeight());
				}

				Screen.removePage(submenu);
			} else {
				return;
			}
			break;
		}
		case 11: {
			items = new String[4];
			// Four management entries with a prompt to go back.
			items[0] = "信息管理";
			items[1] = "个人状态";
			items[2] = "读取进度";
			items[3] = "存储进度";
			showMenu(null, ResourceUtil.loadImage("/menu_sel.png"), items, offsetX2, offsetY, 0, 0, 2, 3,
					"返回上级");
			break;
		}
		default:
			return;
		}


	}

	/**
	 * Clears the hint, puts the city scene back, drops the current menu, and rebuilds the top
	 * menu.
	 */
	private void returnToCity() {
		if (hintPanel != null) {
			Screen.removePage(hintPanel);
			hintPanel = null;
		}
		Screen.pushPage(cityScene);
		Screen.removePage(menu);
		// Phase and stage must be reset before resetToTitle, which builds the top menu only when
		// stage is -1.
		phase = 14;
		stage = -1; // 返回城区
		resetToTitle();
	}

	private void clearHint() {
		// The hint panel is removed only while on the top menu, stage -1.
		switch (stage) {
		case -1:
			if (hintPanel != null) {
				Screen.removePage(hintPanel);
				hintPanel = null;
			}
			break;
		default:
			break;
		}
	}	
}
