/*
 * Shows an in-game pause menu with five entries and runs the sub-flow for whichever entry is
 * chosen: returning to play, paged help, a level setting, a data reset, or leaving to the main
 * menu. In phase 0, handleKeyPress moves the highlight; the select key runs updateCurrent once and
 * switches to phase 1. In phase 1, update calls the same sub-flow every frame. Each sub-flow is a
 * small state machine on the shared step field. Step 0 builds a panel, dialog or message box,
 * waiting steps advance only when handleKeyPress sees select, and a cancel or finish sets step to
 * -1 and phase back to 0.
 */
import font.BitmapFont;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PetMenuScreen {

	/**
	 * Position within the active sub-flow's state machine; -1 means that sub-flow has finished or
	 * been cancelled.
	 */
	int step = 0;
	boolean visible = false;
	int width, height;
	com.solbetro.ui.ConfirmDialog dialog;
	com.solbetro.ui.MessageBox messageBox;
	com.solbetro.ui.TextPanel panel = null;
	Graphics graphics;
	GameCanvas canvas = null;
	/**
	 * 0 while the entry list is shown and navigated, 1 while the chosen entry's sub-flow runs.
	 */
	private int phase = 0;
	private int menuIndex = 0;

	/**
	 * Entry 0 holds the '|'-separated page titles and entry 1 the matching '|'-separated page
	 * bodies, paired by position; '/n' appears inside the text as a line-break marker.
	 */
	String helpTexts[] = { "游戏描述|游戏规则|操作方法|场景简介|场景简介|场景简介|场景简介|场景简介|场景简介|关于",
			"一只可爱的外星宠物，七仔，来到地球。/n" + "/n" + "可是，它的飞碟坏了，不能回家。幸好被小弟收留，你能帮小弟一同好好照顾七仔吗？|" +
			"为照顾七仔，玩家需喂食物，陪七仔玩耍及定期替它洗澡。它的心情，饱食，和清洁度会因应而改变。/n" + "/n" +
			"玩家亦可带七仔外出进行游戏。/n" +
			"七仔亦会通过愿望功能同玩家沟通。|" +
			"方向键或数字键 2,4,6,8 控制方向/n" +
			"确定键或数字键 5 确定/n" +
			"右软键：游戏菜单|" +
			"五金回收店/n" +
			"在这里把从废物收集站成功合成的物品换取金钱及购买日用品。|" +
			"废物收集站/n" +
			"于垃圾堆中寻宝。可不断寻宝并累积至最多30件宝物，才进行对象合成。进行对象合成，需要选择两件宝物并成功合成才可到五金回收店换取金钱及购买日用品。合成物品以２件宝物为单位，宝物并不能选择同类对象。/n" +
			"注意：/n" + "－有些物品不能合成/n" + "－玩家要猜物品组合/n" +
			"控制：/n" + "按选择键启动机器/n" + "按方向键左右选择挖掘位置|" +
			"窗口/n" + "在限时内按数字键回答问题。当画面变黑，玩家按键令画面复元。/n" + "按数字键作答/n" + "按上下键开灯|" +
			"学校/n" +
			"当音符前进到「」位置，按键令音符消失。如遇上有数字的音符，请按键(次数相乎于音符的数字)。例如音符有９字，请按键９次。/n" +
			"按键控制：/n" + "按选择键打拍子|" +
			"同学家后园/n" + "在限时内，用手机按键控制七仔于迷宫里寻找出口，最重要的对象便会在出口处寻回。/n" +
			"注意：/n" + "碰到”时钟”会延长游戏时间。/n" + "碰到”火焰”会结束游戏。/n" + "掉进”地洞”会结束游戏。/n" + "吃掉”蛋糕”后而遇上障碍物，可按选择键把障碍物消灭。/n" + "按键控制：/n" +
			"上：向上方移动/n" + "下：向下方移动/n" + "左：向左方移动/n" + "右：向右方移动|" +
			"工地/n" +
			"控制七仔往前走，并避开各种障碍物前往终点。/n" + "注意：/n" + "沿途有２种障碍物：/n" + "１）七仔需要避开的；/n" + "２）七仔需要消灭的。/n" + "按键控制：/n" + "按上键跳起/n" +
			"按下键快跑/n" + "按左键站住/n" + "右键单击吹散障碍物|" +
			"星海互动有限公司开发/n" + "乐途发行/n" + "客服电话:/n" + "800 000 0000/n" + " 020-00000000/n" + "客服邮箱:/n" +
			"support@publisher.example" };

	String titles[], descriptions[];
	int itemIndex = 0;

	int panelWidth = 136, panelHeight = 100;
	com.solbetro.media.Sprite2 sprite;
	/**
	 * One tile index per slot of the six-frame level sprite; -1 marks a slot that fillIndices has
	 * left empty.
	 */
	int indices[] = { 0, 1, 2, 3, 4, 5 };
	int savedDialogActive = 0;

	Font font;
	String[] menuItems = { "返回游戏", "帮助", "设置", "重设游戏", "返回主菜单" };

	public PetMenuScreen(Graphics graphics, GameCanvas canvas) {

		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		this.graphics = graphics;
		this.canvas = canvas;
		// The width comes from the canvas's canvasSize, and the height from canvasHeight.
		width = this.canvas.canvasSize;
		height = this.canvas.canvasHeight;

		step = 0;
		this.phase = 0;
		visible = true;

		// Keeps the caller's dialogActive so restoreConfig can put it back once the menu is left
		// via item 0.
		savedDialogActive = GameConfig.dialogActive;
		GameConfig.dialogActive = GameConfig.DIALOG_INACTIVE;
	}

	private void updateHelp() {

		// Step 0 builds the panel, step 1 waits for the select key in handleKeyPress, and step 2
		// tears down. Setting step to -1 and phase to 0 returns to the list.
		switch (step) {
		case 0:

			titles = null;
			titles = com.solbetro.TextUtil.split(helpTexts[0], "|");

			descriptions = null;
			descriptions = com.solbetro.TextUtil.split(helpTexts[1], "|");

			itemIndex = 0;

			if (panel != null) {
				panel.dispose();
				panel = null;
			}
			// Starts on page 0; the left and right keys in handleKeyPress page through the help by
			// changing itemIndex.
			panel = new com.solbetro.ui.TextPanel(graphics, width, height);
			panel.setBackground("/ui/hbg.png");
			panel.addLabel(titles[itemIndex], 300, 24, 8, 10, 4);
			panel.setTextAlignment(1, 0);

			panel.addButton(descriptions[itemIndex], 300, 190, 8, 35);

			panel.setState(true, true);
			panel.setVisible(false);

			step++;
			break;

		case 1:

			break;

		case 2:

			// This disposes the panel and returns to the list in the same call, so the list is
			// drawn on the next frame.
			panel.setState(false, false);

			if (panel != null) {
				panel.dispose();
				panel = null;
			}
			step = -1;
			phase = 0;

			break;
		}
	}

	private void updateLogout() {

		visible = true;
		switch (step) {

		case 0:

			if (dialog != null) {
				dialog.dispose();
				dialog = null;
			}
			dialog = new com.solbetro.ui.ConfirmDialog(graphics, 80, 60, true);
			dialog.centerIn(width, height);
			dialog.setTitle(PetScreen.pieceImage, 70, 17, 6);

			// Highlights option 1 first, so a select with no change goes down the cancel branch in
			// case 2, because only choice 0 goes on.
			dialog.setSelectedIndex(1);

			dialog.setVisible(true);
			dialog.setInteractive(true);

			step++;
			break;

		case 1:

			break;

		case 2:

			int choice = dialog.getSelectedIndex();
			dialog.setVisible(false);
			dialog.setInteractive(false);

			if (choice == 0) {
				step++;
			} else {

				dialog.dispose();
				dialog = null;

				phase = 0;
				step = -1;
			}

			break;

		// Spends one extra frame before tearing down; the dialog was hidden in step 2.
		case 3:

			step++;
			break;

		case 4:

			this.visible = false;
			this.dispose();
			// Ends the menu for good instead of going back to phase 0; after dispose, visible is
			// false and update draws nothing.
			this.canvas.clearScreens();
			break;

		default:
			System.out.println("logout throw default");
			break;
		}
	}

	/* 重新开始游戏 */
	private void updateReset() {

		visible = true;
		switch (step) {
		case 0:
			if (messageBox != null) {
				messageBox.dispose();
				messageBox = null;
			}
			messageBox = new com.solbetro.ui.MessageBox(graphics, 120, 80);
			messageBox.centerIn(width, height);
			messageBox.setText("所有游戏数据将会还原到默认值，重设后将离开游戏!");
			messageBox.setVisible(true);
			messageBox.setInteractive(true);

			step++;
			break;
		case 1:
			break;
		// The message box is acknowledged, so it is swapped for a confirm dialog that again
		// highlights option 1 first.
		case 2:
			messageBox.setVisible(false);
			messageBox.setInteractive(false);
			messageBox.dispose();
			messageBox = null;

			if (dialog != null) {
				dialog.dispose();
				dialog = null;
			}
			dialog = new com.solbetro.ui.ConfirmDialog(graphics, 80, 60, true);
			dialog.centerIn(width, height);
			dialog.setTitle(TreasureScene.pieceImage, 87, 17, 3);
			dialog.setSelectedIndex(1);

			dialog.setVisible(true);
			dialog.setInteractive(true);
			step++;
			break;

		case 3:

			break;

		case 4:

			int choice = dialog.getSelectedIndex();
			dialog.setVisible(false);
			dialog.setInteractive(false);

			if (choice == 0) {
				step++;

			}
			else {
				dialog.dispose();
				dialog = null;
				step = -1;
				phase = 0;
			}
			break;

		case 5:

			// Stored data is cleared before the screen id is set, the menu reference is dropped
			// and the app is restarted, so the restart starts from default data.
			this.canvas.clearStore();
			this.visible = false;
			this.canvas.screenId = 3;
			this.canvas.menuScreen = null;
			this.dispose();
			this.canvas.midlet.restart();
			break;

		default:
			System.out.println("logout throw default");

		}
	}

	/* 设置 */
	private void updateSettings() {

		visible = true;
		switch (step) {
		case 0:

			// The sprite is built on every entry so its tiles reflect canvas.level as it is now;
			// left and right in handleKeyPress change the level and refresh it.
			sprite = new com.solbetro.media.Sprite2(graphics, "/sv.png", 9, 18, 6, 1);

			fillIndices(this.canvas.level);
			sprite.setTiles(indices);

			if (panel != null) {
				panel.dispose();
				panel = null;
			}
			panel = new com.solbetro.ui.TextPanel(graphics, panelWidth, panelHeight);
			panel.addFileSprite("/sbg.png", panelWidth, panelHeight, 0, 0, 0, false);

			panel.addImageSprite(TreasureScene.pieceImage, 87, 17, 2, (panelWidth - 87) / 2, 10, false);

			panel.addFileSprite("/sn.png", 116, 26, 0, (panelWidth - 116) / 2, 30, true);

			panel.addSprite(sprite, 56, 18, 69, 35, false);

			panel.centerOn(width, height);

			panel.setState(true, true);

			step++;
			break;

		case 1:

			break;

		case 2:

			if (panel != null) {
				panel.dispose();
				panel = null;
			}
			// The level is saved only when settings are left with select; changes made with left
			// and right live only in canvas.level until then.
			canvas.saveSection(6);

			// 完成设置
			step = -1;
			phase = 0;

			break;

		}
	}

	/**
	 * Shows level+1 frames and blanks the rest. For example, level 2 gives {0,1,2,-1,-1,-1}, level
	 * 5 or above gives all six frames, and a negative level leaves every slot at -1.
	 */
	private void fillIndices(int level) {

		com.solbetro.TextUtil.fill(indices, -1);

		int end = (level + 1 < indices.length ? level + 1 : indices.length);

		for (int i = 0; i < end; i++) {
			indices[i] = i;
		}
	}

	private void restoreConfig() {

		canvas.closeDialog();

		// Puts back the value the constructor saved and then cleared.
		GameConfig.dialogActive = savedDialogActive;
		savedDialogActive = 0;
	}

	private void updateCurrent() {

		switch (menuIndex) {
		case 0:
			restoreConfig();
			break;
		case 1:
			updateHelp();
			break;
		case 2:
			updateSettings();
			break;
		case 3:
			// A failure in the reset flow is printed rather than thrown out of the key handler or
			// the frame update.
			try {
				updateReset();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;
		case 4:
			updateLogout();
			break;

		}

	}

	protected final void handleKeyPress(int keyCode) {

		if (this.phase == 0) {

			// 14: up, 15: down, 16 / 18: select
			if (keyCode == 14) {
				menuIndex--;
				// Adding the length before the modulo keeps the result non-negative, so index 0
				// wraps to 4.
				menuIndex = (menuIndex + menuItems.length) % menuItems.length;

			} else if (keyCode == 15) {
				menuIndex++;
				menuIndex = menuIndex % menuItems.length;
			} else if (keyCode == 16 || keyCode == 18) {

				// The step is reset and any leftover panel is disposed before dispatch, so the
				// chosen flow's step 0 builds fresh widgets; phase becomes 1 only after that first
				// call.
				step = 0;
				if (panel != null) {
					panel.dispose();
					panel = null;
				}

				updateCurrent();

				phase = 1;
			}

		} else if (phase == 1) {

			// Keys reach the child widgets first, so a dialog's selection is already updated by
			// the time select advances the step below.
			if (panel != null) {
				panel.handleKeyPress(keyCode);
			}

			if (dialog != null) {
				dialog.handleKeyPress(keyCode);
			}

			if (messageBox != null) {
				messageBox.handleKeyPress(keyCode);
			}

			// 13: left, 12: right
			if (menuIndex == 1) {
				if (keyCode == 13) {
					itemIndex = (itemIndex - 1 + titles.length) % titles.length;
					panel.setText(titles[itemIndex], 0);
					panel.setLabelText(descriptions[itemIndex], 0);
				} else if (keyCode == 12) {
					// Wraps forward, so from the last page it goes back to page 0.
					itemIndex = (itemIndex + 1 + titles.length) % titles.length;
					panel.setText(titles[itemIndex], 0);
					panel.setLabelText(descriptions[itemIndex], 0);
				}
			} else if (menuIndex == 2) {
				if (keyCode == 13) {
					this.canvas.level = Math.max(0, this.canvas.level - 1);
					fillIndices(this.canvas.level);
					sprite.setTiles(indices);
				} else if (keyCode == 12) {
					// The level is clamped to 0..5, the range fillIndices can show in six slots.
					this.canvas.level = Math.min(indices.length - 1, this.canvas.level + 1);
					fillIndices(this.canvas.level);
					sprite.setTiles(indices);
				}
			}

			// Select only advances from a waiting step (1 for help, settings and logout, 1 or 3
			// for reset). Other steps ignore it, and entry 0 falls to the default case.
			if (keyCode == 16 || keyCode == 18) {
				switch (this.menuIndex) {
				case 1:
					switch (this.step) {
					case 1:
						this.step++;
					}
					break;
				case 2:
					switch (this.step) {
					case 1:
						this.step++;
						break;
					}
					break;
				case 3:
					switch (this.step) {
					case 1:
					case 3:
						this.step++;
						break;

					}
					break;
				case 4:
					switch (this.step) {
					case 1:
						this.step++;
					}
					break;
				default:
					System.out.println("press select throw default");
					break;
				}

			}

		}
	}

	protected final void handleKeyRelease(int keyCode) {

		if (panel != null) {

			panel.handleKeyRelease(keyCode);

		}

	}

	public final void update() {

		if (visible) {
			if (this.phase == 0) {
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, width, height);

				graphics.setFont(font);
				for (int i = 0; i < menuItems.length; i++) {
					if (menuIndex == i) {
						// The highlighted entry is drawn red and the others black; colours are
						// ARGB with an opaque alpha.
						BitmapFont.setColor(0xFFFF0000);
					} else {
						BitmapFont.setColor(0xFF000000);
					}
					// Each label is centred horizontally using its measured bitmap-font width, and
					// rows start at y=50, 35 pixels apart.
					BitmapFont.drawString(graphics, menuItems[i], (width - BitmapFont.measureWidth(menuItems[i])) / 2, 50 + i * 35, Graphics.LEFT | Graphics.TOP);

				}
				// Resets the shared BitmapFont colour to black so later drawing does not inherit
				// the highlight colour.
				BitmapFont.setColor(0xFF000000);
			} else {

				if (visible) {
					if (dialog != null)
						dialog.update();
					if (messageBox != null)
						messageBox.update();
					if (panel != null)
						panel.paint();
				}
				// Children are painted before the sub-flow advances, so a step that builds or
				// removes a widget shows from the next frame.
				this.updateActive();
			}
		}
	}

	private void updateActive() {
		if (this.phase == 1) {
			this.updateCurrent();
		}
	}

	public final void dispose() {

		if (dialog != null) {
			dialog.dispose();
			dialog = null;
		}
		if (messageBox != null) {
			messageBox.dispose();
			messageBox = null;
		}

		// Once this is false, update draws nothing and no sub-flow advances.
		visible = false;
	}
}
