/*
 * Runs the title menu through four states. State 1 draws the background and a selector over four
 * menu buttons, state 2 shows an options panel for picking a level, and state 3 pages through help
 * texts. State 1000 hands control to screen 1 and disposes the menu. handleKey routes each key by
 * state, with 16 or 18 as confirm. showOptions and showHelpText treat lastSelection as a step
 * counter: 0 builds the panel and moves to 1, 1 waits, and 2 tears it down. onUpdate calls
 * setState again every frame in states 2 and 3, so a step changed by a key takes effect on the
 * next frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solbetro.TextUtil;
import com.solbetro.media.Sprite2;
import com.solbetro.ui.TextPanel;

import font.ImageLoader;

public final class HomeScreen extends MenuPanel
{
	
	Image background;
	/**
	 * 1 is the main menu, 2 options, 3 help and 1000 leaving the menu; it is set through setState
	 * or directly by handleKey and showOptions.
	 */
	int state = 1;
	// First entry holds the page titles, second the page bodies, each separated by '|'
	String helpText[] = {
	"游戏描述|游戏规则|操作方法|场景简介|场景简介|场景简介|场景简介|场景简介|场景简介|关于",
	  "一只可爱的外星宠物，七仔，来到地球。/n/n可是，它的飞碟坏了，不能回家。幸好被小弟收留，你能帮小弟一同好好照顾七仔吗？" 
	+ "|为照顾七仔，玩家需喂食物，陪七仔玩耍及定期替它洗澡。它的心情，饱食，和清洁度会因应而改变。/n/n玩家亦可带七仔外出进行游戏。/n七仔亦会通过愿望功能同玩家沟通。" 
	+ "|方向键或数字键 2,4,6,8 控制方向/n确定键或数字键 5 确定/n右软键：游戏菜单" 
	+ "|五金回收店/n在这里把从废物收集站成功合成的物品换取金钱及购买日用品。" 
	+ "|废物收集站/n于垃圾堆中寻宝。可不断寻宝并累积至最多30件宝物，才进行对象合成。进行对象合成，需要选择两件宝物并成功合成才可到五金回收店换取金钱及购买日用品。合成物品以２件宝物为单位，宝物并不能选择同类对象。/n注意：/n－有些物品不能合成/n－玩家要猜物品组合/n控制：/n按选择键启动机器/n按方向键左右选择挖掘位置" 
	+ "|窗口/n在限时内按数字键回答问题。当画面变黑，玩家按键令画面复元。/n按数字键作答/n按上下键开灯" 
	+ "|学校/n当音符前进到「」位置，按键令音符消失。如遇上有数字的音符，请按键(次数相乎于音符的数字)。例如音符有９字，请按键９次。/n按键控制：/n按选择键打拍子" 
	+ "|同学家后园/n在限时内，用手机按键控制七仔于迷宫里寻找出口，最重要的对象便会在出口处寻回。/n注意：/n碰到”时钟”会延长游戏时间。/n碰到”火焰”会结束游戏。/n掉进”地洞”会结束游戏。/n吃掉”蛋糕”后而遇上障碍物，可按选择键把障碍物消灭。/n按键控制：/n上：向上方移动/n下：向下方移动/n左：向左方移动/n右：向右方移动" 
	+ "|工地/n控制七仔往前走，并避开各种障碍物前往终点。/n注意：/n沿途有２种障碍物：/n１）七仔需要避开的；/n２）七仔需要消灭的。/n按键控制：/n按上键跳起/n按下键快跑/n按左键站住/n右键单击吹散障碍物"
	+ "|示例工作室开发/n示例发行/n客服电话:/n800 555 0100/n 020-55550100/n客服邮箱:/nsupport@publisher.example"}
	;
	/**
	 * Index of the help page shown, used for both text and body, which are split from the two
	 * entries of helpText.
	 */
	int pos = 0;
	String text[];
	String body[];
	int optionsWidth = 136;
	int optionsHeight = 100;
	Sprite2 levelPips;
	/**
	 * One tile per level pip; resetMenuOrder keeps index i for levels up to screen.level and
	 * writes -1 for the rest.
	 */
	int[] levels = { 0, 1, 2, 3 , 4, 5};

	public HomeScreen(Graphics _g, GameCanvas _screen, int _width, int _height)
	{
		super(_g, _screen);
		panelWidth = _width;
		panelHeight = _height;
		this.background = ImageLoader.loadImage("/open208.png");
		this.initSprites("/menubutton.png", 67, 22, 4);
		// Centres the 67-pixel-wide button horizontally at y 178; this must follow initSprites,
		// which ends by resetting the offset to 0,0.
		this.setOffset((panelWidth - 67) / 2, 178);
		this.showArrows = true;
		this.setAnchor(0, 0);
	}

	private void setAnchor(int x, int y)
	{
		originX = x;
		originY = y;
	}

	private void setActive(boolean enabled)
	{
		active = enabled;
	}

	private void exitGame() 
	{
		this.screen.midlet.exit();
	}

	/**
	 * Draws only while active. States 2 and 3 let the superclass update and paint the open panel;
	 * any other state draws the menu.
	 */
	public final void update()
	{
		if (active)
		{			
			if(state == 2 || state == 3)
			{
				super.update();
				if(scroller != null)
				{
					scroller.paint();
				}
			}
			else
			{
				// show main menu
				graphics.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
				drawSelector();
			}
			onUpdate();
		}
	}

	private void setState(int value)
	{
		this.state = value;
		switch(this.state)
		{
			case 2:
				this.showOptions();
				break;
			case 3:
				this.showHelpText();
				break;
		}
	}

	private void resetState()  
	{
		this.state = 1;
	}

	protected final void onUpdate()
	{
		switch (state)
		{
			case 2:
			case 3:
				// Re-runs the panel step for the current state on every frame.
				super.onUpdate();
				this.setState(state);
		    	break;
			case 8:
				break;
			// Leaving the menu: switches the canvas to screen 1, disposes this menu and clears the
			// canvas's reference to it.
			case 1000:
				screen.screenId = 1;
				setActive(false);
				this.dispose();
				screen.homeScreen = null;
				break;
			default:
				break;
		}
	}

	private void showHelpText()
	{
		switch (lastSelection)
		{
			case 0:
				text = null;
				this.text = TextUtil.split(this.helpText[0], "|");
				body = null;
				this.body = TextUtil.split(this.helpText[1], "|");
				pos = 0;
				if (scroller != null)
				{
					scroller.dispose();
					scroller = null;
				}
				graphics.setFont(mediumFont);
				this.scroller = new TextPanel(graphics, screenWidth, screenHeight);
				this.scroller.setBackground("/ui/hbg.png");
				this.scroller.addLabel(this.text[this.pos], 300, 24, 8, 10, 4);
				this.scroller.setTextAlignment(Graphics.HCENTER, 0);
				this.scroller.addButton(this.body[this.pos], 300, 190, 8, 35);
		        this.scroller.setState(true, true);
		        this.scroller.setVisible(false);
		        // After stepping to 1, case 0 falls through to case 1, which does nothing, so the
		        // new panel then waits.
		        this.lastSelection++;
			case 1:
				
				break;
			case 2:
				this.scroller.setState(false, false);
				if (this.scroller != null)
				{
					this.scroller.dispose();
					this.scroller = null;
				}
				this.lastKey = -1;
				this.lastSelection = -1;
				break;
			default:
				
				break;
		}
	}

	private void showOptions()
	{
		this.active = true;
		switch (lastSelection)
		{
			case 0:
				this.levelPips = new Sprite2(graphics, "/sv.png", 9, 18, 6, 1);
				this.resetMenuOrder(this.screen.level);
				this.levelPips.setTiles(this.levels);
				if (scroller != null)
				{
					scroller.dispose();
					scroller = null;
				}
				scroller = new TextPanel(this.graphics, this.optionsWidth, this.optionsHeight);
				scroller.addFileSprite("/sbg.png", this.optionsWidth, this.optionsHeight, 0, 0, 0, false);
				// Layout: the background sits at the origin, and each image is centred
				// horizontally by (optionsWidth - width) / 2 at its own y. The pips sit at 69,35,
				// and centerOn then places the whole panel on the screen.
				scroller.addImageSprite(TreasureScene.pieceImage, 87, 17, 2, (this.optionsWidth - 87) / 2, 10, false);
				scroller.addFileSprite("/sn.png", 116, 26, 0, (this.optionsWidth - 116) / 2, 30, true);
				scroller.addSprite(levelPips, 56, 18, 69, 35, false);
				scroller.centerOn(screenWidth, screenHeight);
				scroller.setState(true, true);
				this.lastSelection++;
			case 1:
				
				
				break;
			case 2:
				if (this.scroller != null)
				{
					this.scroller.dispose();
					this.scroller = null;
				}
				// Saves section 6 of the canvas state, then clears the step counter and returns to
				// the main menu.
				this.screen.saveSection(6);
				this.lastKey = -1;
				this.lastSelection = -1;
				this.state = 1;
				break;
		}
	}

	/**
	 * Fills levels with -1, then writes i at each index up to max, capped at the array length;
	 * with max 2 the result is 0,1,2,-1,-1,-1.
	 */
	private void resetMenuOrder(int max)
	{
		TextUtil.fill(this.levels, -1);
		// Unlock every level up to and including max
		for (int i = 0; i < Math.min(max + 1, this.levels.length); i++)
		{
			this.levels[i] = i;
		}
	}

	public final void handleKey(int key)
	{
		switch (this.state)
		{
		    case 1:
		        this.cycleSelection(key);
		        if (key == 16 || key == 18)
		        {
		            // Selection 0 leaves via state 1000, 1 opens options, 2 opens help and 3 exits
		            // the game; both panels start at step 0.
		            switch (this.selection)
		            {
		                case 1:
		                    this.lastSelection = 0;
		                    this.setState(2);
		                    return;
		                case 3:
		                	this.exitGame();
		                	return;
		                case 0:
		                	this.state = 1000;
		                	this.showArrows = false;
		                    return;
		                case 2:
		                    this.lastSelection = 0;
		                    this.setState(3);
		                    return;
		                default:
			                return;
			         }
		         }
		         return;
		    case 2:
		    	if(scroller != null)
		    	{
		    		this.scroller.handleKeyPress(key);
		    	}
	        	// Key 13 lowers and key 12 raises screen.level, clamped to 0 and levels.length -
	        	// 1, and the pips are redrawn for the new level.
	        	if (key == 13)
	        	{
	        		this.screen.level = Math.max(0, this.screen.level - 1);
	        		this.resetMenuOrder(this.screen.level);
	        		this.levelPips.setTiles(this.levels);
	        	}
	        	else if (key == 12)
	        	{
	        		this.screen.level = Math.min(this.levels.length - 1, this.screen.level + 1);
	        		this.resetMenuOrder(this.screen.level);
	        		this.levelPips.setTiles(this.levels);
	        	}
		        if (key == 16 || key == 18)
		        {
			        // Confirm only advances step 1 to step 2; onUpdate then closes the panel on
			        // the next frame.
			        switch (this.lastSelection)
			        {
			            case 1:
			            	this.lastSelection++;
			            	break;
			            default:
				            break;
		            }
		        }
		        return;
		    case 3:
		    	if(scroller != null)
		    	{
		    		this.scroller.handleKeyPress(key);
		    	}
	        	if (key == 13)
	        	{
	        		// Adding text.length before the modulo keeps the index non-negative: with 10
	        		// titles, pos 0 and key 13 give (0 - 1 + 10) % 10 = 9.
	        		pos = (pos - 1 + text.length) % text.length;
	        		this.scroller.setText(text[pos], 0);
	        		this.scroller.setLabelText(body[pos], 0);
	        	}
	        	else if (key == 12)
	        	{
	        		pos = (pos + 1 + text.length) % text.length;
	        		this.scroller.setText(text[pos], 0);
	        		this.scroller.setLabelText(body[pos], 0);
	        	}
			    if(key == 16 || key == 18)
			    {
				    this.resetState();
		            return;
		        }
		        return;
			default:
				break;
		}
	}

	public final void handleRelease(int key)
	{
		super.handleRelease(key);
	}

	/**
	 * After the superclass cleanup, releases the background, any open panel and the selector
	 * sprites.
	 */
	public final void dispose()
	{
		super.dispose();
		
		if(this.background != null)
		{
			this.background = null;
		}
		
		if(scroller != null)
		{
			scroller.dispose();
			scroller = null;
		}
		
		releaseSprite();
    }
	
	int optionCount;
	/**
	 * Index of the highlighted button, from 0 to optionCount - 1, and also the frame drawn from
	 * the button sprite.
	 */
	int selection;
	int itemX,itemY;
	Sprite2 buttonSprite;
	Sprite2 arrowSprite;
	boolean showArrows = true;
	boolean keyNavEnabled = true;

	private void initSprites(String spriteURL, int frameWidth, int frameHeight, int count) 
	{
		this.itemX = originX;
		this.itemY = originY;

		this.buttonSprite = new Sprite2(graphics, spriteURL, frameWidth, frameHeight);

		this.arrowSprite = new Sprite2(graphics, "/ar.png", 14, 17);

		this.optionCount = count;
		this.selection = 0;

		setOffset(0, 0);
	}


	private void setOffset(int x, int y)
	{
		this.itemX = x;
		this.itemY = y;
    }

	private void drawSelector()
	{
		if (this.showArrows)
		{
			buttonSprite.setPosition(itemX, itemY);
			buttonSprite.setFrame(selection);
			buttonSprite.draw();
			// Arrows on both sides of the selected menu item
			arrowSprite.setFrame(0);
			// The left arrow sits 4 pixels left of the button and the right arrow 4 pixels right
			// of it, both centred vertically on the button.
			arrowSprite.setPosition(itemX - arrowSprite.width - 4, itemY + buttonSprite.height / 2 - arrowSprite.height / 2);
			arrowSprite.draw();
			arrowSprite.setFrame(1);
			arrowSprite.setPosition(itemX + buttonSprite.width + 4, itemY + buttonSprite.height / 2 - arrowSprite.height / 2);
			arrowSprite.draw();
		}
	}

	/**
	 * Keys 13 or 14 step forward and keys 12 or 15 step back, wrapping around: with 4 options,
	 * stepping back from 0 gives (-1 + 4) % 4 = 3.
	 */
	private void cycleSelection(int keyCode)
	{
		if (this.keyNavEnabled)
		{
			if (keyCode == 13 || keyCode == 14) 
			{
			   this.selection++;
			   this.selection %= optionCount;
			}
			else if (keyCode == 12 || keyCode == 15) 
			{
			   this.selection--;
			   this.selection = (this.selection + optionCount) % optionCount;
			}
		}
	}

	private void releaseSprite() 
	{
		if(this.buttonSprite != null)
		{
			this.buttonSprite.dispose();
			this.buttonSprite = null;
		}
		if(this.arrowSprite != null)
		{
			this.arrowSprite.dispose();
			this.arrowSprite = null;
		}
	}

}
