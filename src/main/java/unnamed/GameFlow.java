/*
 * Drives the game's front end as a state machine: a splash image, a scrolling advertisement and a
 * blinking logo prompt, then a main menu that leads to new game, load, help or about, plus
 * register and login forms and their result messages. setState records the new state and runs its
 * screen. It often blocks in a draw-and-sleep loop and then chains straight into the next state,
 * so the constructor returns only once the main menu is up. Keys arrive through handleKey and
 * LCDUI commands through commandAction, and both dispatch on the shared state field.
 * leaveCurrentState must run before moving to a new state so that leaveState can undo the old
 * state's pages, commands or forms.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class GameFlow extends Screen implements CommandListener {

	/**
	 * Left and top offsets passed to every Menu.setup call here, for both the main menu and the
	 * register/login menu.
	 */
	private int menuX = 11;
	private int menuY = 11;
	private Menu registerMenu;
	private Menu mainMenu;
	/**
	 * Shared page for the register/login result messages; showMessage creates it on first use and
	 * leaveState removes and nulls it, so each result gets a fresh page.
	 */
	private TextItem messageBox;

	private Form loginForm;
	private Form registerForm;
	private Form helpForm;
	private Form aboutForm;

	/**
	 * Set by commandAction when OK arrives in the advertisement state; the advertisement loop
	 * checks it on every frame to stop early, and update clears it.
	 */
	private boolean advanceSkipped;
	/**
	 * Current STATE_* value; setState writes it before running the state, and handleKey,
	 * commandAction and leaveCurrentState all read it.
	 */
	private int state;
	private PlainSprite advSprite;
	/**
	 * Monospaced, so the width of "T", used as the advertisement's scroll step, is the width of
	 * any one character.
	 */
	private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	private Command okCommand = new Command("确定", Command.OK, 1);
	private Command cancelCommand = new Command("取消", Command.CANCEL, 4);
	/**
	 * True until the first intro prompt ends; while true, handleKey ignores keys in the intro
	 * state, and once false, a later entry into STATE_INTRO skips the blinking loop.
	 */
	private boolean introRunning = true;

	public GameFlow() {
		super();
		super.sceneState = 1;

		// Runs synchronously through splash, advertisement and intro, so construction blocks until
		// consumeKey reports a key at the prompt.
		setState(STATE_SPLASH);
	}

	/**
	 * Maps keypad digits to the current state's screen: 2 and 8 scroll menus or page messages, 4
	 * and 6 page the intro message box, and 5, 7 and 9 all act as confirm.
	 */
	public final void handleKey(final int keyPressed) {
		switch (state) {
		case STATE_REGISTER_LOGIN_MENU:
			switch (keyPressed) {
			case Canvas.KEY_NUM2:
				registerMenu.scrollPrevious();
				break;

			case Canvas.KEY_NUM8:
				registerMenu.scrollNext();
				break;

			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM9:
				// Focus 0 is the register entry and 1 the login entry, matching the label order
				// set in setState.
				switch (registerMenu.getFocus()) {
				case 0:
					// Leaving first removes the register/login menu page before the form replaces
					// the display.
					leaveCurrentState();
					setState(STATE_REGISTER);
					break;

				case 1:
					leaveCurrentState();
					setState(STATE_LOGIN);
					break;
				}
				break;

			}
			break;

		case STATE_INTRO:
			// Keys are ignored until the blinking prompt has finished and the main menu exists.
			if (introRunning)
				break;
			switch (keyPressed) {
			case Canvas.KEY_NUM4:
				messageBox.prevPage();
				break;

			case Canvas.KEY_NUM6:
				messageBox.nextPage();
				break;

			case Canvas.KEY_NUM2:
				mainMenu.scrollPrevious();
				break;

			case Canvas.KEY_NUM8:
				mainMenu.scrollNext();
				break;

			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM9:
				// A count of 5 is handled as the layout with load at focus 0 and new game at 1;
				// the count of 4 below is the layout without load, where every entry shifts down
				// by one.
				if (mainMenu.getItemCount() == 5) {
					switch (mainMenu.getFocus()) {
					// exit entry
					case -1:
						GameContext.getInstance().midlet.quit();
						break;

					case 0:
						leaveCurrentState();
						setState(STATE_LOAD);
						break;

					case 1:
						leaveCurrentState();
						setState(STATE_START);
						break;

					case 2:
						// Help and about forms are built fresh on each visit, and the state is set
						// directly without leaveCurrentState, so the main menu page stays pushed
						// until commandAction removes it.
						helpForm = new Form("游戏帮助");
						helpForm.append("亲爱的用户您好:");
						helpForm.append("青松互动产品使用数字键盘进行游戏控制。");
						helpForm
								.append("菜单界面：用2键向上滚动，8键向下滚动，5键确认当前居中的选项；");
						helpForm
								.append("对话框界面：5键可以直接结束当前对话框，翻页根据箭头指示。上箭头出现时，用2键向上翻页，下箭头出现时用8键向下翻页，左箭头出现时，用4键向上翻页，右箭头出现时，用6键向下翻页；");
						helpForm
								.append("确认框界面：用4键确认事件，用6键取消事件，＋号出现时，用2键增加确认数目，－号出现时，用8键减少确认数目；");
						helpForm
								.append("作战界面：用2键光标向左上移动，4键光标向左下移动，6键光标向右上移动，8键光标向右下移动，5键表示选择和确认。");
						helpForm.append("谢谢您使用帮助.");
						helpForm.addCommand(okCommand);

						Display.getDisplay(GameContext.getInstance().midlet)
								.setCurrent(helpForm);
						helpForm.setCommandListener(this);

						state = STATE_HELP;
						break;

					case 3:
						aboutForm = new Form("关  于");
						aboutForm.append("青松互动致力于成为中国手机先锋公司.");
						aboutForm.append("MSN  : contact@studio.example");
						aboutForm.append("Email : contact@studio.example");
						aboutForm.addCommand(okCommand);

						Display.getDisplay(GameContext.getInstance().midlet)
								.setCurrent(aboutForm);
						aboutForm.setCommandListener(this);

						state = STATE_ABOUT;
						break;

					}
					// Leaves the key switch, so the four-entry branch below is not tested after a
					// five-entry menu.
					break;
				}
				if (mainMenu.getItemCount() == 4) {
					switch (mainMenu.getFocus()) {
					// exit entry
					case -1:
						GameContext.getInstance().midlet.quit();
						break;

					case 0:
						leaveCurrentState();
						setState(STATE_START);
						break;

					case 1:
						helpForm = new Form("游戏帮助");
						helpForm.append("亲爱的用户您好:");
						helpForm.append("青松互动产品使用数字键盘进行游戏控制。");
						helpForm
								.append("菜单界面：用2键向上滚动，8键向下滚动，5键确认当前居中的选项；");
						helpForm
								.append("对话框界面：5键可以直接结束当前对话框，翻页根据箭头指示。上箭头出现时，用2键向上翻页，下箭头出现时用8键向下翻页，左箭头出现时，用4键向上翻页，右箭头出现时，用6键向下翻页；");
						helpForm
								.append("确认框界面：用4键确认事件，用6键取消事件，＋号出现时，用2键增加确认数目，－号出现时，用8键减少确认数目；");
						helpForm
								.append("作战界面：用2键光标向左上移动，4键光标向左下移动，6键光标向右上移动，8键光标向右下移动，5键表示选择和确认。");
						helpForm.append("谢谢您使用帮助.");
						helpForm.addCommand(okCommand);

						Display.getDisplay(GameContext.getInstance().midlet)
								.setCurrent(helpForm);
						helpForm.setCommandListener(this);

						state = STATE_HELP;
						break;

					case 2:
						aboutForm = new Form("关  于");
						aboutForm.append("青松互动致力于中国手机游戏先锋公司");
						aboutForm.addCommand(okCommand);

						Display.getDisplay(GameContext.getInstance().midlet)
								.setCurrent(aboutForm);
						aboutForm.setCommandListener(this);

						state = STATE_ABOUT;
						break;
					default:
						break;
					}
				}
				break;
			}

			break;

		// Both failure messages lead back to the register/login menu; leaveCurrentState removes
		// the message page first.
		case STATE_REGISTER_FAILED:
		case STATE_LOGIN_FAILED:
			switch (keyPressed) {
			case Canvas.KEY_NUM2:
				messageBox.prevPage();
				break;

			case Canvas.KEY_NUM8:
				messageBox.nextPage();
				break;

			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM9:
				leaveCurrentState();
				setState(STATE_REGISTER_LOGIN_MENU);
				break;
			}
			break;

		// Success messages continue to the intro state, which, with introRunning already false,
		// shows the main menu without the blinking prompt.
		case STATE_REGISTER_SUCC:
		case STATE_LOGIN_SUCC:
			switch (keyPressed) {
			case Canvas.KEY_NUM2:
				messageBox.prevPage();
				break;

			case Canvas.KEY_NUM8:
				messageBox.nextPage();
				break;

			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM9:
				leaveCurrentState();
				setState(STATE_INTRO);
				break;
			}
			break;

		}
	}

	/**
	 * Restarts the whole flow from the splash screen, with the advert and the prompt running again.
	 */
	public final void update() {
		// Both flags must be reset before setState, because the advertisement loop stops at once
		// while advanceSkipped is set and the prompt loop is skipped while introRunning is false.
		advanceSkipped = false;
		introRunning = true;
		setState(STATE_SPLASH);
		return;
	}

	/**
	 * Clears to black and flushes, draws the trademark image centred, flushes again, then blocks
	 * the caller for three seconds; an interrupted sleep just ends the wait early.
	 */
	private void showSplash() {
		Graphics g = Screen.getGraphics();
		g.setFont(font);
		g.setColor(0);
		g.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
		Screen.flush();
		final Image img = ResourceUtil.loadImage("/trademark.png");
		// Centring, for example: on a 176-pixel-wide screen with a 120-pixel image, x is (176 -
		// 120) / 2 = 28.
		g.drawImage(img, (Screen.getScreenWidth() - img.getWidth()) / 2,
				(Screen.getScreenHeight() - img.getHeight()) / 2,
				Graphics.TOP | Graphics.LEFT);
		Screen.flush();

		try {
			Thread.sleep(3000);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the centred advert sprite and scrolls a line of text leftwards 30 pixels above the
	 * bottom edge until the text has fully left the screen or advanceSkipped is set; the sprite is
	 * removed at the end.
	 */
	private void showAdvertisement() {
		final Graphics g = Screen.getGraphics();
		g.setFont(font);
		advSprite = new PlainSprite(ResourceUtil.loadImage("/adv.png"));
		advSprite.setPosition(
				(Screen.getScreenWidth() - advSprite.getWidth()) / 2,
				(Screen.getScreenHeight() - advSprite.getHeight()) / 2);
		Screen.addSprite(advSprite);
		Screen.flush();
		String advertisement = "敬请期待青松互动下一款产品 << 女 娲 传 >>";

		int counter = 0;
		int x = Screen.getScreenWidth();
		int y = Screen.getScreenHeight() - 30;

		// x starts at the right edge and drops by one character width per frame; with a 176-pixel
		// screen, 300-pixel text and 10-pixel characters, x runs 176, 166, …, -294, giving 48
		// frames of about 100 ms each before -304 fails the test.
		while (x + font.stringWidth(advertisement) >= 0 && !advanceSkipped) {
			// Red plus a cycling low part: counter grows by 50 after each completed sleep, so the
			// added value runs 0, 50, …, 450 and wraps to 0, for example 0xff0000 + 150 on the
			// fourth frame.
			g.setColor(0xff0000 + (counter % 500));
			g.drawString(advertisement, x, y,
					Graphics.TOP | Graphics.LEFT);
			Screen.flush();

			try {
				Thread.sleep(100);
				counter = counter + 50;
			} catch (Exception e) {
			}
			// Each frame's text is wiped to black before the next position is drawn, so only one
			// copy is visible at a time.
			g.setColor(0);
			g.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
			Screen.redraw();
			x -= font.stringWidth("T");

		}
		Screen.removeSprite(advSprite);

	}

	/**
	 * Creates and pushes the message page on first use only, then replaces its text and redraws.
	 */
	private void showMessage(final String message) {
		if (messageBox == null) {
			messageBox = new TextItem();
			Screen.pushPage(messageBox);
		}
		messageBox.setText(message, ResourceUtil.loadImage("/role.png"),
				ResourceUtil.loadImage("/txt_ud.png"), 2, 10, 60, ResourceUtil
						.loadImage("/confirm_bg.png"), 11, 11);

		messageBox.redraw();
	}

	/**
	 * Builds or rebuilds the main menu; its labels depend on whether slot 2 holds a game, the slot
	 * that STATE_START writes and STATE_LOAD reads.
	 */
	private void showMainMenu() {
		if (mainMenu == null) {
			mainMenu = new Menu();
			Screen.pushPage(mainMenu);
		}

		mainMenu.style = 1;

		final SaveStore store = new SaveStore();

		try {
			store.loadSlot(2);

			// The stored text "null" marks an empty slot and gives the three-label menu without
			// load; any other value adds load as the first entry, and a GameException also falls
			// back to three labels.
			if (store.value.equals("null")) {
				mainMenu.setup(new String[] { "开始游戏", "游戏帮助", "关  于" },
						ResourceUtil.loadImage("/menu_sel.png"), menuX, menuY,
						10, 10, 2, 3, " 退出游戏");
			} else {
				mainMenu.setup(new String[] { "载入进度", "开始游戏", "游戏帮助", "关  于" },
						ResourceUtil.loadImage("/menu_sel.png"), menuX, menuY,
						10, 10, 2, 3, " 退出游戏");
			}

		} catch (GameException e) {

			e.printStackTrace();
			mainMenu.setup(new String[] { "开始游戏", "游戏帮助", "关  于" },
					ResourceUtil.loadImage("/menu_sel.png"), menuX, menuY, 10,
					10, 2, 3, " 退出游戏");

		}

	}

	/**
	 * Stores the state before acting so that nested leaveCurrentState calls see it; several cases
	 * chain by calling setState again, running the screens one after another on the caller's
	 * thread.
	 */
	private void setState(final int state) {

		this.state = state;
		switch (this.state) {
		case STATE_SPLASH:
			showSplash();
			setState(STATE_ADVERTISEMENT);
			break;

		case STATE_ADVERTISEMENT:
			// OK lets the player skip the advert through commandAction; leaveState removes the
			// command again once the loop ends.
			GameContext.getInstance().scene.addCommand(okCommand);
			GameContext.getInstance().scene.setCommandListener(this);
			showAdvertisement();
			// The state is still STATE_ADVERTISEMENT here, so this call removes the OK command
			// before the intro starts.
			leaveCurrentState();
			setState(STATE_INTRO);
			break;

		case STATE_REGISTER_LOGIN_MENU:
			if (registerMenu == null) {
				registerMenu = new Menu();
				Screen.pushPage(registerMenu);
			}

			final String[] prompt = { " 注 册", " 登 录" };

			registerMenu.setup(prompt, ResourceUtil.loadImage("/menu_sel.png"),
					menuX, menuY, 10, 10, 2, 3, "退出游戏");

			break;
		// register
		case STATE_REGISTER:
			// Field order matters: commandAction reads entries 0 to 3 as user name, nickname,
			// password and confirmation, and entry 4 as the career choice.
			final TextField txtUserName = new TextField("用 户 名：", "", 20,
					TextField.ANY);
			final TextField txtNickname = new TextField("昵    称：", "", 20,
					TextField.ANY);
			final TextField txtPassword = new TextField("密    码：", "", 20,
					TextField.PASSWORD);
			final TextField txtConfirm = new TextField("确认密码：", "", 20,
					TextField.PASSWORD);
			final String[] careers = { "弓箭手", "战士", "骑士", "大夫" };
			final ChoiceGroup cg = new ChoiceGroup("请选择主人公的职业：",
					Choice.EXCLUSIVE, careers, null);
			registerForm = new Form("新用户注册");
			registerForm.append(txtUserName);
			registerForm.append(txtNickname);
			registerForm.append(txtPassword);
			registerForm.append(txtConfirm);
			registerForm.append(cg);
			registerForm.append("以上选项提交后会作为一直伴您游戏的信息，不能修改，您确定了么？");

			registerForm.addCommand(okCommand);
			registerForm.addCommand(cancelCommand);

			Display.getDisplay(GameContext.getInstance().midlet).setCurrent(
					registerForm);
			registerForm.setCommandListener(this);
			break;
		// login
		case STATE_LOGIN:

			// commandAction reads entries 0 and 1 back as user name and password.
			final TextField txtUserNameUser = new TextField("用 户 名：", "", 20,
					TextField.ANY);
			final TextField txtPassWord = new TextField("密    码：", "", 20,
					TextField.PASSWORD);

			loginForm = new Form("用户登录");
			loginForm.append(txtUserNameUser);
			loginForm.append(txtPassWord);

			loginForm.addCommand(okCommand);
			loginForm.addCommand(cancelCommand);

			Display.getDisplay(GameContext.getInstance().midlet).setCurrent(
					loginForm);
			loginForm.setCommandListener(this);
			break;

		case STATE_INTRO: {
			// logo screen with a blinking start prompt
			advSprite = new PlainSprite(ResourceUtil.loadImage("/logo.png"));
			advSprite
					.setPosition(
							(Screen.getScreenWidth() - advSprite.getWidth()) / 2,
							(Screen.getScreenHeight() - advSprite.getHeight()) / 2);
			Screen.addSprite(advSprite);
			Screen.redraw();
			final Graphics g = Screen.getGraphics();
			g.setFont(font);
			// Alternates the prompt colour between green and blue every 500 ms until a key is
			// consumed or introRunning is false.
			while (introRunning
					&& GameContext.getInstance().scene.consumeKey() == 0) {
				g.setColor(g.getColor() == 0x00ff00 ? 0x0000ff : 0x00ff00);
				Screen.redraw();
				g.drawString("请按任意键开始", (Screen.getScreenWidth() - font.stringWidth("请按任意键开始")) / 2, Screen
						.getScreenHeight() * 2 / 3, Graphics.TOP
						| Graphics.LEFT);
				Screen.flush();
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
			}
			showMainMenu();
			// Cleared after the menu is built; from then on handleKey acts on intro-state keys.
			introRunning = false;
			break;
		}

		case STATE_REGISTER_FAILED:
			showMessage("对不起，您的注册失败了，请重试。");
			break;

		case STATE_REGISTER_SUCC:
			showMessage("感谢您选择青松互动！");
			break;
		case STATE_LOGIN_FAILED:
			showMessage("对不起，您的登录失败了，请重试。");
			break;

		case STATE_LOGIN_SUCC:
			showMessage("登录成功，请进！");
			break;
		case STATE_START: {
			try {
				final SaveStore save = new SaveStore();
				// The definitions text is both loaded into the game context and saved, so
				// STATE_LOAD can read it back with loadValue before restoring the player.
				save.initRecords();
				final String data = TextUtil.readTextResource("/data/good.xml");
				GameContext.getInstance().loadDefs(data);
				save.saveValue(data);
				final Graphics g = Screen.getGraphics();
				int col = 0;
				// col is 0, so the text is drawn at the top of the screen.
				g.drawString("链接完成", 0, g.getFont().getHeight() * col, Graphics.TOP
						| Graphics.LEFT);
				/**
				 * 链接完成
				 */
				final Player p = new Player();

				// The new player is published in the context before its fields are filled; slot 2
				// then receives its XML, which makes showMainMenu offer load next time.
				GameContext.getInstance().saveData = p;

				p.extras = new Vector();
				p.extras.addElement("胖胖兄");
				p.extras.addElement("面条儿兄");
				p.extras.addElement("胖头儿兄");
				p.extras.addElement("小强兄");

				p.money = 50;
				p.units = new Vector();
				/**
				 * 设定人物的标准 属性 加在这里
				 */
				Unit main = new Unit();

				main.label = "帝辛";
				main.kind = '1';
				CombatRules.resetStats(main);
				main.level = 1;
				main.cardId = "2";

				p.leader = main;
				final DataLoader loader = new DataLoader("city2_5");

				p.mapId = "battle_1";
				save.saveSlot(2, p.toXml());
				System.out.println(p.toXml());
				GameContext.getInstance().scene.setScene(loader);
			} catch (GameException e) {

				Screen.getGraphics().setColor(0);

				e.printStackTrace();

				// On failure, diagnostics are shown as messages and logged, the scene is refreshed,
				// and the main menu, still on the scene, takes keys again.
				ResourceUtil.addMessage("http://203.0.113.10:8080");
				ResourceUtil.addMessage(e.message);
				ResourceUtil.log(e.message);
				ResourceUtil.addMessage(e.toString() + "测试");
				ResourceUtil.log(e.toString());

				GameContext.getInstance().scene.render();
				// The field is assigned directly rather than through setState, so the intro screen
				// is not rerun.
				this.state = STATE_INTRO;
			}
			break;
		}

		case STATE_LOAD:
			// Loads the definitions first and then the player from slot 2, in the order
			// STATE_START saved them; any GameException shows the login-failed message, whose
			// confirm key leads to the register/login menu.
			final SaveStore store = new SaveStore();

			try {
				store.loadValue();
				GameContext.getInstance().loadDefs(store.value);
				// 读取游戏

				store.loadSlot(2);
				final Player p = new Player();

				p.load(store.value);
				GameContext.getInstance().saveData = p;

				final DataLoader loader = new DataLoader("city2_5");

				GameContext.getInstance().scene.setScene(loader);
			} catch (final GameException e) {

				setState(STATE_LOGIN_FAILED);
			}
		default:
			;
		}
	}

	/**
	 * Undoes what setState built for the given state: removes commands it added, pops its page and
	 * nulls the field, or hands the display back to the game scene; states with nothing to undo do
	 * nothing.
	 */
	private void leaveState(final int state) {
		switch (state) {
		case STATE_ADVERTISEMENT:
			GameContext.getInstance().scene.removeCommand(okCommand);
			break;

		case STATE_REGISTER_LOGIN_MENU:
			Screen.removePage(registerMenu);
			registerMenu = null;
			break;

		case STATE_REGISTER:
			registerForm.removeCommand(okCommand);
			registerForm.removeCommand(cancelCommand);
			Display.getDisplay(GameContext.getInstance().midlet).setCurrent(
					GameContext.getInstance().scene);
			break;

		case STATE_LOGIN:
			loginForm.removeCommand(okCommand);
			loginForm.removeCommand(cancelCommand);
			Display.getDisplay(GameContext.getInstance().midlet).setCurrent(
					GameContext.getInstance().scene);
			break;

		case STATE_REGISTER_FAILED:
		case STATE_REGISTER_SUCC:
		case STATE_LOGIN_FAILED:
		case STATE_LOGIN_SUCC:
			Screen.removePage(messageBox);
			messageBox = null;
			break;
		// Help and about were entered with the main menu kept, and commandAction has already
		// removed and nulled it, so showMainMenu pushes a new page here and state returns to
		// STATE_INTRO for menu keys.
		case STATE_HELP:
			helpForm.removeCommand(okCommand);

			Display.getDisplay(GameContext.getInstance().midlet).setCurrent(
					GameContext.getInstance().scene);
			showMainMenu();
			this.state = STATE_INTRO;
			Screen.redraw();
			break;
		case STATE_ABOUT:
			aboutForm.removeCommand(okCommand);

			Display.getDisplay(GameContext.getInstance().midlet).setCurrent(
					GameContext.getInstance().scene);
			showMainMenu();
			this.state = STATE_INTRO;
			Screen.redraw();
			break;
		default: {
		}

		}
	}

	private void leaveCurrentState() {
		leaveState(state);
	}

	/**
	 * Handles the OK and Cancel commands of the advert and the LCDUI forms, dispatching on the
	 * same state field as handleKey.
	 */
	public final void commandAction(final Command c, final Displayable d) {
		switch (state) {

		case STATE_ADVERTISEMENT:
			if (c.getCommandType() == Command.OK) {
				advanceSkipped = true;
			}
			break;

		case STATE_ABOUT:
		case STATE_HELP:
			if (c.getCommandType() == Command.OK) {
				// The menu is removed and nulled before leaving, so leaveState's showMainMenu
				// creates and pushes a fresh page instead of reusing this one.
				Screen.removePage(mainMenu);
				mainMenu = null;

				leaveCurrentState();
			}
			break;
		case STATE_REGISTER:
			if (c.getCommandType() == Command.OK) {
				// OK does nothing unless all four text fields return non-null strings.
				if (((TextField) registerForm.get(0)).getString() != null
						&& ((TextField) registerForm.get(1)).getString() != null
						&& ((TextField) registerForm.get(2)).getString() != null
						&& ((TextField) registerForm.get(3)).getString() != null) {
					final String userName = ((TextField) registerForm.get(0))
							.getString();
					final String nickname = ((TextField) registerForm.get(1))
							.getString();
					final String password = ((TextField) registerForm.get(2))
							.getString();
					final String confirmPass = ((TextField) registerForm.get(3))
							.getString();
					System.out.println("charactor : "
							+ ((ChoiceGroup) registerForm.get(4))
									.getSelectedIndex());
					// A password and confirmation mismatch leaves the form and shows the
					// registration-failed message; a match shows the thanks message.
					if (password.equals(confirmPass) == false) {
						leaveCurrentState();

						setState(STATE_REGISTER_FAILED);
					} else {
						leaveCurrentState();
						setState(STATE_REGISTER_SUCC);
					}

				}

			} else if (c.getCommandType() == Command.CANCEL) {

				leaveCurrentState();

				setState(STATE_REGISTER_LOGIN_MENU);
			}
			break;

		case STATE_LOGIN:
			// OK moves to the success message once both fields return non-null strings; Cancel, as
			// in registration, goes back to the register/login menu.
			if (c.getCommandType() == Command.OK) {
				if (((TextField) loginForm.get(0)).getString() != null
						&& ((TextField) loginForm.get(1)).getString() != null) {
					final String userName = ((TextField) loginForm.get(0))
							.getString();
					final String password = ((TextField) loginForm.get(1))
							.getString();
					leaveCurrentState();
					setState(STATE_LOGIN_SUCC);
				}

			} else if (c.getCommandType() == Command.CANCEL) {

				leaveCurrentState();

				setState(STATE_REGISTER_LOGIN_MENU);
			}
			break;

		default: {
		}

		}
	}

	/**
	 * States are numbered consecutively from 0, each one more than the one before (advertisement 1
	 * through about 13); they are private and only compared with each other.
	 */
	private static final int STATE_SPLASH = 0;
	private static final int STATE_ADVERTISEMENT = STATE_SPLASH + 1;

	private static final int STATE_REGISTER_LOGIN_MENU = STATE_ADVERTISEMENT + 1;
	private static final int STATE_REGISTER = STATE_REGISTER_LOGIN_MENU + 1;
	private static final int STATE_LOGIN = STATE_REGISTER + 1;

	private static final int STATE_INTRO = STATE_LOGIN + 1;

	private static final int STATE_REGISTER_FAILED = STATE_INTRO + 1;
	private static final int STATE_REGISTER_SUCC = STATE_REGISTER_FAILED + 1;
	private static final int STATE_LOGIN_FAILED = STATE_REGISTER_SUCC + 1;
	private static final int STATE_LOGIN_SUCC = STATE_LOGIN_FAILED + 1;

	private static final int STATE_START = STATE_LOGIN_SUCC + 1;

	private static final int STATE_LOAD = STATE_START + 1;
	private static final int STATE_HELP = STATE_LOAD + 1;
	private static final int STATE_ABOUT = STATE_HELP + 1;
}
