/*
 * Runs the pet's home screen: a row of six action icons, an animated pet view, three status bars
 * and a multi-step dialog flow for each action. Each update draws the background, the pet, the
 * icons and the bars, then calls onUpdate. onUpdate builds the pet view once while state is -5,
 * and afterwards lets dispatchState run the current action. An action is identified by lastKey
 * (the icon slot times ten) and its progress by lastSelection. The handlers advance lastSelection
 * on their own steps, handleKey advances the waiting steps on select, and both values go back to
 * -1 when an action ends.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solbetro.TextUtil;
import com.solbetro.media.OffscreenBuffer;
import com.solbetro.media.Sprite2;
import com.solbetro.ui.TextPanel;
import font.BitmapFont;
import font.ImageLoader;

public final class PetScreen extends MenuPanel {


    //每日一问数组下标
    int questionIndex = 0;
    Random random = new Random();


    //菜单选择图片
    Sprite2 iconSprite;
    Image selectImage;

    //光标按键选择的槽号
    int selectedSlot = 0;

    //二级菜单是否激活
    boolean inMenu = false;

    //界面背景颜色
    int backColor = 0;
    //初始化阶段，-5 表示宠物动画尚未创建
    int state = -5;
    //家布局背景图片
    Image homeImage;
    /**
     * Created on the first onUpdate while state is -5, which is why update and handleKey check it
     * for null.
     */
    BookView petView;

    //底部状态
    TextPanel statusBar = null;

    int maxValue = 50;

    //物品列表中每一行对应的物品下标
    int[] itemIndexes = null;
    //没有可用物品
    boolean noItems = false;

    /**
     * Loaded once per class and shared by every instance; it serves as title art for the item list
     * and its confirmation footer.
     */
    public static Image pieceImage = ImageLoader.loadImage("/piece01.png");
    /**
     * Exists only while showRanking composes the ranking image; it is then disposed and nulled.
     */
    OffscreenBuffer rankDrawer;
    Image numberImage = ImageLoader.loadImage("/number.png");
    /**
     * barImage and labelImage are the tiles repeated across the ranking page; showBarImage is the
     * status bar background and the base of the image built in loadBarImage.
     */
    public static Image barImage = ImageLoader.loadImage("/s01.png");
    public static Image labelImage = ImageLoader.loadImage("/s03.png");
    public static Image showBarImage = ImageLoader.loadImage("/showBar.png");


    /**
     * Sets up the icons, the background and the status bar; the pet view is left for the first
     * onUpdate because state starts at -5.
     */
    public PetScreen(Graphics graphics, GameCanvas screen){
        super(graphics,screen);

        // Reseeds from the generator's own output before drawing the question index.
        random = new Random(random.nextLong());
        // nextInt() % 4 lies in -3..3 and the next line flips a negative sign, so -7 % 4 = -3
        // becomes 3 and questionIndex ends in 0..3.
        questionIndex = random.nextInt() % 4;
        questionIndex *= questionIndex < 0 ? -1 : 1;

        //菜单布局
        initUi();

        selectedSlot = 0;

        //房间背景
        homeImage = ImageLoader.loadImage("/home.png");

        statusBar = new TextPanel(graphics, 119,40);
        // The panel starts at the bottom-right corner; layoutBars below keeps its y (screenHeight
        // - 40) but moves x to each bar slot.
        statusBar.setPosition(screenWidth-119, screenHeight-40);
        statusBar.addFileSprite("/bar.png", 119, 40, 0, 0, 0, false);
        statusBar.addImageSprite(showBarImage, 100,15,0,3,22,false);
        statusBar.setPaintEnabled(true);
        // Must run after both sprites are added, because it replaces the image of sprite 1.
        loadBarImage();
        layoutBars();

        // -1 in both marks that no action is in progress; handleKey maps icon keys only while
        // lastKey is -1.
        lastKey = -1;
        lastSelection = -1;

    }


    /**
     * Draws in this order: home background, pet animation, an optional full-screen fill, then
     * icons and bars. The superclass layer is drawn before the icons when inMenu is set and after
     * them otherwise, so in the normal case it sits on top. onUpdate runs last, so any step it
     * takes shows on the next frame's drawing.
     */
    public final void update(){
        if(active){
            if(homeImage != null){
                graphics.drawImage(homeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if(petView != null){
                petView.update();
            }
            if(inMenu) {
                graphics.setColor(backColor);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            }
        }

        if(inMenu){
            super.update();
        }
        //宠物画面绘画
        if(active){
            drawActions();
            // The single panel is painted three times, moved and switched to frame i each time:
            // bar 0 at x 14, bar 1 at 115, bar 2 at 216.
            for(int i = 0; i < 3; i++) {
                positionBar(i);
                statusBar.paint();
            }
        }
        if(!inMenu){
            super.update();
        }


        if(active){
            onUpdate();
        }
    }

    /**
     * Builds a 100x45 image holding three 15-pixel rows, one per stat, by stamping a tile once per
     * percentage point at one-pixel steps. A value of 40 places tiles from x 0 to 39. Row 0 shows
     * percentages[2], row 1 percentages[1] and row 2 percentages[0]. Called at construction and
     * again after an item changes the stats. If a resource fails to load, the IOException is
     * swallowed and the sprite keeps its previous image.
     */
    private void loadBarImage(){

        Image image = null;
        try {
            image = Image.createImage(100, 45);
            Graphics barGraphics = image.getGraphics();
            barGraphics.drawImage(showBarImage, 0, 0, 0);

            Image tile = Image.createImage("/s1.png");
            for(int i = 0; i < screen.percentages[2]; i++){
                barGraphics.drawImage(tile, i * 1 , 0 , 0);
            }
            tile = Image.createImage("/s2.png");
            for(int i = 0; i < screen.percentages[1]; i++){
                barGraphics.drawImage(tile, i * 1 , 15 , 0);
            }
            tile = Image.createImage("/s3.png");
            for(int i = 0; i < screen.percentages[0]; i++){
                barGraphics.drawImage(tile, i * 1 , 30 , 0);
            }

            // Sprite 1 reads this image as 100x15 frames, so frame n is row n. positionBar
            // selects that frame by bar index.
            statusBar.setSpriteImage(image, 1 , 100, 15);
        } catch (IOException e) {

        }

    }

    // Lays out every status bar in turn, leaving the panel at the last one.
    private void layoutBars(){
        for(int i = 0; i < 3; i++) {
            positionBar(i);
        }
    }

    //布局底部状态条
    private void positionBar(int index){
        // Bars are 100 wide with a 1-pixel gap after a 14-pixel margin, so index 2 lands at 14 + 2
        // * 101 = 216.
        int x = 14 + index * (100 + 1);
        int y = statusBar.getY();
        statusBar.setPosition(x, y);
        // The same index selects the frame of the bar background and the stat row built in
        // loadBarImage.
        statusBar.setSpriteFrame(0,index);
        statusBar.setSpriteFrame(1,index);
    }

    /**
     * In state 0 the current action runs one step every frame through dispatchState. State -5
     * builds the pet view and then switches to 0, so that setup runs only once.
     */
    protected final void onUpdate(){
        super.onUpdate();

        if(state == 0){

            dispatchState();

        }else if (state == -5){

            // Row 1 of this table supplies the action order, frame and width lists read below; '#'
            // separates groups and '%' separates values inside a group.
            String petActionList =
                    "|petActionOrder~petActionFrame~petWalkOffset~petImageW~petImageH~petStartY" +
                            "|#0%2#6%7%8#9%10%11#4%5%6#0%1%2#0%1%2#0%1%2#3%4%5" +
                            "#6%7%8~#3%3#3%3%3#3%3%3#3%3%3#3%3%3#15%8%5#8%8%8#8%8%8" +
                            "#8%8%8~10%14~86~105~160";

            textRows = TextUtil.parseTable(petActionList);


            int[][] actionOrder = TextUtil.parseIntTable(textRows[1][0], "#", "%");
            int[][] actionFrame = TextUtil.parseIntTable(textRows[1][1], "#", "%");
            int[] widthList = TextUtil.parseInts(textRows[1][2], "%");

            petView = null;
            // The pet view spans the screen width, is 106 pixels high and is placed at y 112, and
            // it stays disabled while being configured.
            petView = new BookView(graphics, screenWidth,106);
            petView.setPosition(0,112);
            petView.setEnabled(false);

            int[] pageBounds = {72, 248, 15, 275, 45, 260, 70, 240, 85, 230, 116, 204};

            int[] pageTops = {54, 125, 131, 122, 122, 125};

            petView.setPages(5, pageBounds, pageTops);
            String[] list = {
                    "/pt/pmX.png",
                    "/pt/pm0.png",
                    "/pt/pm1.png",
                    "/pt/pm2.png",
                    "/pt/pm3.png",
                    "/pt/pmA.png",
            };
            // Twelve values for six paths give one width,height pair per path, so pm0 gets 88x106,
            // the same size setSheet uses below.
            int[] pageSizes = {176, 212, 88, 106, 65, 79, 56, 68, 47, 58, 88, 105};

            petView.loadPages(list, pageSizes);
            petView.setSheet("/pt/pm0.png", 88,106, actionOrder, actionFrame, widthList, 4000);
            petView.setEnabled(true);

            // textRows is only needed during parsing and is released here; setting state to 0
            // stops this branch from running again.
            textRows = null;
            infoBox.setEnabled(false);
            state = 0;



        }
    }



    /**
     * Runs item use as a step machine in lastSelection: 0 lays out the bars, 1 builds the
     * owned-item list, 2 waits for a pick, 3 opens the yes/no footer or the empty message, 4
     * waits, 5 applies or cancels, 6 waits out replyTimer, 7 shows the pet's reply, 8 waits, 9
     * closes. Steps 2, 4 and 8 advance only when handleKey sees select. type is 1 for food, 2 for
     * toys and 3 for cleaning.
     */
    private void handleUseItem(int type) {
        switch(lastSelection){
            case 0:
                layoutBars();
                noItems = false;
                lastSelection++;
                break;
            case 1:
                infoBox.setEnabled(false);
                int min = 0;
                int max = 0;
                // type picks an inclusive range of goods indexes: 1 gives 0..5, 2 gives 6..9 and 3
                // gives 10..12.
                switch(type){
                    case 1:
                        min = 0;
                        max = 5;
                        break;
                    case 2:
                        min = 6;
                        max = 9;
                        break;
                    case 3:
                        min = 10;
                        max = 12;
                        break;
                }

                // The first pass counts owned items so the arrays can be sized exactly; with
                // recipeFlags 2 at index 1 and 1 at index 4 in the food range, items is 2.
                int items = 0;
                for(int i = min; i <= max; i++){
                    if(screen.recipeFlags[i] > 0){
                        items++;
                    }
                }

                if(items == 0){

                    // Jumps straight to step 3, which sees noItems and shows the 'buy more'
                    // message instead of a list.
                    noItems = true;
                    lastSelection = 3;
                    break;

                }
                String[] names = new String[items];
                int[] indexes = new int[items];
                itemIndexes = null;
                itemIndexes = new int[items];
                String[] cnts = new String[items];
                int cursor = 0;
                // The second pass fills parallel arrays: in the example above, row 0 maps to goods
                // 1 with count "2" and row 1 to goods 4 with count "1".
                for(int i = min; i <= max; i++){
                    if(screen.recipeFlags[i] > 0){
                        names[cursor] = screen.goodsNames[i];
                        itemIndexes[cursor] = i;
                        indexes[cursor] = cursor;
                        cnts[cursor] = String.valueOf(screen.recipeFlags[i]);
                        cursor++;
                    }
                }

                // The header shows the names in one column and the owned counts in another.
                header.setMenu("/it/i.png", 25, itemIndexes);
                header.setFirstOptions(names, indexes, 30, 100);

                header.setSecondOptions(cnts, indexes, 80, 50);
                header.setTitle(pieceImage, 70, 17, 0);

                header.setVisible(true);
                header.setInteractive(true);
                screen.helpVisible = true;
                lastSelection++;
                break;
            case 2:
                break;
            case 3:
                // With no items this step ends the action. menuOpen is set true so that the next
                // select toggles it back in mapKey and returns -1, and the key-16 branch in
                // handleKey then hides this message.
                if(noItems){
                    header.setVisible(false);
                    header.setInteractive(false);
                    screen.helpVisible = false;

                    switch(type){
                        case 1:
                            helpBox.setText("没有食物了，赶快去买吧！");
                            break;
                        case 2:
                            helpBox.setText("没有玩具了，赶快去买吧！");
                            break;
                        case 3:
                            helpBox.setText("没有清洁物品，赶快去买吧！");
                            break;
                    }

                    helpBox.setVisible(true);
                    helpBox.setInteractive(true);
                    lastSelection = -1;
                    lastKey = -1;
                    menuOpen = true;
                    break;
                }
                // Otherwise the footer asks for confirmation, and the header stops taking keys
                // until key 18 returns to step 2.
                footer.setTitle(pieceImage, 70, 17, 1);
                footer.setBorderColor(1);

                footer.setVisible(true);
                footer.setInteractive(true);

                header.setInteractive(false);

                lastSelection++;
                break;
            case 4:
                break;
            case 5:
                screen.helpVisible = false;
                // Choice 0 (yes) in the footer takes the use path. Any other choice closes the list
                // without consuming anything.
                if (footer.getSelectedIndex() == 0)
                {
                    // replyTimer counts down from replyDelay, one per update in step 6, before the
                    // reply text appears.
                    replyTimer = replyDelay;

                    petView.showPage(type + 5);

                    header.setVisible(false);
                    header.setInteractive(false);

                    // The header's selected row is turned back into a goods index through
                    // itemIndexes, then one unit of that item is consumed.
                    int used = itemIndexes[header.getSelectedIndex()];
                    screen.recipeFlags[used] --;
                    // Each item owns three consecutive entries in goodsEffects, so item 4 applies
                    // goodsEffects[12], goodsEffects[13] and goodsEffects[14].
                    screen.adjustStats(screen.goodsEffects[used * 3], screen.goodsEffects[used * 3 + 1],screen.goodsEffects[used * 3 + 2]);
                    screen.saveEntry(3, used);


                    // Rebuilds the bar image so the changed stats show at once.
                    loadBarImage();

                    lastSelection++;
                }else
                {
                    header.setVisible( false);
                    header.setInteractive(false);
                    lastSelection = -1;
                    lastKey = -1;
                    // Cancelling ends the action, and toggling menuOpen undoes the toggle made
                    // when the action started, so the bottom label returns.
                    menuOpen = !menuOpen;
                }
                footer.setVisible( false);
                footer.setInteractive(false);
                break;
            case 6:
                // A replyDelay of 3 gives three decrements, and the step advances on the fourth
                // update.
                if(replyTimer > 0){
                    replyTimer --;
                } else {
                    lastSelection++;
                }
                break;
            case 7:
                // Resets the pet animation that step 5 switched to an item page.
                petView.reset();
                infoBox.setEnabled(false);
                switch(type){
                    case 1:
                        helpBox.setText("食物好好食呀！");
                        break;
                    case 2:
                        helpBox.setText("我喜欢玩具呀！");
                        break;
                    case 3:
                        helpBox.setText("清洁好开心呀！");
                        break;
                }

                helpBox.setVisible(true);
                helpBox.setInteractive(true);
                lastSelection++;
                break;
            case 8:
                break;
            case 9:
                // The final step hides the reply and clears lastKey, lastSelection and menuOpen so
                // that icon keys are mapped again.
                helpBox.setVisible(false);
                helpBox.setInteractive(false);
                lastSelection = -1;
                lastKey = -1;
                menuOpen = false;
                break;
            default:
                System.out.println("useItem throw default");
                break;
        }
    }

    /**
     * Step 0 shows one of four questions chosen by questionIndex. Step 1 waits until handleKey
     * turns select into step 2, which hides the box and ends the action. Toggling menuOpen undoes
     * the toggle mapKey made when the action started.
     */
    private void handleDailyQuestion() {
        switch(lastSelection){
            case 0:
                switch(questionIndex){
                    case 0:
                        helpBox.setText("今天去送午饭吗！");
                        break;
                    case 1:
                        helpBox.setText("今天去做功课吗！");
                        break;
                    case 2:
                        helpBox.setText("今天去同学家吗！");
                        break;
                    case 3:
                        helpBox.setText("今天可以带我去学校吗！");
                        break;
                }
                helpBox.setVisible(true);
                helpBox.setInteractive(true);
                lastSelection++;
                break;
            case 1:
            break;
            case 2:
                helpBox.setVisible(false);
                helpBox.setInteractive(false);
                lastSelection = -1;
                lastKey = -1;

                menuOpen = !menuOpen;

                break;
        }
    }

    /**
     * Step 0 only advances and step 1 waits; step 2 turns the scroller off and clears lastKey and
     * lastSelection.
     */
    private void handleRankingTalk(){
        switch(lastSelection){
            case 0:
                lastSelection++;
                break;
            case 1:

                break;
            case 2:
                scroller.setState(false,false);

                lastSelection = -1;
                lastKey = -1;
                break;
        }
    }


    /**
     * Step 0 composes the whole ranking page off screen and hands it to a new full-screen
     * scroller. Step 1 waits for select. Step 2 frees the scroller, reloads the home background
     * and ends the action. homeImage is nulled while the page is shown, so update draws no room
     * behind it.
     */
    private void showRanking(){
        switch(lastSelection){
            case 0:
                // A scroller left over from an earlier run is disposed first.
                if(scroller != null){
                    scroller.dispose();
                    scroller = null;
                }

                scroller = new TextPanel(graphics,screenWidth,screenHeight);

                rankDrawer = new OffscreenBuffer(screenWidth, screenHeight);
                rankDrawer.drawImageFileAt("/ranking.png", 0, 0);

                int max = screen.levelStats[2];

                // levelStats[2] is split over two rows, with the extra tile on the top row: 7
                // gives 4 tiles at y 52 and 3 at y 66, and 6 gives 3 and 3.
                if(max % 2 != 0){
                    rankDrawer.drawImageRepeated(barImage,34,52,max / 2 + 1,14,0);
                    rankDrawer.drawImageRepeated(barImage,34,66,max / 2,14,0);
                }else{
                    rankDrawer.drawImageRepeated(barImage,34,52,max / 2,14,0);
                    rankDrawer.drawImageRepeated(barImage,34,66,max / 2,14,0);
                }

                rankDrawer.drawImageFileRepeated("/s02.png", 34,102,screen.levelStats[0],6,0);

                int add = screen.levelStats[1];
                // levelStats[1] is split the same way, over rows at y 157 and 169.
                if(add % 2 != 0){
                    rankDrawer.drawImageRepeated(labelImage, 47, 157, add / 2 + 1,13,0);
                    rankDrawer.drawImageRepeated(labelImage, 47, 169, add / 2,13,0);
                }else{
                    rankDrawer.drawImageRepeated(labelImage, 47, 157, add / 2,13,0);
                    rankDrawer.drawImageRepeated(labelImage, 47, 169, add / 2,13,0);
                }

                // levelStats[3] is drawn in groups of four: maxHp / 4 whole s06 tiles 27 pixels
                // apart, then, for a remainder, one s04 piece followed by remainder - 1 s05 pieces
                // 6 pixels apart. For 10 this gives tiles at x 37 and 64, s04 at 91 and one s05 at
                // 96.
                int maxHp = screen.levelStats[3];

                rankDrawer.drawImageFileRepeated("/s06.png", 37, 203, maxHp / 4, 27, 0);
                int middle = maxHp % 4;
                System.out.println("0456:" + middle);
                if(middle > 0){
                    int tail = screen.levelStats[3];
                    rankDrawer.drawImageFileAt("/s04.png", 37 + (tail / 4) * 27, 203);
                    rankDrawer.drawImageFileRepeated("/s05.png", 37 + (tail / 4) * 27 + 5, 203, (tail % 4)-1, 6, 0);
                }

                // Each value is written digit by digit from 7x9 numberImage frames, where the
                // frame is the digit's value and each digit sits 7 pixels right of the last; this
                // requires the values to be non-negative.
                String maxStr = String.valueOf(screen.levelStats[2]);
                rankDrawer.createSprite(numberImage, 101, 36, 7, 9, maxStr.charAt(0) - '0');
                for(int i = 1; i < maxStr.length(); i++){
                    rankDrawer.showSprite(numberImage, null,  101 + 7 * i, 36, maxStr.charAt(i) - '0');
                }

                String fuelStr = String.valueOf(screen.levelStats[0]);
                for(int i = 0; i < fuelStr.length(); i++){
                    rankDrawer.showSprite(numberImage, null, 101 + 7 * i,  87, fuelStr.charAt(i) - '0');
                }

                String defenceStr = String.valueOf(screen.levelStats[1]);
                for(int i = 0; i < defenceStr.length(); i++){
                    rankDrawer.showSprite(numberImage, null, 101 + 7 * i,  138, defenceStr.charAt(i) - '0');
                }

                String defStr = String.valueOf(screen.levelStats[3]);
                for(int i = 0; i < defStr.length(); i++){
                    rankDrawer.showSprite(numberImage, null, 101 + 7 * i,  187, defStr.charAt(i) - '0');
                }

                // The finished image is added to the scroller as one full-screen sprite before the
                // buffer is disposed.
                scroller.addImageSprite(rankDrawer.getImage(), screenWidth, screenHeight, 0, 0, 0, false);
                scroller.setState(true, false);

                rankDrawer.dispose();
                rankDrawer = null;

                lastSelection++;
                homeImage = null;
                break;
            case 1:
                break;
            case 2:
                homeImage = ImageLoader.loadImage("/home.png");

                if(scroller != null){
                    scroller.setState(false,false);
                    scroller.dispose();
                    scroller = null;
                }

                lastSelection = -1;
                lastKey = -1;
                menuOpen = false;
                break;
        }
    }



    /**
     * In a single step it stops this screen, sets screen.screenId to 2, clears the canvas's
     * menuScreen reference and disposes this screen's resources.
     */
    private void goOut()
    {
        switch (lastSelection)
        {
            case 0:
                //处理外出
                active = false;
                screen.screenId = 2;
                screen.menuScreen = null;
                dispose();
                break;
            default:
                System.out.println("goOut throw default");
                break;
        }
    }

    /**
     * Called on every update in state 0, and runs one step of the action held in lastKey. The
     * codes come from mapKey as the slot times ten: 0 feed (type 1), 10 bath (type 3), 20 play
     * (type 2), 30 go out, 40 daily question and 50 ranking, while 41 runs handleRankingTalk. Any
     * other code, including -1, just resets lastKey. When inMenu is set, only codes 31 and 70 pass
     * the guard.
     */
    private void dispatchState()
    {
        if ((!inMenu) || ((inMenu) && ((lastKey == 31) || (lastKey == 70))))
        {
            switch (lastKey)
            {
                case 50:
                    showRanking();
                    break;
                case 40:
                    handleDailyQuestion();
                    break;
                case 41:
                    handleRankingTalk();
                    break;
                case 0:
                    handleUseItem(1);
                    break;
                case 10:
                    handleUseItem(3);
                    break;
                case 20:
                    handleUseItem(2);
                    break;
                case 30:
                    goOut();
                    break;
                default:
                    lastKey = -1;
                    break;
            }
            return;
        }
        lastKey = -1;
    }

    public final void pause()
    {
        screen.openDialog(1);
    }






    /**
     * While idle (lastKey -1), the key goes to mapKey, and a mapped code starts an action at step
     * 0 and runs its first step at once. While an action runs, the key goes to every widget; then
     * select (16) advances the waiting steps and soft key 18 backs out of a list or a
     * confirmation.
     */
    protected final void handleKey(int keyCode)
    {
        // Key 19 calls screen.openDialog(1) before the normal handling below.
        if (keyCode == 19) {
            pause();
        }
        super.handleKey(keyCode);
        if(petView != null){
            petView.handleKeyPress(keyCode);
        }

        // Any key press leaves state -3 and hides the help box.
        if(state == -3){
            state = 0;
            helpBox.setVisible(false);
            helpBox.setInteractive(false);
        }

        if (state == 0) {
            if (lastKey == -1)
            {
                int selection = 0;
                if ((selection = mapKey(keyCode)) != -1)
                {
                    lastKey = selection;
                    lastSelection = 0;
                    dispatchState();
                }
                // A select that did not start an action, because it toggled menuOpen off, closes
                // any message still open.
                if ((keyCode == 16) && (lastKey == -1)) {
                    helpBox.setVisible(false);
                    helpBox.setInteractive(false);
                }
                return;
            }
            header.handleKey(keyCode);
            footer.handleKeyPress(keyCode);
            helpBox.handleKeyPress(keyCode);
            optionsMenu.handleKey(keyCode);

            handleKeyRelease(keyCode);
            if (keyCode == 16)
            {
                switch (lastKey)
                {
                    case 0:
                    case 10:
                    case 20:
                    // Item actions wait for select at steps 2, 4 and 8; other steps ignore it.
                    switch (lastSelection)
                    {
                        case 2:
                        case 4:
                        case 8:
                            lastSelection += 1;
                            return;
                        default:
                            System.out.println("SELECT@" +lastKey +":"+ lastSelection);
                            return;
                    }
                    case 21:
                    return;
                    // The daily question and ranking actions wait for select at step 1.
                    case 40:
                        switch(lastSelection){
                            case 1:
                                lastSelection += 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 50:
                        switch(lastSelection){
                            case 1:
                                lastSelection += 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    default:
                        System.out.println("press select throw default");
                        return;
                }
            }
            if (keyCode == 18) {
                switch (lastKey)
                {
                    case 0:
                    case 10:
                    case 20:
                    case 40:
                    case 50:
                        switch (lastSelection)
                        {
                            // At step 2, with the list open, the soft key cancels the whole
                            // action.
                            case 2:
                                header.setVisible( false);
                                header.setInteractive(false);
                                lastKey = -1;
                                lastSelection = -1;
                                screen.helpVisible = false;
                                menuOpen = false;
                                break;
                            // At step 4, with the confirmation open, the soft key goes back to the
                            // list and gives it keys again.
                            case 4:
                                header.setInteractive( true);
                                footer.setVisible(false);
                                footer.setInteractive(false);
                                lastSelection = 2;
                                break;
                        }
                        break;
                    case 100:
                        switch (lastSelection)
                        {
                            case 1:
                                lastKey = -1;
                                lastSelection = -1;
                                break;
                        }
                        break;
                    default:
                        System.out.println("press soft throw default");
                }

            }
        }
    }
    protected final void handleRelease(int keyCode) {
        super.handleRelease(keyCode);


        if (state == 0) {
            helpBox.handleKeyRelease(keyCode);
            optionsMenu.handleKeyRelease(keyCode);
        }
    }
    /**
     * The superclass dispose runs before this screen's own sprite, view and panel are released,
     * and each field is nulled so that a second call skips it.
     */
    public final void dispose() {
        random = null;
        super.dispose();
        if (iconSprite != null) {
            iconSprite.dispose();
            iconSprite = null;
        }
        if (homeImage != null) {
            homeImage = null;
        }
        if (petView != null) {
            petView.dispose();
            petView = null;
        }
        if (statusBar != null) {
            statusBar.dispose();
            statusBar = null;
        }


    }


    /**
     * Cycles through 1..8 and then 0, one step per drawActions call.
     */
    int blinkTick = 0;
    int slotSpacing = 4;

    int rowX;
    int rowY;

    /**
     * Toggled by select in mapKey; while it is true the bottom label is hidden, and an action's
     * closing step turns it back to false.
     */
    boolean menuOpen = false;

    /**
     * Centers a row 36*6+18 = 234 pixels wide: on a 240-pixel screen rowX is 3, and rowY is 4.
     */
    private void initUi() {

        // 素材
        selectImage = ImageLoader.loadImage("/select.png");


        iconSprite = new Sprite2(graphics,"/az.png", 36,36);

        // 居中摆放
        setPosition((screenWidth - (36*6+18))/2, 4);

    }

    /**
     * Select toggles menuOpen and returns the action code only when it opens, so slot 4 gives 40.
     * Keys 13 and 12 move the slot left and right with wrap; adding 6 keeps the left move
     * non-negative, so slot 0 goes to 5. Every other path returns -1.
     */
    private int mapKey(int keyCode) {
        if(keyCode == 16){
            menuOpen = !menuOpen;
            if(menuOpen){
                return selectedSlot * 10 + 0;
            }
        }else if (keyCode == 13) {
            selectedSlot = (selectedSlot + 6 - 1) % 6;
        } else if (keyCode == 12) {
            selectedSlot = (selectedSlot + 6 + 1) % 6;
        }
        iconSprite.setFrame(selectedSlot);
        return -1;
    }

    // ---- 绘制 ----
    private void drawActions() {
        // Because of the post-increment test the counter shows 1..8 and then 0, a nine-frame
        // cycle; the highlight below is drawn while it is under 5, which is five frames out of
        // nine.
        if(blinkTick++ > 7){
             blinkTick = 0;
        }
        for (int i = 0; i < 6; i++) {
            if(blinkTick < 5){
                if (selectedSlot == i) {
                    // The 40x40 highlight starts 2 pixels up and left of the 36-pixel icon so that
                    // it frames it, and the clip limits drawing to that box.
                    graphics.setClip(rowX + i*(iconSprite.width + slotSpacing) - 2, rowY - 2, 40, 40);
                    graphics.drawImage(selectImage, rowX + i*(iconSprite.width + slotSpacing) - 2, rowY - 2, Graphics.TOP | Graphics.LEFT);
                }
            }
            iconSprite.setFrame(i);
            iconSprite.setPosition(rowX + i*(iconSprite.width + slotSpacing), rowY);
            iconSprite.draw();
        }

        // Restores the full-screen clip, which was narrowed for the highlight, before the label is
        // drawn.
        graphics.setClip(0,0,screenWidth, screenHeight);
        graphics.setColor(0xc8c8ff);
        if(!menuOpen){
            // 底部标签框
            graphics.fillRoundRect((screenWidth-120)/2, rowY + iconSprite.height + 6, 120, 32, 5, 5);
            graphics.setFont(mediumFont);
            graphics.setColor(textColor);

            String[] actionArray = {
                    "喂七仔进食",
                    "替七仔洗澡",
                    "陪七仔玩耍",
                    "外出到各场景",
                    "观看七仔的愿望",
                    "记录游戏进度"
            };

            // The label is centered by measuring the string with the same bitmap font that draws
            // it.
            BitmapFont.drawString(graphics,actionArray[selectedSlot], (screenWidth - BitmapFont.measureWidth(actionArray[selectedSlot]))/2, rowY + iconSprite.height + 6 + 6, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void setPosition(int x, int y) {
        // Only stores the row origin that drawActions uses.
        this.rowX = x;
        this.rowY = y;
    }


}
