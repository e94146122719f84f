/*
 * Runs one outdoor scene as a frame-driven state machine. Each frame, update draws the layers and
 * then calls onUpdate, which calls runState. runState dispatches on state: 10 is the map, 300 a
 * map event, 1000–1007 the mini-game and ending screen, 2000 the treasure hunt and 3000 the shop.
 * Within each state it dispatches again on step. Steps that only return are waits: handleKey gives
 * a press to the menus first and then to handleSceneKey, where code 16 advances most waits and
 * other codes move the cursor, page the rules or back out. The hunt marks treasures held in
 * screen.optionValues and combines two of them through combineRecipes into counts in
 * screen.optionStates; the shop sells those counts for screen.score or spends score on
 * screen.recipeFlags.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solbetro.TextUtil;
import com.solbetro.media.ImageUtils;
import com.solbetro.media.MovingSprite;
import com.solbetro.media.Sprite2;
import com.solbetro.ui.MessagePanel;
import com.solbetro.ui.PopupMenu;
import com.solbetro.ui.TextPanel;

import font.BitmapFont;
import font.ImageLoader;

// ● 垃圾山场景（寻宝、合成与回收店交易）
public final class TreasureScene extends MenuPanel {

    // ● 场景地图图片
    public Image mapImage = null;
    // ● 宝物选择菜单的标题图片
    public static Image pieceImage = ImageLoader.loadImage("/piece03.png");
    // ● 消息面板（用于显示通关图片）
    MessagePanel messagePanel;
    // ● 弹出菜单实例引用（用于显示物品选择列表）
    PopupMenu itemMenu;
    // ● 由帧率换算出的间距值
    final int cellWidth;
    // ● 室外地图场景列表
    ShopList sceneLayer;
    // ● 是否请求重新进入室外地图
    boolean exitRequested = false;
    // ● 场景状态标记
    int stateMachine = -1;
    // ● 待处理的场景事件
    String pendingEvent;
    // ● 当前状态码
    protected int state = -1;
    // ● 当前步骤号
    protected int step = -1;

    // ● 地图数据表格（二维字符串数组）
    String[][] mapData;
    // ● 场景是否接受按键
    boolean acceptsKeys = true;
    // ● 小游戏配置实例引用（界面切换时保存和恢复计时信息）
    GameConfig miniGame = null;

    // ===== 寻宝玩法：宝物名称 =====
    String[] treasureNames = {"扳手", "油漆扫", "车轮", "光管", "电池", "光盘",
                              "手机", "字典", "圣诞卡", "花瓶", "枕头", "玻璃杯", "碟",
                              "菜刀", "锅铲", "扫把", "果汁盒", "手表", "眼镜",
                              "皮鞋", "镜", "牙刷", "过期药丸", "魔方", "乒乓球拍",
                              "篮球", "领带", "圆珠笔", "橡皮擦", "粉擦"};

    // 当前格子或寻到的宝物编号（-1 表示寻不到宝物）
    int slotOrTreasure = 0;
    // 宝物合成公式表（每 3 个数表示：物品A, 物品B, 合成结果编号）
    int[] combineRecipes = {0, 12, 1, 0, 21, 0, 1, 15, 2, 1, 25, 3, 2, 3, 5, 2, 9, 4, 3, 18, 6, 4, 15, 8, 4, 20, 7,
                            5, 8, 14, 5, 26, 15, 6, 13, 10, 6, 27, 9, 7, 17, 12, 7, 24, 11, 8, 22, 13, 9, 28, 16,
                            10, 23, 17, 10, 28, 29, 11, 24, 19, 11, 29, 20, 12, 14, 21, 12, 24, 22, 13, 19, 23,
                            14, 17, 24, 16, 22, 26, 16, 26, 25, 18, 23, 27, 20, 29, 28, 21, 27, 18};

    // ===== 合成物品名称列表 =====
    String[] itemNames = {"扳手牙刷", "扳手碟子", "两头扫把", "毛毛球", "古怪花瓶",
                          "发光车轮", "发光眼镜", "电筒", "电须刨", "手机圆珠笔",
                          "菜刀手机", "乒乓球入门", "历史书",
                          "圣诞糖果", "电脑游戏", "流行杂志", "塑料花",
                          "七彩枕头", "涂改液", "水晶球拍", "量杯",
                          "平底锅", "碟型球拍", "溜冰鞋", "锅铲钟",
                          "果汁味领带", "果汁糖", "万花筒", "化妆盒", "毽子"};

    // 合成物品的卖出单价
    int[] itemPrices = {30, 30, 50, 40, 60, 50, 80, 60, 30, 30, 80, 80, 50, 40, 80, 60, 30, 80,
                        20, 50, 20, 50, 40, 60, 40, 20, 60, 20, 40, 20};

    // ● 随机数生成器实例
    Random random = new Random();
    // ● 文本面板实例引用（用于显示背景大图和物品价格信息）
    TextPanel dialog = null;
    // ● 场景背景图片
    Image background = null;
    // ● 热区坐标数组（每 2 个连续数为一个格子的 x,y）
    int[] hotspotCoords = {67, 153, 154, 147, 254, 160, 88, 164, 166, 179,
                           257, 170, 95, 190, 162, 191, 252, 180};
    // ● 格子数量
    int slotCount = 9;
    // ● 是否绘制格子光标的标志
    boolean showCursor = false;
    // ● 商店物品索引数组
    int[] indexes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    // ● 商店：价格标签文字数组
    String[] priceLabels = {"20", "10", "15", "25", "30", "35", "10", "40", "60", "20", "40", "20", "10"};
    // ● 商店：物品价格整数数组
    int[] prices = {20, 10, 15, 25, 30, 35, 10, 40, 60, 20, 40, 20, 10};
    // ● 寻宝动画精灵
    MovingSprite animSprite = null;
    // ● 寻宝动画剩余帧数
    int animTimer = 0;
    // ● 列表中各项对应的物品编号
    int[] selectedIds = null;
    // ● 列表中各项的名称
    String[] selectedNames = null;
    // ● 列表中各项的序号
    int[] selectedOrder = null;
    // ● 列表项数量
    int selectedCount = 0;
    // ● 合成结果编号（-1 表示合成失败）
    int combineResult = -1;
    // ● 合成结果图片精灵
    Sprite2 resultSprite = null;
    // ● 规则说明页的当前页码
    int rulesPage = 0;
    // ● 二级菜单（寻宝后的选项及第二件宝物选择）
    PopupMenu secondMenu = null;

    /**
     * Builds the hidden placeholder popup menu and message panel, both given the scene background,
     * then sets state 10 step 0. The first runState call therefore enters loadMap's re-entry step,
     * which shows the arrival message and blocks keys until the map is built.
     */
    public TreasureScene(Graphics g, GameCanvas core) {
        super(g, core);

        // 加载场景背景图片
        try {
            // If loading fails, the error is printed and background stays null; that null is what
            // the next lines hand to setAddIcon and setImage.
            background = Image.createImage("/ui/ibg.png");
        } catch (IOException e) { e.printStackTrace(); }

        // 创建弹出菜单（物品选择列表）
        itemMenu = new PopupMenu(g, 156, 188, 25, false);
        // This itemMenu exists so that update and handleKey can call it without a null check; the
        // shop and the hunt dispose it and put their own menus in its place.
        itemMenu.setAddIcon(background);
        itemMenu.centerOn(screenWidth, screenHeight);
        itemMenu.setVisibleAndInteractive(false, false);

        // 创建消息面板
        messagePanel = new MessagePanel(g, 150, 180, false);
        // messagePanel is updated every frame in update and gets keys in handleKey, so it must
        // exist from construction even though it starts hidden.
        messagePanel.setImage(background);
        messagePanel.centerOn(screenWidth, screenHeight);
        messagePanel.setVisibleAndInteractive(false, false);

        // cellWidth is fixed once from the canvas frame rate; for example, 20 fps gives 300.
        cellWidth = core.fps * 15;
        // 初始状态：加载地图
        state = 10;
        step = 0;
        // Runs after state and step are set: it clears the last key and choice and hides every
        // inherited box, so the map starts with no overlay.
        resetState();
        stateMachine = 101;
    }

    /** Hides the inherited boxes and forgets the last key and choice; state and step stay. */
    private void resetState() {
        lastKey = -1;
        lastSelection = -1;
        // Each inherited box is switched off here. The steps that need one, such as the shop and
        // hunt confirmations using footer, turn it back on themselves.
        header.setVisibleAndInteractive(false, false);
        footer.setState(false, false);
        helpBox.setVisibleAndInteractive(false, false);
        optionsMenu.setVisibleAndInteractive(false, false);
        infoBox.setEnabled(false);
    }

    // ---- 绘制方法 ----

    /** 绘制当前帧画面（每帧由游戏循环调用） */
    public final void update() {
        // Drawn back to front: map, message panel, dialog, animation, menus, cursor, result
        // sprite. The mini-game is painted after super.update so it stays on top.
        if (active) {
            // 绘制场景地图
            if (sceneLayer != null) {
                // sceneLayer is null from the moment a mini-game starts until loadMap step 1
                // creates a new one, so during that time no map is drawn.
                sceneLayer.paint();
            }

            // 更新并绘制消息面板
            messagePanel.update();

            // 绘制全屏文本面板
            if (dialog != null) {
                // dialog holds the shop or hunt backdrop. It is drawn after the map and before
                // both menus, so the lists appear on top of it.
                dialog.paint();
            }

            // 绘制寻宝动画精灵
            if (animSprite != null) {
                // animSprite exists only from hunt step 2 until step 6 disposes it, or until the
                // hunt is left or a mini-game starts.
                animSprite.draw();
            }

            // 绘制主弹出菜单（物品选择列表）
            itemMenu.paint();

            // 绘制二级菜单
            if (secondMenu != null) {
                // secondMenu holds either the search/combine/leave choice or the second treasure
                // list, and it is painted over itemMenu.
                secondMenu.paint();
            }

            // 绘制当前格子选择光标（红色竖线和横线十字光标）
            graphics.setClip(0, 0, screenWidth + 1, screenWidth + 1);
            // showCursor is set at hunt step 102 and cleared at step 2, when the animation begins.
            if (showCursor) {
                graphics.setColor(255, 0, 0);
                // slotOrTreasure is a grid slot 0–8 only while showCursor is true. Its x,y pair in
                // hotspotCoords, which holds slotCount pairs, places a cross three pixels thick.
                graphics.drawLine(hotspotCoords[slotOrTreasure * 2], 0,
                        hotspotCoords[slotOrTreasure * 2], 240);
                // Worked example for slot 4: the pair is hotspotCoords[8] = 166 and
                // hotspotCoords[9] = 179, so columns 166 to 168 and rows 179 to 181 are filled.
                graphics.drawLine(hotspotCoords[slotOrTreasure * 2] + 1, 0,
                        hotspotCoords[slotOrTreasure * 2] + 1, 240);
                graphics.drawLine(hotspotCoords[slotOrTreasure * 2] + 2, 0,
                        hotspotCoords[slotOrTreasure * 2] + 2, 240);
                // Horizontal lines run from x 0 to 320 and vertical ones from y 0 to 240, giving
                // one cross through the chosen dump spot.
                graphics.drawLine(0, hotspotCoords[slotOrTreasure * 2 + 1], 320,
                        hotspotCoords[slotOrTreasure * 2 + 1]);
                graphics.drawLine(0, hotspotCoords[slotOrTreasure * 2 + 1] + 1, 320,
                        hotspotCoords[slotOrTreasure * 2 + 1] + 1);
                graphics.drawLine(0, hotspotCoords[slotOrTreasure * 2 + 1] + 2, 320,
                        hotspotCoords[slotOrTreasure * 2 + 1] + 2);
            }

            // 绘制合成结果精灵
            if (resultSprite != null) {
                // resultSprite appears at hunt step 19 only when a combine succeeds, and stays
                // until the hunt is left or a mini-game starts.
                resultSprite.draw();
            }
        }

        // 调用父类的帧绘制
        super.update();

        // 绘制小游戏（画面最上层）
        if (miniGame != null) {
            // The clip is reset before the mini-game paints, so its drawing is not cut by whatever
            // clip the drawing above left behind.
            graphics.setClip(0, 0, screenWidth + 1, screenWidth + 1);
            miniGame.paint();
        }

        // 执行每帧逻辑
        if (active) {
            // Logic runs after drawing, so a step changed here shows only from the next frame.
            // After dispose sets active to false, super.update still runs, but scene drawing and
            // logic stop.
            onUpdate();
        }
    }

    // ---- 逻辑更新 ----

    /** 每帧更新：执行状态机 */
    public final void onUpdate() {
        // The parent's per-frame logic runs before the scene state machine on every frame.
        super.onUpdate();

        // 执行状态机
        runState();
    }

    /** 处理地图上选中的场景事件 */
    private void handleEvent(String event) {
        // Called each frame while state is 300, with pendingEvent as the chosen place id. At step
        // 0, ids 04, 02, 05 and 06 start a mini-game, 07 the hunt, 01 the shop and 03 leaves; any
        // other id moves to step 1, a wait that code 16 ends by moving to step 2.
        switch (step) {
            case 0:
                // 隐藏场景列表与信息框
                sceneLayer.setVisible(false, true);
                infoBox.setEnabled(false);
                // Each mini-game branch releases any earlier GameConfig, builds a new one with
                // drawing on, chooses the game through setState, limits the stored stage and sets
                // state 1000. Example: a levelStats[0] of 45 is lowered to 39, and the game starts
                // at stage 39.
                if (event.equals("04")) {
                    if (miniGame != null) {
                        miniGame.release();
                        miniGame = null;
                    }

                    miniGame = new GameConfig(graphics, screenWidth, screenHeight);
                    miniGame.setDrawEnabled(true);
                    miniGame.setState(0);
                    miniGame.state = 100; // the control choice first; it returns to savedState
                    // A stat of 40 or more is what runState counts as complete for the ending. It
                    // is lowered to 39 before it becomes the start stage.
                    if (screen.levelStats[0] >= 40) {
                        screen.levelStats[0] = 39;
                    }
                    // The stage the player reaches is written back when the game finishes, at
                    // levelStats[savedState] in runState.
                    miniGame.stage = screen.levelStats[0];
                    // On this same frame, once handleEvent returns, runState sees state 1000 and
                    // frees the dialog, sprites and sceneLayer. Every later return therefore
                    // rebuilds the map from loadMap step 1.
                    state = 1000;
                    return;
                }
                if (event.equals("02")) {
                    if (miniGame != null) {
                        miniGame.release();
                        miniGame = null;
                    }

                    miniGame = new GameConfig(graphics, screenWidth, screenHeight);
                    miniGame.setDrawEnabled(true);
                    // Only this game gets a music volume: 20 per screen.level, so level 3 gives 60%.
                    miniGame.setVolume(screen.level * 20);
                    // Game 3 is the only one that pause and resume cast to RhythmGame for music
                    // control.
                    miniGame.setState(3);
                    miniGame.state = 100; // the control choice first; it returns to savedState
                    if (screen.levelStats[3] >= 40) {
                        screen.levelStats[3] = 39;
                    }
                    // Events 02, 05, 06 and 04 read stats index 3, 2, 1 and 0, the same number
                    // each branch passes to setState.
                    miniGame.stage = screen.levelStats[3];
                    state = 1000;
                    return;
                }
                if (event.equals("05")) {
                    if (miniGame != null) {
                        miniGame.release();
                        miniGame = null;
                    }

                    miniGame = new GameConfig(graphics, screenWidth, screenHeight);
                    miniGame.setDrawEnabled(true);
                    // Game 2 is the one whose MazeScreen deadline resume pushes back after a
                    // pause.
                    miniGame.setState(2);
                    miniGame.state = 100; // the control choice first; it returns to savedState
                    if (screen.levelStats[2] >= 40) {
                        screen.levelStats[2] = 39;
                    }
                    miniGame.stage = screen.levelStats[2];
                    state = 1000;
                    return;
                }
                if (event.equals("06")) {
                    if (miniGame != null) {
                        miniGame.release();
                        miniGame = null;
                    }

                    miniGame = new GameConfig(graphics, screenWidth, screenHeight);
                    miniGame.setDrawEnabled(true);
                    miniGame.setState(1);
                    miniGame.state = 100; // the control choice first; it returns to savedState
                    if (screen.levelStats[1] >= 40) {
                        screen.levelStats[1] = 39;
                    }
                    miniGame.stage = screen.levelStats[1];
                    state = 1000;
                    return;
                }
                if (event.equals("07")) {
                    // 进入寻宝场景
                    state = 2000;
                    // step restarts at 0 so runTreasureHunt first builds the rules panel. The map
                    // stays hidden until the hunt leaves through its step 99.
                    step = 0;
                    return;
                }
                if (event.equals("01")) {
                    // 进入商店场景
                    state = 3000;
                    // The shop starts at its step 0, which builds the welcome panel; the map stays
                    // hidden until the shop leaves through step 99.
                    step = 0;
                    return;
                }
                if (event.equals("03")) {
                    // 退出场景
                    step = 3;
                    // Step 3 runs on the next frame, because runState calls handleEvent once per
                    // frame.
                    return;
                }
                // An unknown id leaves the map hidden and waits at step 1 until code 16 moves to
                // step 2.
                step++;
                return;
            case 1:
                return;
            case 2:
                // 隐藏帮助框
                helpBox.setVisibleAndInteractive(false, false);
                // 返回场景列表
                if (sceneLayer != null) {
                    // If the map still exists it is simply shown again and loadMap goes to its
                    // idle step 4; without one, loadMap step 1 builds a new layer.
                    sceneLayer.setVisible(true, true);
                    state = 10;
                    step = 4;
                    return;
                }
                state = 10;
                step = 1;
                return;
            case 3:
                // 退出场景
                active = false;
                // Leaving sets screen.screenId to 1 and drops screen.gameScreen before dispose
                // frees every scene object.
                screen.screenId = 1;
                screen.gameScreen = null;
                // 释放资源
                dispose();
                break;
        }
    }

    /** 处理商店交互事件 */
    private void runShopMenu() {
        // Shop flow. Steps that only return are waiting states, and code 16 in handleSceneKey moves
        // each one to the next step. Steps 5–12 buy, 20–27 sell, and 99 leaves.
        switch (step) {
            // Welcome screen: a new full-screen panel is made so no sprites or text fields from an
            // earlier panel remain. Its first text field is the money line that later steps
            // refresh with setText index 0.
            case 0:
                // 创建商店背景面板
                if (dialog != null) {
                    dialog.dispose();
                    dialog = null;
                }
                dialog = new TextPanel(graphics, screenWidth, screenHeight);
                dialog.setState(true, true);
                dialog.setBackground("/mp/06.png");

                // The welcome text is drawn once into a 160 by 130 image, wrapped at 140 pixels,
                // and added as the panel's sprite 0.
                Image textImg = ImageUtils.createBlankImage(160, 130);
                Graphics textG = textImg.getGraphics();
                textG.setFont(largeFont);
                textG.setColor(textColor);

                String[] lines = BitmapFont.wrapText("欢迎光临五金回收店。\n\n在这里可以把从废品收集站成功合成的物品换取金钱及购买日用品。", 140);
                // Lines are spaced by the glyph height. With a height of 12, line i is drawn at y
                // 4 + 12i, so the third line lands at y 28.
                for (int i = 0; i < lines.length; i++) {
                    BitmapFont.drawString(textG, lines[i], 2,
                            4 + i * BitmapFont.getGlyphHeight(), Graphics.TOP | Graphics.LEFT);
                }
                dialog.addImageSprite(textImg, 160, 130, 0, 37, 35, false);
                // The money line shows screen.score as it is at build time; buying and selling
                // update it afterwards.
                dialog.addTextField("金钱:$" + screen.score, 105, 25, 210, 198);

                // Step 1 waits for code 16, which moves to step 2, the main menu.
                step++;
                return;
            case 1:
                return;
            // Step 2 is the shop's main menu and the point every sub-flow returns to. It rebuilds
            // the panel without the welcome text, so each return shows the current score.
            case 2:
                // 隐藏帮助框
                screen.helpVisible = false;
                helpBox.setVisibleAndInteractive(false, false);
                // 背景面板
                if (dialog != null) {
                    dialog.dispose();
                    dialog = null;
                }
                dialog = new TextPanel(graphics, screenWidth, screenHeight);
                dialog.setState(true, true);
                dialog.setBackground("/mp/06.png");
                dialog.addTextField("金钱:$" + screen.score, 105, 25, 210, 198);
                // 定价文字标签精灵
                // Sprite 0 becomes an invisible 1x1 placeholder, so later setSpriteVisible(0, …)
                // calls toggle it instead of the welcome text.
                dialog.addImageSprite(ImageUtils.createBlankImage(1, 1), 1, 1, 0, 0, 199, false);
                dialog.setSpriteVisible(0, false);
                // 创建主菜单（买/卖）
                if (itemMenu != null) {
                    itemMenu.dispose();
                    itemMenu = null;
                }

                // The main menu replaces whatever list was there before (the goods or sell list)
                // and sits at (34,22) like every shop list.
                itemMenu = new PopupMenu(graphics, 167, 195, 30, false);
                itemMenu.setPosition(34, 22);
                itemMenu.setVisibleAndInteractive(true, true);

                String[] choices = {"购买物品", "卖出物品", "离开"};
                int[] choiceOrder = {0, 1, 2};
                int[] choiceIcons = {-1, -1, -1};
                itemMenu.setMenu("/mp/i.png", 25, choiceIcons);
                // Choice index 0 buys, 1 sells and 2 leaves; step 4 reads the choice through
                // getSelectedIndex after code 16 at step 3.
                itemMenu.setFirstOptions(choices, choiceOrder, 26, 100);

                step++;
                return;
            case 3:
                return;
            case 4:
                // 显示帮助框
                screen.helpVisible = true;
                // helpVisible is set before branching, so code 18 can back out of the goods list
                // (step 6) or the sell list (step 21) to step 2. The leave path clears it again.
                if (itemMenu.getSelectedIndex() == 0) {
                    step = 5;
                    return;
                }
                if (itemMenu.getSelectedIndex() == 1) {
                    step = 20;
                    return;
                }

                screen.helpVisible = false;
                step = 99;
                return;
            case 5:
                // 显示定价信息
                dialog.setSpriteVisible(0, true);

                // 创建商店物品菜单
                if (itemMenu != null) {
                    itemMenu.dispose();
                    itemMenu = null;
                }

                itemMenu = new PopupMenu(graphics, 167, 195, 25, false);
                itemMenu.setPosition(34, 22);
                itemMenu.setVisibleAndInteractive(true, true);

                // indexes, priceLabels and prices follow the order of screen.goodsNames. The
                // selected menu index is used directly to index prices and recipeFlags, so all of
                // them must keep the same length and order.
                itemMenu.setMenu("/it/i.png", 25, screen.goodsIcons);
                // The price labels are drawn as a second column of text only; the amount actually
                // charged comes from prices at step 10.
                itemMenu.setFirstOptions(screen.goodsNames, indexes, 30, 100);
                itemMenu.setSecondOptions(priceLabels, indexes, 105, 50);
                step++;
                return;
            case 6:
                return;
            case 7:
                // 弹出购买确认框
                screen.helpVisible = false;
                // While the footer asks for confirmation the goods list stops taking keys; footer
                // title frame 3 is used here and frame 0 when selling.
                dialog.setSpriteVisible(0, false);
                itemMenu.setInteractive(false);

                footer.setTitle(SharedImages.confirmTitles, 70, 17, 3);
                footer.setBorderColor(1);
                footer.setVisible(true);
                footer.setInteractive(true);

                step++;
                return;
            case 8:
                return;
            case 9:
                // 判断确认结果
                if (footer.getSelectedIndex() == 0) {
                    step++;
                } else {
                    itemMenu.setInteractive(true);
                    dialog.setSpriteVisible(0, true);
                    step = 6;

                    screen.helpVisible = true;
                }

                // The footer is switched off on both paths, so it never stays active over the
                // list.
                footer.setState(false, false);
                return;
            case 10:
                // 购买物品
                if (prices[itemMenu.getSelectedIndex()] > screen.score) {
                    helpBox.setText("\u6ca1\u6709\u8db3\u591f\u91d1\u94b1\uff01");
                }
                else {
                    helpBox.setText("成功购买物品！");
                    // 扣除金钱
                    screen.recipeFlags[itemMenu.getSelectedIndex()]++;
                    // Score drops after the count rises and before the money line and the two
                    // saves, so section 5 and entry 3 store the new values.
                    screen.score -= prices[itemMenu.getSelectedIndex()];
                    dialog.setText("金钱:$" + screen.score, 0);
                    screen.saveSection(5);
                    // 保存记录
                    screen.saveEntry(3, itemMenu.getSelectedIndex());
                }

                // The help box shows either outcome. Code 16 at step 11 moves to step 12, which
                // hides it and returns to the main menu.
                helpBox.setVisibleAndInteractive(true, true);
                screen.helpVisible = false;
                step++;
                return;
            case 11:
                return;
            case 12:
                helpBox.setVisibleAndInteractive(false, false);
                step = 2;
                return;
                // 卖出
            case 20:
                // Sell list: a first pass counts items with a positive count, so the three
                // parallel arrays get the exact size; a second pass fills them in id order.
                screen.helpVisible = true;
                selectedCount = 0;
                for (int i = 0; i < screen.optionStates.length; i++) {
                    if (screen.optionStates[i] > 0) {
                        selectedCount++;
                    }
                }

                // With nothing to sell, the message is shown and step is set to 1. The next code
                // 16 then lands on step 2 and rebuilds the main menu.
                if (selectedCount == 0) {
                    screen.helpVisible = false;
                    helpBox.setText("没有可卖出物品！");
                    helpBox.setVisibleAndInteractive(true, true);
                    step = 1;
                    return;
                }

                // 创建已合成物品列表
                if (itemMenu != null) {
                    itemMenu.dispose();
                    itemMenu = null;
                }

                itemMenu = new PopupMenu(graphics, 167, 195, 35, false);
                itemMenu.setPosition(34, 22);
                itemMenu.setVisibleAndInteractive(true, true);

                selectedNames = null;
                selectedNames = new String[selectedCount];
                selectedOrder = null;
                selectedOrder = new int[selectedCount];
                selectedIds = null;
                selectedIds = new int[selectedCount];

                selectedCount = 0;
                for (int i = 0; i < screen.optionStates.length; i++) {
                    if (screen.optionStates[i] > 0) {
                        // selectedIds keeps each row's real item id and also serves as the icon
                        // list for /it/n.png. Example: counts positive only at ids 1 and 3 give
                        // rows [1, 3].
                        selectedNames[selectedCount] = itemNames[i];
                        selectedIds[selectedCount] = i;
                        selectedOrder[selectedCount] = selectedCount;
                        selectedCount++;
                    }
                }

                itemMenu.setMenu("/it/n.png", 35, selectedIds);
                itemMenu.setFirstOptions(selectedNames, selectedOrder, 35, 100);
                // Sprite 0 is the invisible placeholder from step 2, so showing it here changes
                // nothing on screen.
                dialog.setSpriteVisible(0, true);

                step++;
                return;
            case 21:
                return;
            case 22:
                // 弹出卖出确认框
                screen.helpVisible = false;
                dialog.setSpriteVisible(0, false);
                itemMenu.setInteractive(false);

                // The sell confirmation uses footer title frame 0 and the same footer reading as
                // buying; step 24 decides.
                footer.setTitle(SharedImages.confirmTitles, 70, 17, 0);
                footer.setBorderColor(1);
                footer.setVisible(true);
                footer.setInteractive(true);

                step++;
                return;
            case 23:
                return;
            case 24:
                // 判断确认结果
                if (footer.getSelectedIndex() == 0) {
                    step++;
                } else {
                    itemMenu.setInteractive(true);
                    dialog.setSpriteVisible(0, true);
                    step = 21;

                    screen.helpVisible = true;
                }

                footer.setState(false, false);
                return;
            case 25:
                // 卖出物品
                int value = itemPrices[selectedIds[itemMenu.getSelectedIndex()]] * screen.optionStates[selectedIds[itemMenu.getSelectedIndex()]];
                screen.score += value;

                screen.optionStates[selectedIds[itemMenu.getSelectedIndex()]] = 0;
                // Entry 2 stores the item's new zero count and section 5 the score; the money line
                // and message then show the new totals.
                screen.saveEntry(2, selectedIds[itemMenu.getSelectedIndex()]);
                screen.saveSection(5);
                dialog.setText("金钱:$" + screen.score, 0);
                helpBox.setText("成功卖出物品！得到" + value + "元！");

                screen.helpVisible = false;
                helpBox.setVisibleAndInteractive(true, true);

                step++;
                return;
            case 26:
                return;
            case 27:
                helpBox.setVisibleAndInteractive(false, false);
                // After the sale message, code 16 at step 26 leads here, back to the main menu,
                // which rebuilds the list without the sold item.
                step = 2;
                return;
            case 99:
                // 退出商店
                screen.helpVisible = false;

                // Leaving drops the sell arrays and hides and frees the shop panel before control
                // goes back to the map.
                selectedIds = null;
                selectedNames = null;
                selectedOrder = null;
                helpBox.setVisibleAndInteractive(false, false);
                itemMenu.setVisibleAndInteractive(false, false);
                dialog.setState(false, false);

                if (dialog != null) {
                    dialog.dispose();
                    dialog = null;
                }
                // 返回场景列表
                if (sceneLayer != null) {
                    // The map comes back the same way as from the hunt: shown again at step 4 if
                    // present, otherwise rebuilt from step 1.
                    sceneLayer.setVisible(true, true);
                    state = 10;
                    step = 4;
                    return;
                }
                state = 10;
                step = 1;
                break;
        }
    }

    /** 处理寻宝场景 */
    private void runTreasureHunt() {
        // Flow: step 0 shows the rules and 101 waits while they are paged; 102 shows the cursor
        // and 1 waits; 2 to 5 run the claw down and back up; 6 rolls a find; 7 and 8 report it; 9
        // and 10 list held treasures; 11 and 12 offer search, combine or leave; 13 to 18 pick two
        // treasures and confirm; 19 combines; 20 and 21 lead to 99, which leaves.
        switch (step) {
            case 0:
                // 规则说明面板
                if (dialog != null) {
                    dialog.dispose();
                    dialog = null;
                }
                dialog = new TextPanel(graphics, screenWidth, screenHeight);
                dialog.setState(true, true);
                // 背景图片
                Image bgImg = ImageUtils.createBlankImage(320, 240);
                Graphics bgG = bgImg.getGraphics();
                bgG.drawImage(ImageLoader.loadImage("/mp/007.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
                bgG.drawImage(ImageLoader.loadImage("/mp/07.png"), 166, 27, Graphics.TOP | Graphics.LEFT);
                bgG.setColor(0);
                bgG.fillRoundRect(2, 4, 170, 232, 4, 4);
                bgG.setColor(255, 255, 255);
                bgG.fillRoundRect(4, 6, 166, 228, 4, 4);

                dialog.setBackgroundImage(bgImg);

                // Both rule pages go side by side into one 280 by 210 image, wrapped at 130
                // pixels, the first at x 2 and the second at x 142. The bar at x 135 is filled in
                // its upper half and the one at x 275 in its lower half, one beside each page.
                Image rulesImg = ImageUtils.createBlankImage(280, 210);
                Graphics rulesG = rulesImg.getGraphics();
                rulesG.setColor(textColor);
                rulesG.setFont(smallFont);
                // 游戏规则
                rulesG.drawRect(135, 10, 4, 190);
                rulesG.fillRect(135, 10, 4, 95);
                rulesG.drawRect(275, 10, 4, 190);
                rulesG.fillRect(275, 105, 4, 95);

                StringBuffer sb = new StringBuffer();
                sb.append("于垃圾堆中寻宝，如果把两种宝物成功合成，七仔便可以到五金回收店换取金钱及购买玩具、食物及日用品等。\n"
                        + "玩法：从垃圾堆中选择寻宝位置玩家可不断寻宝并累\n"
                        + "玩家可不断寻宝并累积至最多30件宝物，才进行对象合成。进行对象合成，需要选择两件宝物并成功合成才可到五");
                String[] firstPage = BitmapFont.wrapText(sb.toString(), 130);
                for (int i = 0; i < firstPage.length; i++) {
                    BitmapFont.drawString(rulesG, firstPage[i], 2, 4 + i * (BitmapFont.getGlyphHeight() + 1), Graphics.TOP | Graphics.LEFT);
                }

                sb = new StringBuffer();
                sb.append("金回收店换取金钱及购买日用品。合成物品以2件宝物为单位，宝物并不能选择同类对象。\n");
                sb.append("注意：\n");
                sb.append("－有些物品不能合成\n");
                sb.append("－玩家要猜物品组合\n");
                sb.append("控制：\n");
                sb.append("按选择键启动机器\n");
                sb.append("上：向上方移动\n");
                sb.append("左：向左方移动\n");
                sb.append("右：向右方移动\n");
                String[] secondPage = BitmapFont.wrapText(sb.toString(), 130);
                for (int i = 0; i < secondPage.length; i++) {
                    BitmapFont.drawString(rulesG, secondPage[i], 142, 4 + i * (BitmapFont.getGlyphHeight() + 1), Graphics.TOP | Graphics.LEFT);
                }
                // The frame index is rulesPage, which codes 14/15 keep within 0–1 at step 101.
                dialog.addImageSprite(rulesImg, 140, 210, rulesPage, 22, 16, false);
                // Step 101 is a wait: code 16 moves to 102 to start searching, while codes 14 and
                // 15 change rulesPage.
                step = 101;
                break;
            case 1:
                return;
            case 2:
                // Step 2 is reached by code 16 at step 1, with slotOrTreasure holding the chosen
                // slot from 0 to 8.
                showCursor = false;
                // 动画精灵
                if (animSprite != null) {
                    animSprite.dispose();
                    animSprite = null;
                }

                animSprite = new MovingSprite(graphics, "/mp/c.png", 198, 240);
                // The sprite starts 240 pixels above the screen. Its x comes from column and row:
                // slot 4 (column 1, row 1) gives 100 − 30 + 20 = 90, and slot 8 gives 200 − 30 +
                // 40 = 210.
                animSprite.setPosition(slotOrTreasure % 3 * 100 - 30 + slotOrTreasure / 3 * 20, -240);
                animSprite.setVisible(true);
                // 寻宝动画时间
                switch (slotOrTreasure) {
                    case 0:
                        animTimer = 16;
                        break;
                    case 1:
                        animTimer = 16;
                        break;
                    case 2:
                        animTimer = 16;
                        break;
                    case 3:
                        animTimer = 18;
                        break;
                    case 4:
                        animTimer = 18;
                        break;
                    case 5:
                        animTimer = 18;
                        break;
                    case 6:
                        animTimer = 19;
                        break;
                    case 7:
                        animTimer = 19;
                        break;
                    case 8:
                        animTimer = 19;
                        break;
                }
                // 播放动画
                animSprite.setSpeed(0, 10000);
                animSprite.setMoving(true);
                step++;
                return;
            case 3:
                // Because of the pre-decrement, a timer of 16 stops the sprite on the sixteenth
                // frame spent at step 3.
                if (--animTimer == 0) {
                    animSprite.setSpeed(0, 0);
                    step++;
                    return;
                }

                return;
            case 4:
                // After reset the sprite rises at speed −15000 for 13 frames, counted down at step
                // 5.
                animSprite.reset();
                animTimer = 13;
                animSprite.setSpeed(0, -15000);
                step++;
                return;
            case 5:
                if (--animTimer == 0) {
                    step++;
                    return;
                }
                return;
            case 6:
                if (animSprite != null) {
                    animSprite.dispose();
                    animSprite = null;
                }

                // 统计已持有的宝物数量
                selectedCount = 0;
                // A treasure counts as held when its optionValues entry is 1; the count decides
                // among the three cases below.
                for (int i = 0; i < screen.optionValues.length; i++) {
                    if (screen.optionValues[i] == 1) {
                        selectedCount++;
                    }
                }
                // 宝物已全部持有
                if (screen.optionValues.length == selectedCount) {
                    // From here slotOrTreasure holds a treasure id, with -1 meaning nothing found.
                    // The slot the player picked affects only the animation, never what is found.
                    slotOrTreasure = -1;
                    step++;
                    return;
                }

                // 尚无宝物时必定寻到一件
                if (selectedCount == 0) {
                    // The first search always finds something. Indices are drawn until an unheld
                    // one comes up, which must happen because the all-held case returned above.
                    // nextInt % length lies between −(length − 1) and length − 1, and the sign is
                    // then flipped to non-negative.
                    do {
                        slotOrTreasure = random.nextInt() % screen.optionValues.length;
                        slotOrTreasure *= slotOrTreasure < 0 ? -1 : 1;
                    }
                    while (screen.optionValues[slotOrTreasure] == 1);

                    // The find is marked held and saved with entry 1 at once, before the message
                    // appears at step 7.
                    screen.optionValues[slotOrTreasure] = 1;
                    screen.saveEntry(1, slotOrTreasure);

                    step++;
                    return;
                }

                // A roll from 0 to 99 decides: 0 to 29 finds nothing, 30 to 99 picks a random
                // unheld treasure. A roll of 45, for example, finds one.
                slotOrTreasure = random.nextInt() % 100;
                slotOrTreasure *= slotOrTreasure < 0 ? -1 : 1;

                // 30% 概率寻不到宝物
                if (slotOrTreasure < 30) {
                    slotOrTreasure = -1;
                } else {
                    do {
                        slotOrTreasure = random.nextInt() % screen.optionValues.length;
                        slotOrTreasure *= slotOrTreasure < 0 ? -1 : 1;
                    }
                    while (screen.optionValues[slotOrTreasure] == 1);

                    screen.optionValues[slotOrTreasure] = 1;
                    screen.saveEntry(1, slotOrTreasure);
                }
                step++;
                return;
            case 7:
                if (slotOrTreasure == -1) {
                    helpBox.setText("寻不到宝物！");
                }
                else {
                    // Here slotOrTreasure is a treasure id, so it indexes treasureNames directly;
                    // 7, for example, reports 字典.
                    helpBox.setText("寻到" + treasureNames[slotOrTreasure] + "！");
                }
                helpBox.setVisibleAndInteractive(true, true);
                // Step 8 waits with the message up until code 16 moves to step 9.
                step++;
                return;
            case 8:
                return;
            case 9:
                // 隐藏帮助框
                helpBox.setVisibleAndInteractive(false, false);
                // 确定合成物品列表
                selectedCount = 0;
                for (int i = 0; i < screen.optionValues.length; i++) {
                    if (screen.optionValues[i] == 1) {
                        selectedCount++;
                    }
                }
                selectedNames = null;
                selectedNames = new String[selectedCount];
                selectedOrder = null;
                selectedOrder = new int[selectedCount];
                selectedIds = null;
                selectedIds = new int[selectedCount];
                // 创建宝物列表（新寻到的宝物排在最前）
                if (slotOrTreasure == -1) {
                    selectedCount = 0;
                    for (int i = 0; i < screen.optionValues.length; i++) {
                        if (screen.optionValues[i] == 1 && i != slotOrTreasure) {
                            selectedNames[selectedCount] = treasureNames[i];
                            selectedIds[selectedCount] = i;
                            selectedOrder[selectedCount] = selectedCount;
                            selectedCount++;
                        }
                    }
                }
                else {
                    selectedNames[0] = treasureNames[slotOrTreasure];
                    selectedIds[0] = slotOrTreasure;
                    selectedOrder[0] = 0;
                    selectedCount = 1;

                    for (int i = 0; i < screen.optionValues.length; i++) {
                        if (screen.optionValues[i] == 1 && i != slotOrTreasure) {
                            selectedNames[selectedCount] = treasureNames[i];
                            selectedIds[selectedCount] = i;
                            selectedOrder[selectedCount] = selectedCount;
                            selectedCount++;
                        }
                    }
                }
                // selectedCount now equals the number of held treasures. Step 11 and handleSceneKey
                // step 12 use it to decide whether combining is offered.
                selectedCount = selectedIds.length;

                if (itemMenu != null) {
                    itemMenu.dispose();
                    itemMenu = null;
                }

                // The dialog from step 0 or 102 is kept; only its background changes, to the dump
                // picture with another image at (200,80).
                Image menuImg = ImageUtils.createBlankImage(320, 240);
                Graphics menuG = menuImg.getGraphics();
                menuG.drawImage(ImageLoader.loadImage("/mp/007.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
                menuG.drawImage(ImageLoader.loadImage("/mp/il.png"), 200, 80, Graphics.TOP | Graphics.LEFT);
                dialog.setBackgroundImage(menuImg);

                // 第一个宝物选择菜单
                itemMenu = new PopupMenu(graphics, 160, 190, 35);
                itemMenu.setPosition(22, 25);
                itemMenu.setVisible(true);
                itemMenu.setInteractive(true);
                itemMenu.setTitle(pieceImage, 87, 17, 0);
                itemMenu.setMenu("/it/o.png", 35, selectedIds);
                itemMenu.setFirstOptions(selectedNames, selectedOrder, 36, 100);

                step++;
                return;
            case 10:
                return;
            case 11:
                // Reached after code 16 at step 10 with a first-list row chosen, or through the
                // code-18 back-out from steps 13 to 17. The first list stops taking keys while
                // this menu is shown.
                itemMenu.setInteractive(false);
                // 创建二级菜单（再找/合成/离开）
                if (secondMenu != null) {
                    secondMenu.dispose();
                    secondMenu = null;
                }

                secondMenu = new PopupMenu(graphics, 120, 80, 20);
                secondMenu.centerOn(screenWidth, screenHeight);
                secondMenu.setVisible(true);
                secondMenu.setInteractive(true);

                // With fewer than two treasures, combining is impossible: the menu has two entries
                // and index 1 means leave. With three entries, index 1 means combine. handleSceneKey
                // step 12 must follow the same layout.
                if (selectedCount < 2) {
                    String[] choices = {"再找物品", "离开"};
                    int[] choiceOrder = {0, 1};
                    int[] choiceIcons = {-1, -1};
                    secondMenu.setMenu("/mp/i.png", 25, choiceIcons);
                    secondMenu.setFirstOptions(choices, choiceOrder, 26, 100);
                }
                else {
                    String[] choices = {"再找物品", "合成物品", "离开"};
                    int[] choiceOrder = {0, 1, 2};
                    int[] choiceIcons = {-1, -1, -1};
                    secondMenu.setMenu("/mp/i.png", 25, choiceIcons);
                    secondMenu.setFirstOptions(choices, choiceOrder, 26, 100);
                }

                step++;
                return;
            case 12:
                // 隐藏帮助框
                screen.helpVisible = false;
                return;
            case 13:
                // Step 13 hides the choice menu and gives keys back to the first list for the
                // first pick; code 16 at step 14 confirms that row.
                secondMenu.setVisibleAndInteractive(false, false);
                itemMenu.setInteractive(true);
                step++;
                return;
            case 14:
                return;
            case 15:
                // The first list stops taking keys and a second copy of the list opens at (50,25)
                // for the second pick.
                itemMenu.setInteractive(false);
                // 创建第二个宝物选择菜单
                if (secondMenu != null) {
                    secondMenu.dispose();
                    secondMenu = null;
                }

                secondMenu = new PopupMenu(graphics, 160, 190, 35);
                secondMenu.setPosition(50, 25);
                secondMenu.setVisible(true);
                secondMenu.setInteractive(true);

                // The first pick's icon id is raised by 30 so the second list can draw it as
                // taken. While raised, the entry is not a treasure index. It must be lowered again
                // before any lookup, which step 19, the step-18 cancel and the code-18 back-out in
                // handleSceneKey all do.
                selectedIds[itemMenu.getSelectedIndex()] += 30; // 偏移图标编号以标记第一件已选宝物
                // Title frame 1 sets the second list apart from the first, which uses frame 0.
                secondMenu.setTitle(pieceImage, 87, 17, 1);
                secondMenu.setMenu("/it/o.png", 35, selectedIds);
                secondMenu.setFirstOptions(selectedNames, selectedOrder, 36, 100);

                step++;
                return;
            case 16:
                return;
            case 17:
                // The second list stops taking keys and footer title frame 1 asks for
                // confirmation. Code 16 at step 18 reads the answer: index 0 goes to step 19, any
                // other clears the mark and returns to step 13.
                secondMenu.setInteractive(false);
                // 弹出合成确认框
                footer.setTitle(SharedImages.confirmTitles, 70, 17, 1);
                footer.setBorderColor(1);
                footer.setVisible(true);
                footer.setInteractive(true);

                step++;
                return;
            case 18:
                return;
            case 19:
                selectedIds[itemMenu.getSelectedIndex()] -= 30; // clears the taken mark
                // 合成
                combineResult = -1; // 默认失败

                // Each recipe row lists the smaller id first, so the lower pick is matched against
                // column A; the last matching row wins. Example: picking 12 then 0 takes the else
                // branch, matches row (0, 12, 1) and gives 1, 扳手碟子. Pairs missing from the table
                // leave −1.
                if (selectedIds[itemMenu.getSelectedIndex()] < selectedIds[secondMenu.getSelectedIndex()]) {
                    for (int i = 0; i < combineRecipes.length; i = i + 3) {
                        if (selectedIds[itemMenu.getSelectedIndex()] == combineRecipes[i] && selectedIds[secondMenu.getSelectedIndex()] == combineRecipes[i + 1]) {
                            combineResult = combineRecipes[i + 2];
                        }
                    }
                }
                else {
                    for (int i = 0; i < combineRecipes.length; i = i + 3) {
                        if (selectedIds[secondMenu.getSelectedIndex()] == combineRecipes[i] && selectedIds[itemMenu.getSelectedIndex()] == combineRecipes[i + 1]) {
                            combineResult = combineRecipes[i + 2];
                        }
                    }
                }

                // Both treasures are used up whether or not the combine succeeds, and each change
                // is saved with entry 1.
                screen.optionValues[selectedIds[itemMenu.getSelectedIndex()]] = 0;
                screen.optionValues[selectedIds[secondMenu.getSelectedIndex()]] = 0;
                screen.saveEntry(1, selectedIds[itemMenu.getSelectedIndex()]);
                screen.saveEntry(1, selectedIds[secondMenu.getSelectedIndex()]);

                if (combineResult != -1) { // 合成成功
                    // Success adds one to the item's count in optionStates, which the shop's sell
                    // list reads, and saves it with entry 2.
                    screen.optionStates[combineResult]++;
                    screen.saveEntry(2, combineResult);

                    // 根据结果创建图片精灵
                    Image spriteImg = Image.createImage(137, 106);
                    Graphics g = spriteImg.getGraphics();

                    String[] itemNames = new String[] {"扳手牙刷", "扳手碟子", "两头扫把",
                            "毛毛球", "古怪花瓶", "发光车轮", "发光眼镜", "电筒", "电须刨",
                            "手机圆珠笔", "菜刀手机", "乒乓球入门", "历史书",
                            "圣诞糖果", "电脑游戏", "流行杂志", "塑料花",
                            "七彩枕头", "涂改液", "水晶球拍", "量杯",
                            "平底锅", "碟型球拍", "溜冰鞋", "锅铲钟",
                            "果汁味领带", "果汁糖", "万花筒", "化妆盒", "毽子"};

                    g.setColor(0);
                    g.fillRect(0, 0, 137, 106);
                    g.setColor(255, 255, 255);
                    g.fillRect(3, 3, 131, 100);
                    g.setFont(largeFont);
                    g.setColor(textColor);
                    BitmapFont.drawString(g, "合成物品为", (137 - BitmapFont.measureWidth("合成物品为")) / 2, 10, Graphics.TOP | Graphics.LEFT);
                    // The icon sheet holds 5 icons of 35 pixels per row; moving it under a 35 by
                    // 35 clip at (47,30) shows a single icon. Example: result 7 is column 2, row
                    // 1, so the sheet is drawn at (−23, −5).
                    g.setClip(47, 30, 35, 35);
                    g.drawImage(ImageLoader.loadImage("/it/n.png"),
                            47 - (combineResult % 5) * 35, 30 - (combineResult / 5) * 35, Graphics.TOP | Graphics.LEFT);
                    // The clip is widened again so the name below the icon is not cut off.
                    g.setClip(0, 0, spriteImg.getWidth(), spriteImg.getHeight());
                    // The caption comes from the local copy of the item names, indexed by the same
                    // result id as the icon.
                    BitmapFont.drawString(g, itemNames[combineResult], 13, 71, Graphics.TOP | Graphics.LEFT);
                    if (resultSprite != null) {
                        resultSprite.dispose();
                        resultSprite = null;
                    }
                    resultSprite = new Sprite2(graphics, spriteImg);
                    resultSprite.centerOn(screenWidth, screenHeight);
                    resultSprite.setVisible(true);
                }
                else {
                    // 不成功
                    helpBox.setText("合成失败！");
                    helpBox.setVisibleAndInteractive(true, true);
                }

                // Both lists are hidden but not freed. Code 16 at step 20 moves to 21, which sends
                // the hunt to step 99.
                itemMenu.setVisible(false);
                itemMenu.setInteractive(false);
                secondMenu.setVisible(false);
                secondMenu.setInteractive(false);
                step++;
                return;
            case 20:
                return;
            case 21:
                // 退出场景
                step = 99;
                return;
            case 99:
                // 退出场景
                screen.helpVisible = false;
                // Leaving drops the list arrays and frees the result card, second menu, animation
                // and panel before the map is shown again the same way as from the shop.
                selectedIds = null;
                selectedNames = null;
                selectedOrder = null;
                helpBox.setVisibleAndInteractive(false, false);
                itemMenu.setVisibleAndInteractive(false, false);

                if (resultSprite != null) {
                    resultSprite.dispose();
                    resultSprite = null;
                }
                if (secondMenu != null) {
                    secondMenu.dispose();
                    secondMenu = null;
                }
                if (animSprite != null) {
                    animSprite.dispose();
                    animSprite = null;
                }

                // The panel is switched off before it is disposed, just as in the shop's exit
                // step.
                dialog.setState(false, false);
                if (dialog != null) {
                    dialog.dispose();
                    dialog = null;
                }

                // 返回场景列表
                if (sceneLayer != null) {
                    sceneLayer.setVisible(true, true);
                    state = 10;
                    step = 4;
                    return;
                }
                state = 10;
                step = 1;
                break;
            case 101:
                return;
                // 寻宝，选择格子
            case 102:
                // Reached from the rules (step 101) or from search again at step 12. The cursor
                // restarts at slot 0, and both menus are only hidden, because steps 9 and 15
                // replace them later.
                slotOrTreasure = 0;
                // 隐藏菜单
                if (itemMenu != null) {
                    itemMenu.setVisibleAndInteractive(false, false);
                }
                if (secondMenu != null) {
                    secondMenu.setVisibleAndInteractive(false, false);
                }
                // 背景
                if (dialog != null) {
                    dialog.dispose();
                    dialog = null;
                }
                // A new panel with the dump backdrop replaces the rules or list screen as the
                // surface under the cursor.
                dialog = new TextPanel(graphics, screenWidth, screenHeight);
                dialog.setState(true, true);
                dialog.setBackground("/mp/007.png");

                showCursor = true;
                // Step 1 then waits: codes 13 and 12 move the cursor, and code 16 starts the
                // animation at step 2.
                step = 1;
                return;
        }
    }

    /** 初始化地图与场景列表 */
    private void loadMap() {
        // Each step does one part of the load per frame. Step 4 is the idle state and is left only
        // when exitRequested sends the load back to step 0.
        switch (step) {
            // 重新进入室外地图
            case 0:
                // On re-entry the existing map stays on screen but its second flag is off while
                // the arrival message shows.
                if (sceneLayer != null) {
                    sceneLayer.setVisible(true, false);
                }

                // While acceptsKeys is false, handleKey and handleRelease ignore keys; step 3 turns it back
                // on.
                acceptsKeys = false;
                exitRequested = false;
                // 隐藏信息框
                infoBox.setEnabled(false);
                resetState();

                // State 10 has no code-16 handling in handleSceneKey, so steps 1 to 3 follow on
                // the next frames without any key; the message is hidden at step 3.
                helpBox.setText("到达室外了！");
                helpBox.setVisibleAndInteractive(true, true);
                step++;
                return;
            case 1:
                if (sceneLayer == null) {
                    // The layer is created only when missing, so it survives returns from the shop
                    // or hunt but is built again after a mini-game released it.
                    sceneLayer = new ShopList(graphics, this, screenWidth, screenHeight);
                }

                // The table is split into rows at | and into columns at ~. The first row names the
                // columns, and the sceneId column supplies the ids 01 to 07 that handleEvent
                // routes.
                mapData = TextUtil.parseTable("|bgPath~sceneId~sceneName~scenePath~sceneFrame~sceneX~sceneY|mp.m0101~01~\ufffd\ufffd\ufffd\ufffd^\ufffd\ufffd\ufffd\ufffd~mp.i0101~0~746~341|mp.m0101~02~\ufffd\u01ee\ufffd~mp.i0101~1~87~854|mp.m0101~03~\ufffda~mp.i0101~4~353~504|mp.m0101~04~\ufffd\ufffd\ufffdf~mp.i0101~6~480~487|mp.m0101~05~\ufffd\ufffd\ufffdf~mp.i0101~3~340~145|mp.m0101~06~\ufffdu\ufffda~mp.i0101~5~653~108|mp.m0101~07~\ufffdo\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd~mp.i0101~2~837~625", "|", "~");
                sceneLayer.setItems(mapData);
                step++;
                return;
            case 2:
                // 背景图片
                mapImage = ImageLoader.loadImage("/mp/m0101.png");
                sceneLayer.drawBackground(mapImage);
                step++;
                return;
            case 3:
                // Keys are turned back on only after the places and visibility are set, so no key
                // reaches a half-built map.
                sceneLayer.showPlaces("/mp/i0101.png");
                sceneLayer.setVisible(true, true);
                helpBox.setVisibleAndInteractive(false, false);

                acceptsKeys = true;
                // 隐藏信息框
                infoBox.setEnabled(false);
                step++; // 准备完毕
                return;
            case 4:
                // A true exitRequested restarts the load at step 0, which clears it again.
                if (exitRequested) {
                    step = 0;
                }
                return;
        }
    }

    /** 暂停：记录暂停时刻并打开对话框 */
    public final void pause() {
        // 记录暂停时刻
        if (miniGame != null) {
            // The pause time is stored so resume can add the paused span back. The casts
            // assume game 3 (savedState) runs RhythmGame.
            miniGame.lastTick = System.currentTimeMillis();
            if (miniGame.screen != null && miniGame.savedState == 3 && ((RhythmGame) miniGame.screen).playing) {
                ((RhythmGame) miniGame.screen).pauseMusic();
            }
        }

        // The pause dialog opens whether or not a mini-game is running.
        screen.openDialog(2);
    }

    /** 恢复后把暂停时长补到小游戏的计时上 */
    public final void resume() {
        // Adds now minus lastTick to the maze deadline (game 2) and to pausedTotal, so a pause
        // does not eat into limits. Example: a 4000 ms pause moves the deadline 4000 ms later.
        // RhythmGame's nextTime counts ticks, which stop while paused, so it needs nothing.
        if (miniGame != null) {
            if (miniGame.screen != null && miniGame.savedState == 3) {
                if (((RhythmGame) miniGame.screen).playing) {
                    ((RhythmGame) miniGame.screen).resumeMusic();
                }
            }
            if (miniGame.screen != null && miniGame.savedState == 2) {
                ((MazeScreen) miniGame.screen).deadline += System.currentTimeMillis() - miniGame.lastTick;
            }
            // pausedTotal grows by every pause regardless of game. Example: pauses of 4000 and
            // 2500 ms add 6500.
            miniGame.pausedTotal += System.currentTimeMillis() - miniGame.lastTick;
        }
    }

    /** 执行状态机 */
    private void runState() {
        // One case runs per frame. A state with no case here, such as 1006, does nothing until a
        // key changes it.
        switch (state) {
            // 室外地图
            case 10:
                loadMap();
                break;
            // 处理场景事件
            case 300:
                handleEvent(pendingEvent);
                break;
            // 小游戏逻辑
            case 1000:
                if (miniGame != null) {
                    // The game's update runs before its flags are read, so a quit or finish it
                    // sets now is handled on this same frame.
                    miniGame.update();
                }

                // 监测请求标记值
                if (GameConfig.quitRequested) {
                    // GameConfig.quitRequested is static. When it is set, the mini-game is
                    // deactivated while 1001 toggles the layout, then 1002 resumes it. Clearing
                    // the flag in 1001 makes it trigger once per request.
                    screen.showSprite = false;
                    // Drawing is paused before state 1001, so the layout switch happens while the
                    // mini-game is not painted.
                    miniGame.setDrawEnabled(false);
                    state = 1001;
                    break;
                }
                // 游戏结束
                if (miniGame.finished) {
                    // 记录数据
                    screen.levelStats[miniGame.savedState] = miniGame.stage;
                    // The stage reached is stored under savedState and saved with entry 0 before
                    // the game is released.
                    screen.saveEntry(0, miniGame.savedState);
                    // 释放小游戏
                    miniGame.release();
                    miniGame = null;
                    // 隐藏帮助框与消息面板
                    helpBox.setVisibleAndInteractive(false, false);
                    messagePanel.setVisibleAndInteractive(false, false);
                    // 四个小游戏全部达标时显示通关画面
                    if (screen.levelStats[0] >= 40 && screen.levelStats[1] >= 40 && screen.levelStats[2] >= 40 && screen.levelStats[3] >= 40) {
                        // The ending is shown only when all four stats reach 40; otherwise the
                        // scene returns to the map.
                        state = 1005;
                        break;
                    }
                    // 返回室外地图
                    if (sceneLayer != null) {
                        sceneLayer.setVisible(true, true);
                        state = 10;
                        step = 4;
                        break;
                    }
                    // After a mini-game sceneLayer is always null, because it was released when
                    // state 1000 began, so this path runs and loadMap step 1 rebuilds it.
                    state = 10;
                    step = 1;
                }
                break;
            case 1001:
                // The layout switch happens once per request, because the flag is cleared on the
                // same frame.
                screen.toggleLayout();
                GameConfig.quitRequested = false;
                state++;
                break;
            case 1002:
                // The sprite and drawing are turned back on, and the game continues at state 1000
                // on the next frame.
                screen.showSprite = true;
                miniGame.setDrawEnabled(true);
                state = 1000;
                break;
                // 显示通关画面
            case 1005:
                if (messagePanel != null) {
                    // The old panel is replaced by a full-screen one to hold the ending picture.
                    messagePanel.dispose();
                    messagePanel = null;
                    messagePanel = new MessagePanel(graphics, screenWidth, screenHeight);
                }
                // The ending image draws the map and an overlay into one 320 by 240 image, both at
                // (0,0).
                Image endImg = ImageUtils.createBlankImage(320, 240);
                Graphics endG = endImg.getGraphics();
                endG.drawImage(ImageLoader.loadImage("/mp/m0101.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
                endG.drawImage(ImageLoader.loadImage("/mp/endGame.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
                messagePanel.setImage(endImg);
                // The panel is shown but not interactive; code 16 in state 1006 ends it.
                messagePanel.setVisibleAndInteractive(true, false);
                // This moves to 1006, which runState has no case for. The scene waits there until
                // code 16 in handleSceneKey moves it to 1007.
                state++;
                break;
            case 1007:
                // 隐藏通关画面
                messagePanel.setVisibleAndInteractive(false, false);
                // 返回室外地图
                if (sceneLayer != null) {
                    sceneLayer.setVisible(true, true);
                    state = 10;
                    step = 4;
                    break;
                }
                state = 10;
                step = 1;
                break;
            case 2000:
                // 执行寻宝过程
                runTreasureHunt();
                break;
            case 3000:
                // 执行商店过程
                runShopMenu();
                break;
        }

        // 进入小游戏时释放场景资源
        if (state == 1000) {
            // 宝物合成图片
            if (resultSprite != null) {
                // This cleanup runs on every frame of state 1000, including the one on which
                // handleEvent entered it. After the first pass every reference is null, so nothing
                // more is freed.
                resultSprite.dispose();
                resultSprite = null;
            }
            // 二级菜单
            if (secondMenu != null) {
                secondMenu.dispose();
                secondMenu = null;
            }
            // 寻宝动画精灵
            if (animSprite != null) {
                animSprite.dispose();
                animSprite = null;
            }
            // 文本面板
            if (dialog != null) {
                dialog.dispose();
                dialog = null;
            }
            if (sceneLayer != null) {
                // Releasing sceneLayer here is what sends the later return through loadMap step 1.
                sceneLayer.release();
                sceneLayer = null;
            }
        }
    }

    /** 按键按下后的场景逻辑 */
    private void handleSceneKey(int key) {
        // While a mini-game runs, every key goes to it and none of the scene handling below runs.
        if (state == 1000) {
            if (miniGame != null) {
                miniGame.keyPressed(key);
            }
            return;
        }

        // Code 16 advances the waiting steps; in state 1006 it moves to 1007, which hides the
        // ending screen.
        if (key == 16) {
            switch (state) {
                case 0:
                    break;
                case 10:
                    break;
                case 300:
                    switch (step) {
                        case 1:
                            step++;
                            return;
                    }
                    return;
                case -666:
                    switch (step) {
                        case 1:
                            step++;
                            return;
                    }
                    break;
                case 1006:
                    state++;
                    break;
                case 2000:
                    switch (step) {
                        // These waits all advance to the next step: 1 starts the claw, 8 opens the
                        // list, 10 opens the choice menu, 14 the second list, 20 leaves and 101
                        // leaves the rules.
                        case 1:
                        case 8:
                        case 10:
                        case 14:
                        case 20:
                        case 101:
                            step++;
                            return;
                        case 12:
                            // Search again clears helpVisible, and going to the first pick sets it
                            // so that code 18 can back out of steps 13 to 17.
                            if (selectedCount < 2) {
                                if (secondMenu.getSelectedIndex() == 0) {
                                    step = 102;
                                    screen.helpVisible = false;
                                } else {
                                    step = 99;
                                }
                            } else {
                                if (secondMenu.getSelectedIndex() == 0) {
                                    step = 102;
                                    screen.helpVisible = false;
                                }
                                else if (secondMenu.getSelectedIndex() == 1) {
                                    step = 13;
                                    screen.helpVisible = true;
                                }
                                else {
                                    step = 99;
                                }
                            }
                            return;
                        case 16:
                            // 不能选择同一件宝物
                            if (secondMenu.getSelectedIndex() != itemMenu.getSelectedIndex()) {
                                step++;
                            }
                            return;
                        case 18:
                            if (footer.getSelectedIndex() == 0) {
                                step++;
                                screen.helpVisible = false;
                            } else {
                                selectedIds[itemMenu.getSelectedIndex()] -= 30; // clears the taken mark
                                // Step 13 hides the confirmation's menu and reopens the first list
                                // for a new first pick.
                                step = 13;
                            }
                            footer.setState(false, false);
                            return;
                    }
                    return;
                // 商店部分逻辑
                case 3000:
                    switch (step) {
                        case 1:
                        case 3:
                        case 6:
                        case 8:
                        case 11:
                        case 21:
                        case 23:
                        case 26:
                            step++;
                            return;
                    }
                    return;
            }
            return;
        }

        if (key == 18) {
            // Code 18 acts only while helpVisible is true, so it does nothing outside the steps
            // that set it.
            if (screen.helpVisible) {
                switch (state) {
                    case 2000:
                        switch (step) {
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                // The mark exists only once step 15 has run, which moves straight
                                // on to 16. A key seen at step 15 arrives before that, when no
                                // mark exists, so only 16 and 17 undo it.
                                if (step >= 16) {
                                    selectedIds[itemMenu.getSelectedIndex()] -= 30; // clears the taken mark
                                }
                                step = 11;
                                return;
                        }
                        return;
                    case 3000:
                        switch (step) {
                            case 6:
                            case 21:
                                // Both the goods list (6) and the sell list (21) go back to the
                                // shop's main menu.
                                step = 2;
                                return;
                        }
                }
                return;
            }
            return;
        }

        if (key == 17) {
            return;
        }

        if (key == 13) {
            switch (state) {
                case 2000:
                    switch (step) {
                        case 1:
                            // 选择上一个格子
                            slotOrTreasure--;
                            if (slotOrTreasure < 0) {
                                slotOrTreasure = slotCount - 1;
                            }
                            return;
                    }
                    return;
            }
            return;
        }

        if (key == 12) {
            switch (state) {
                case 2000:
                    switch (step) {
                        case 1:
                            // 选择下一个格子
                            slotOrTreasure++;
                            if (slotOrTreasure > slotCount - 1) {
                                slotOrTreasure = 0;
                            }
                            return;
                    }
                    return;
            }
            return;
        }

        if (key == 14) {
            switch (state) {
                case 2000:
                    if (step == 101) {
                        // 向上翻页
                        rulesPage--;
                        if (rulesPage < 0) {
                            rulesPage = 0;
                        }
                        dialog.setSpriteFrame(0, rulesPage);
                    }
                    return;
            }
            return;
        }

        if (key == 15) {
            switch (state) {
                case 2000:
                    if (step == 101) {
                        // 向下翻页
                        rulesPage++;
                        if (rulesPage > 1) {
                            rulesPage = 1;
                        }

                        dialog.setSpriteFrame(0, rulesPage);
                    }
                    return;
            }
        }
    }

    /** 按键按下 */
    protected final void handleKey(int key) {
        // This runs before the acceptsKeys check, so code 19 opens the pause dialog even while keys
        // are otherwise blocked.
        if (key != 11 && key != 18 && key == 19) {
            pause();
        }

        // 场景不接受按键
        if (acceptsKeys == false) {
            return;
        }

        // In state 0 any key only sets step 4.
        if (state == 0) {
            step = 4;
            return;
        }
        else if (state == 10) {
            // On the map only sceneLayer sees keys, and handleSceneKey is skipped.
            if (sceneLayer != null) {
                // The place list handles keys itself on the map, while handleEvent runs once state
                // 300 is reached.
                sceneLayer.keyPressed(key);
            }
            return;
        }
        else if (state == 300) {
            // 不转发按键
        }
        else {
            // Menus and boxes take the key before handleSceneKey, so selections read there already
            // reflect this press.
            if (secondMenu != null) {
                // secondMenu is null until hunt step 11 creates it, so it gets keys only during
                // the hunt.
                secondMenu.handleKey(key);
            }

            itemMenu.handleKey(key);
            messagePanel.handleKey(key);
            footer.handleKeyPress(key);

            // The parent's key handling follows the scene's own menus and boxes.
            super.handleKey(key);
        }

        // In state 1000 the menus above still receive the key before handleSceneKey passes it on
        // to the mini-game.
        handleSceneKey(key);
    }

    /** 按键释放 */
    protected final void handleRelease(int key) {
        // 场景不接受按键
        if (acceptsKeys == false) {
            return;
        }

        // Releases of code 18 are dropped, and a release of code 19 also opens the pause dialog.
        if (key == 18) {
            return;
        }

        if (key == 19) {
            pause();
            return;
        }

        // During a mini-game, releases go only to the game and skip the scene's panels.
        if (state == 1000) {
            if (miniGame != null) {
                miniGame.keyReleased(key);
            }
            return;
        }

        if (state == 0) {
            return;
        }
        else {
            // The message panel, the parent and the map layer all receive releases outside state
            // 0.
            messagePanel.handleKeyRelease(key);
            super.handleRelease(key);

            if (sceneLayer != null) {
                sceneLayer.keyReleased(key);
            }
        }
    }

    /** 释放游戏资源 */
    public final void dispose() {
        // active and acceptsKeys are cleared first, so update skips scene drawing and keys are
        // ignored while the objects below are freed.
        active = false;
        acceptsKeys = false;
        super.dispose();

        // 弹出菜单
        if (itemMenu != null) {
            itemMenu.dispose();
            itemMenu = null;
        }
        // 消息面板
        if (messagePanel != null) {
            messagePanel.dispose();
            messagePanel = null;
        }

        // The lookup tables and list arrays are dropped along with the widgets.
        combineRecipes = null;
        itemNames = null;
        treasureNames = null;
        hotspotCoords = null;
        indexes = null;
        priceLabels = null;
        prices = null;
        mapData = null;
        itemPrices = null;
        random = null;
        selectedIds = null;
        selectedNames = null;
        selectedOrder = null;
        if (sceneLayer != null) {
            // sceneLayer is released rather than disposed, the same call runState makes on
            // entering a mini-game.
            sceneLayer.release();
            sceneLayer = null;
        }

        // 文本面板
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
        // 寻宝动画精灵
        if (animSprite != null) {
            animSprite.dispose();
            animSprite = null;
        }
        if (resultSprite != null) {
            resultSprite.dispose();
            resultSprite = null;
        }
        if (secondMenu != null) {
            secondMenu.dispose();
            secondMenu = null;
        }

        if (miniGame != null) {
            // A running mini-game is released last, after every scene widget.
            miniGame.release();
            miniGame = null;
        }
    }
}
