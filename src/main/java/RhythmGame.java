/*
 * Runs one rhythm round: the constructor builds a random note chart for the chosen level, update
 * moves notes and spawns the next one when its delay has elapsed, keyPressed judges presses
 * against a hit zone, and paint draws the scene. The chart, the notes array indexed in the same
 * order, the tick counters now and nextTime, focusNote, hits and life are shared by update and
 * keyPressed. state is 0 until start is called, 1 while playing, and update sets it to 2 or 3 once
 * the last note is gone, depending on whether enough hits were scored. The constructor loads
 * assets and calls reset, so start must follow before update or keyPressed act.
 */
import java.io.IOException;
import java.util.Random;

import com.solbetro.media.SoundPlayer;
import font.ImageLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RhythmGame extends BaseScreen

{
    Random random;
    /**
     * Overwritten by the constructor's width and height.
     */
    private final int[] screenSize = {240, 320};
    private int level = 0;
    private Sprite backgroundSprite;
    private byte state = 0;
    private Sprite noteSprite;
    /**
     * Fall speeds per difficulty in thousandths of a pixel per tick, so 3, 4 or 5 px each update.
     */
    private int[] speeds = {3000, 4000, 5000};
    /**
     * delay is in chart units that start and update turn into ticks with * speedFactor / 1000;
     * length is the hold length passed to Note.
     */
    private  final int[][] schedule;//{column, delay, length}
    private Note[] notes;
    /**
     * Index of the next schedule entry to spawn; notes[i] holds the note built from schedule[i].
     */
    private int nextNote = 0;
    /**
     * First notes index keyPressed examines; update moves it past notes that have left the screen
     * or passed the zone.
     */
    private int focusNote = 0;
    /**
     * Ticks since the last spawn; nextTime is the count at which the next note is due.
     */
    private long now = 0;
    public long nextTime = 0;
    private int[] spawnPos = { 0, 0 };
    private Image areaImage;
    private int[] areaPos = { 0, 0 };
    private final int[] hitZone = { 40, 20 };// [0] = outer zone height, [1] = inner zone height (pixels)
    private boolean blocked = false;
    /**
     * Every column uses key code 16, so that key can strike a note in any lane.
     */
    private final int[][] keyMap = { { 1, 16 }, { 0, 16 }, { 2, 16 } };//{column, key}
    private Sprite charSprite;
    private int[] charPos = new int[2];
    private int animTimer = 0;
    /**
     * Per animation phase, a list of {sprite frame, x shift, y shift}; phase 0 idles over four
     * steps, phase 1 swings the character up to 30 px left and back.
     */
    private final int[][][] charFrames = { { { 0, 0, 0 }, { 0, 0, 0 }, { 1, 0, 0 }, { 1, 0, 0 } }, { { 2, -10, 0 }, { 2, -20, 0 }, { 2, -30, 0 }, { 2, -20, 0 }, { 2, -10, 0 } } };
    private int animPhase = 0; //0 = idle, 1 = hit
    private int animFrame = 0;
    private Sprite timerSprite;
    private final int[] offsets = { 17, 24 };
    private final int maxLife;
    private int life = 1;
    private final int[] lifeBarRect = { 10, 10, 14, 104, 4, 4 };//{x, y, width, height, arc width, arc height}
    private final int[] lifeBarColors = { 0xFF8800, 0xFFFF00 };//{outside color, inside color}
    /**
     * Life change indexed by judgement zone: 0 inner, 1 outer, 2 miss, 3 note left the screen;
     * every level gives +5, 0, -10, -10.
     */
    private final int[] lifeDeltas;
    private SoundPlayer player = new SoundPlayer();
    /**
     * Counts scoring presses; a hold note can add one per press, in step with the weights used for
     * totalNotes.
     */
    private int hits = 0;
private final int totalNotes;
    /**
     * Hits needed to clear: level 0 has 7 tap notes and 75%, so 7 * 75 / 100 = 5.
     */
    private final int requiredHits;
    //[0..4] note counts per type, [5] required hit percentage, [7..8] weight range between rests, [9] max life, [10..13] life change per judgement
    private final int[][] levelTable =
            {
            {7,0,0,0,0,75,10,3,5,100,5,0,-10,-10},
            {10,0,0,0,0,75,12,3,5,100,5,0,-10,-10},
            {13,0,0,0,0,75,15,3,5,100,5,0,-10,-10},
            {16,0,1,0,0,75,20,3,5,100,5,0,-10,-10},
            {19,0,1,0,0,80,25,3,5,100,5,0,-10,-10},
            {22,0,1,0,0,80,30,3,5,100,5,0,-10,-10},
            {25,0,2,0,0,80,35,3,5,100,5,0,-10,-10},
            {28,0,2,0,0,80,40,3,5,100,5,0,-10,-10},
            {31,0,2,0,0,80,50,5,7,100,5,0,-10,-10},
            {34,0,2,1,0,85,60,5,7,100,5,0,-10,-10},
            {37,0,2,1,0,85,60,5,7,100,5,0,-10,-10},
            {40,0,2,2,0,85,70,5,7,100,5,0,-10,-10},
            {43,0,2,2,0,85,80,5,7,100,5,0,-10,-10},
            {46,0,2,3,0,85,80,5,7,100,5,0,-10,-10},
            {49,0,2,2,1,85,100,5,7,100,5,0,-10,-10},
            {52,0,3,2,1,70,100,5,7,100,5,0,-10,-10},
            {55,0,2,3,1,70,120,7,10,100,5,0,-10,-10},
            {58,0,3,3,1,70,120,7,10,100,5,0,-10,-10},
            {61,0,2,4,1,70,120,7,10,100,5,0,-10,-10},
            {64,0,4,3,1,70,120,7,10,100,5,0,-10,-10},
            {67,0,3,4,1,75,130,7,10,100,5,0,-10,-10},
            {70,0,4,3,2,75,140,7,10,100,5,0,-10,-10},
            {73,0,3,4,2,75,150,7,10,100,5,0,-10,-10},
            {76,0,4,4,2,75,160,7,10,100,5,0,-10,-10},
            {79,0,3,5,2,75,170,10,15,100,5,0,-10,-10},
            {82,0,5,4,2,80,170,10,15,100,5,0,-10,-10},
            {85,0,4,5,2,80,180,10,15,100,5,0,-10,-10},
            {88,0,5,5,2,80,180,10,15,100,5,0,-10,-10},
            {91,0,5,4,3,80,200,10,15,100,5,0,-10,-10},
            {94,0,5,5,3,80,200,10,15,100,5,0,-10,-10},
            {97,0,4,6,3,85,210,10,15,100,5,0,-10,-10},
            {100,0,6,5,3,85,210,10,15,100,5,0,-10,-10},
            {103,0,5,6,3,85,220,15,20,100,5,0,-10,-10},
            {106,0,6,5,4,85,230,15,20,100,5,0,-10,-10},
            {109,0,5,6,4,85,240,15,20,100,5,0,-10,-10},
            {112,0,6,6,4,90,240,15,20,100,5,0,-10,-10},
            {115,0,5,7,4,90,250,15,20,100,5,0,-10,-10},
            {118,0,5,6,5,90,260,15,20,100,5,0,-10,-10},
            {121,0,5,7,5,95,270,15,20,100,5,0,-10,-10},
            {124,0,4,8,5,98,280,15,20,100,5,0,-10,-10}};
/**
 * Also each type's cost against the rest counter, so long holds bring the next rest sooner.
 */
private final int[] weights = { 1, 1, 3, 7, 15, 1 };//hold length per note type, [5] = rest
/**
 * Entries are scaled by * 800 / 10 into chart units; a rest on difficulty 0 adds 8 * 80 = 640.
 */
private final int[][] timings = { { 8, 8, 24, 35, 66, 8 }, { 6, 6, 16, 26, 49, 6 }, { 4, 4, 12, 20, 39, 4 } };//spacing per difficulty and note type, [5] = rest
    int difficulty = 0;
    int volume;
/**
 * Chart units to ticks: ticks = delay * 20 / 1000, so 640 becomes 12.
 */
int speedFactor = 20;
        public boolean playing = false;
    public static Image background = ImageLoader.loadImage("/note-bg.png");
    
    public RhythmGame(Graphics graphics, int level, int screenWidth, int screenHeight, int volume) {
        super(graphics);
        random = new Random();
        activeScreens = 1;
        this.screenSize[0] = screenWidth;
        this.screenSize[1] = screenHeight;
        this.volume = volume;
        this.level = level;
        // Levels below 10 use the first timing and speed row, the rest the second.
        if (level < 10) {
            difficulty = 0;
        } else {
            difficulty = 1;
        }
        int i = 0;
        int c = 0;
        // After each rest the counter restarts in [restRange[0], restRange[1]) and each note
        // subtracts its type weight; level 0 draws 3 or 4.
        int[] restRange = { levelTable[this.level][7], levelTable[this.level][8] };
        int[] notesLeft = { levelTable[this.level][0], levelTable[this.level][1], levelTable[this.level][2], levelTable[this.level][3], levelTable[this.level][4] };
        int total = 0;
        for (i = 0;i < notesLeft.length;i++) {
            total += notesLeft[i];
        }
        // The first counter is at least restRange[0], so the chart never opens with a rest and the
        // first delay stays 0.
        int currentCount = Math.abs( random.nextInt() ) % ( restRange[1] - restRange[0] ) + restRange[0];
        int index = 0;
        int choice = 0;
        // Chart in play order: note type 0 to 4, or 5 for a rest.
        int[] fill = new int[256];
        for ( c = 0;c < total;c++ ) {
            if ( currentCount <= 0 ) {//insert a rest once the count runs out
                currentCount = Math.abs( random.nextInt() ) % ( restRange[1] - restRange[0] ) + restRange[0];
                fill[index] = notesLeft.length;
                index++;
            }
            // Draws 0 to 14 and maps it to a preferred type weighted 5:4:3:2:1: 0 to 4 give type
            // 0, 5 to 7 type 1, 8 and 9 type 2, 10 type 3, while 11 to 14 leave the loop unmatched
            // and, taken mod 5 below, start at types 1, 2, 3 and 4.
            choice = Math.abs( random.nextInt() ) % ( ( notesLeft.length + 1 ) * notesLeft.length / 2 );
            int len = 0;
            for ( i = 4;i >= 0; i-- ) {
                len += i;
                if ( choice <= len ) {
                    choice = 4 - i;
                    break;
                }
            }
            // Takes the preferred type or, if none of it is left, the next lower one, wrapping
            // from 0 to 4; as total equals the sum of notesLeft, one is always found.
            for ( i = 0;i < notesLeft.length; i++ ) {
                int track = ( choice - i + notesLeft.length ) % notesLeft.length;
                if ( notesLeft[track] > 0 ) {
                    notesLeft[track]--;
                    fill[index] = track;
                    index++;
                    currentCount -= weights[track];
                    break;
                }
            }
        }
        // Rests take no row, so exactly total rows are filled.
        schedule = new int[total][3];
        int count = 0;
        int period = 0;
        for ( i = 0;i < index;i++ ) {
            if ( fill[i] >= notesLeft.length ) {
                // A rest lengthens the gap before the next note without producing one.
                period += ( timings[difficulty][5] * 800 / 10 );
                continue;
            }
            // Types 2 to 4 all fall in column 2.
            schedule[count][0] = Math.min( 2, fill[i] );
            schedule[count][1] = period;
            schedule[count][2] = weights[fill[i]];
            // The gap before the following note depends on this note's type; a difficulty-0 type 2
            // note followed by a rest gives the next note 1920 + 640 = 2560 units.
            period = timings[difficulty][fill[i]] * 800 / 10;
            count++;
        }
        // Hits a perfect run can score, weighting each type by its hold length as in weights.
        totalNotes = levelTable[this.level][0] + levelTable[this.level][1] + levelTable[this.level][2] * 3 + levelTable[this.level][3] * 7 + levelTable[this.level][4] * 15;
        requiredHits = totalNotes * levelTable[this.level][5] / 100;
        maxLife = levelTable[this.level][9];
        lifeDeltas = new int[4];
        // Copies columns 10 to 13 so lifeDeltas[zone] can be read directly.
        System.arraycopy( levelTable[this.level], 10, lifeDeltas, 0, lifeDeltas.length );
        loadAssets();
        // reset reads the sprites and area image set up by loadAssets, so this order matters.
        reset();
    }

    public final void addTime(long l) {}

    public final void setState( byte b ) {}

    /**
     * Starts play; now and nextTime count ticks from here on, so the first note, whose delay is 0,
     * spawns on the first update. Ticks stand still while the game is paused.
     */
    public final void start() {
        this.now = 0;
        // Chart delay converted to ticks; update spawns the note once now exceeds it.
        this.nextTime = this.schedule[this.nextNote][1] * this.speedFactor / 1000;
        this.state = 1;
        player.play();
        playing = true;
    }

    private void loadAssets() {
        try {
            backgroundSprite = new Sprite(background);
            final Image image = Image.createImage("/note-note.png");
            // Two columns by three rows of frames: lane n uses frames 2n and 2n + 1.
            this.noteSprite = new Sprite(image, image.getWidth() / 2, image.getHeight() / 3);
            // Every lane spawns at the same centred x, just above the top edge; lanes differ only
            // by frame.
            this.spawnPos[0] = ( this.screenSize[0] - this.noteSprite.getWidth() ) / 2;
            this.spawnPos[1] = -this.noteSprite.getHeight();
            this.areaImage = Image.createImage("/note-area.png");
            this.areaPos[0] = ( this.screenSize[0] - this.areaImage.getWidth() ) / 2;
            // Centres the hit area horizontally and within the lower half of the screen.
            this.areaPos[1] = this.screenSize[1]/2 + ( ( this.screenSize[1]/2 ) - this.areaImage.getHeight() ) / 2;
            final Image charImage = Image.createImage("/note-char.png");
            this.charSprite = new Sprite(charImage, charImage.getWidth(), charImage.getHeight()/3);
            final Image timerImage = Image.createImage("/timer.png");
            // Thirteen stacked frames; the hit-count digits use frames 0 to 9.
            this.timerSprite = new Sprite(timerImage, timerImage.getWidth(), timerImage.getHeight() / 13);
            player.setVolume(volume);
            player.setSource("/s.mid", 1);
        }
        catch ( final IOException ex ) {}
    }
    
    private void reset() {
        this.life = this.maxLife;
        this.nextNote = 0;
        this.notes = new Note[this.schedule.length];
        this.now = System.currentTimeMillis();
        // start overwrites now and nextTime with tick values before play.
        this.nextTime = this.now + this.schedule[this.nextNote][1];
        // The character sits at the right edge, vertically centred on the hit area.
        this.charPos[0] = this.screenSize[0] - this.charSprite.getWidth();
        this.charPos[1] = this.areaPos[1] + ( this.areaImage.getHeight() - this.charSprite.getHeight() ) / 2;
        this.charSprite.setPosition(this.charPos[0] + this.charFrames[0][0][1], this.charPos[1] + this.charFrames[0][0][2] );
        this.animTimer = 2;
        this.hits = 0;
    }

    public final void release() {
        super.release();
        this.player.stop();
        this.player.release();
        // After this the player is null, so pauseMusic and resumeMusic must not be called.
        this.player = null;
        playing = false;
    }

    public final void pauseMusic() {
        this.player.stop();
    }

    public final void resumeMusic() {
        this.player.play();
        playing = true;
    }
    
    /**
     * Runs once per tick; now counts ticks.
     */
    public final void update() {
        super.update();
        // The character animation steps every second tick in any state.
        this.animTimer--;
        if (this.animTimer <= 0) {
            this.animTimer = 2;
            if (this.animPhase == 0) {
                this.animFrame = (this.animFrame + 1) % this.charFrames[0].length;
            }
            else if (this.animFrame == this.charFrames[1].length - 1) {
                this.animPhase = 0;
                this.animFrame = 0;
            }
            else {
                this.animFrame++;
            }
            this.charSprite.setFrame( this.charFrames[this.animPhase][this.animFrame][0] );
            this.charSprite.setPosition(this.charPos[0] + this.charFrames[this.animPhase][this.animFrame][1], this.charPos[1] + this.charFrames[this.animPhase][this.animFrame][2] );
        }
        if (this.state == 1) {
            for ( int i = 0; i < this.notes.length; i++ ) {
                if ( this.notes[i] != null ) {
                    this.notes[i].advance();
                    // For a tap note this holds once its top is below the screen; a hold note must
                    // fall another holdLength * 16 px.
                    if ( ( this.notes[i].getY() + this.noteSprite.getHeight() ) - this.notes[i].getBodyHeight(noteSprite) > this.screenSize[1] ) {
                        // A note that leaves with hits still owed costs life through zone 3.
                        if ( !notes[i].isHold() || ( notes[i].isHold() && notes[i].getRemaining() > 0 ) ) {
                            this.applyLife(3);
                        }
                        this.notes[i].release();
                        this.notes[i] = null;
                        this.focusNote = Math.min( this.notes.length - 1, i + 1 );
                    }
                }
            }
            // Scanning downward leaves focusNote one past the lowest-index note whose top, less
            // the hold extension, is more than 10 px below the outer zone's lower edge.
            for ( int i = this.notes.length - 1; i >= 0; i-- ) {
                if ( this.notes[i] != null ) {
                    if ( ( this.notes[i].getY() + this.noteSprite.getHeight() ) - this.notes[i].getBodyHeight(noteSprite) - 10 > this.areaPos[1]
                            + this.areaImage.getHeight() / 2 + this.hitZone[0] / 2 ) {
                        this.focusNote = Math.min(this.notes.length - 1, i + 1);
                    }
                }
            }
            if (this.blocked) {
                this.blocked = false;
            }
            // Counts only while state is 1, so pauses freeze spawning.
            this.now++;
            if ( !this.blocked &&  this.nextNote < this.schedule.length && this.now > this.nextTime ) {
                // Each note uses two frames per lane, flips every 11 ticks, falls straight down at
                // the difficulty speed and takes its hold length from the chart.
                this.notes[this.nextNote] = new Note(this, this.schedule[this.nextNote][0], 2, 10, 0, this.speeds[difficulty], this.schedule[this.nextNote][2]);
                this.notes[this.nextNote].setPosition(this.spawnPos[0], this.spawnPos[1]);
                this.nextNote++;
                if ( this.nextNote < this.schedule.length ) {
                    // Delays are relative to the previous spawn, so now restarts; after the last
                    // spawn it keeps counting.
                    this.now = 0;
                    this.nextTime = this.schedule[this.nextNote][1] * this.speedFactor / 1000;
                }
            }
            // Ends the round once the last note has spawned and left the notes array, hit or
            // fallen; state 2 needs hits to reach requiredHits.
            if (this.nextNote >= this.schedule.length - 1 && this.now > this.nextTime) {
                if (this.notes[this.schedule.length - 1] == null) {
                    if ( this.hits >= this.requiredHits ) {
                        this.state = 2;
                    }
                    else {
                        this.state = 3;
                    }
                }
            }
        }
    }
    
    public final byte getState() {
        return this.state;
    }

    public final void paint() {
        // Drawn rotated a quarter turn, anchored by its reference pixel at x 0, y 319.
        backgroundSprite.setTransform(Sprite.TRANS_ROT270);
        backgroundSprite.setRefPixelPosition(0, 319);
        this.backgroundSprite.paint(this.graphics);

        this.charSprite.paint(graphics);

        for ( int i = 0; i < this.notes.length; i++ ) {
            if ( this.notes[i] != null ) {
                this.notes[i].draw( this.graphics, this.noteSprite, this.timerSprite );
            }
        }

        this.drawLifeBar(graphics);
        // The hit area is drawn last, over the notes and the life bar.
        this.graphics.drawImage( this.areaImage, this.areaPos[0], this.areaPos[1], 0 );
    }

    private void drawLifeBar(final Graphics graphics) {
        graphics.setColor(this.lifeBarColors[0]);
        graphics.fillRoundRect(this.lifeBarRect[0], this.lifeBarRect[1], this.lifeBarRect[2], this.lifeBarRect[3],
                this.lifeBarRect[4], this.lifeBarRect[5]);
        // Fill height scales life over the outer height minus one arc: 104 - 4 = 100, so life 50
        // of 100 fills 50 px down from the top.
        final int fillHeight = (this.lifeBarRect[3] - this.lifeBarRect[5]) * this.life / this.maxLife;
        graphics.setColor(this.lifeBarColors[1]);
        graphics.fillRoundRect(this.lifeBarRect[0] + this.lifeBarRect[4] / 2, this.lifeBarRect[1] + this.lifeBarRect[5] / 2,
                this.lifeBarRect[2] - this.lifeBarRect[4], fillHeight, this.lifeBarRect[4] / 2, this.lifeBarRect[5] / 2);
    }
    
    public final void keyPressed( int key ) {
        if (this.state == 1) {
            boolean canPenalize = true;
            // Scans from focusNote in spawn order; one press changes at most one note, since each
            // judged branch returns.
            for (int i = this.focusNote; i < this.notes.length; i++) {
                if ( this.notes[i] != null ) {
                    // check that there's a hit
                    int column = -1;
                    int j = 0;
                    for ( j = 0;j < this.keyMap.length;j++) {
                        // column stays -1 when the key is not mapped to this note's lane, which
                        // skips judging but still lets the note block later penalties below.
                        if ( this.notes[i].getLane() == this.keyMap[j][0] && key == this.keyMap[j][1] ) {
                            column = this.notes[i].getLane();
                            break;
                        }
                    }
                    if ( column >= 0 && this.notes[i].getRemaining() > 0 ) {
                        // Passes the head's centre pushed down 10 px, and the same point moved up
                        // by the hold extension; for a tap note both are equal.
                        final int zone = this.judgeZone( this.notes[i].getY() + this.noteSprite.getHeight() / 2 + 10,
                                ( this.notes[i].getY() +  this.noteSprite.getHeight() ) - this.notes[i].getBodyHeight(noteSprite) + this.noteSprite.getHeight() / 2 + 10, ( level < 15 ) );
                        if ( zone == 0 || zone == 1 ) {
                            if ( ( level < 15 ) || ( level >= 15 && zone == 0 ) ) {//weaker thresholds on easier levels
                                hits++;
                            }
                            if ( this.notes[i].consumeHit() ) {//enforce hitting the whole note if required
                                // Life changes only on the final hit of a hold note, by the zone
                                // of that hit.
                                this.applyLife(zone);
                                if (!this.notes[i].isHold()) {
                                    this.notes[i].release();
                                    this.notes[i] = null;
                                }
                                else if ( this.notes[i].getRemaining() <= 0 ) {//hold notes stay until every hit is used
                                    this.notes[i].release();
                                    this.notes[i] = null;
                                }
                            }
                            // Starts the hit animation unless it is already playing.
                            if ( this.animPhase == 0 ) {
                                this.animPhase = 1;
                                this.animTimer = 2;
                                this.animFrame = 0;
                            }
                            return;
                        }
                        else if (canPenalize && this.notes[i].getY() + this.noteSprite.getHeight() / 2 + 10 < this.areaPos[1] + this.areaImage.getHeight()
                                / 2 + this.hitZone[0] / 2) {//a miss penalizes only the first note above the zone's lower edge
                            // zone is 2 here, the miss delta; a hold note stays on screen to be
                            // hit again.
                            this.applyLife(zone);
                            if ( !this.notes[i].isHold() ) {
                                this.notes[i].release();
                                this.notes[i] = null;
                            }
                            return;
                        }
                    }
                    
                    //later notes are not penalized for a wrong press
                    if ( this.notes[i].getY() + this.noteSprite.getHeight() / 2 + 10 < this.areaPos[1] + this.areaImage.getHeight() / 2 + this.hitZone[0] / 2 ) {
                        canPenalize = false;
                    }
                }
            }
        }
    }
    
    private int judgeZone(int top, final int bottom, final boolean lenient) {
        // Returned for the outer band: 0 on lenient levels, so below level 15 every in-zone press
        // counts as inner.
        int best = 1;
        if ( lenient ) {
            best = 0;
        }
        // Inner band is hitZone[1] px tall around the area's vertical centre, so a tap point must
        // lie within 10 px of it; for a hold note the head point must be at or below the upper
        // edge and the tail point at or above the lower edge.
        if ( top >= this.areaPos[1] + this.areaImage.getHeight() / 2 - this.hitZone[1] / 2 && bottom <= this.areaPos[1] + this.areaImage.getHeight() / 2 + this.hitZone[1] / 2 ) {
            return 0;
        }
        // Outer band of 40 px: a point 15 px below centre fails the inner test but passes here.
        if ( top >= this.areaPos[1] + this.areaImage.getHeight() / 2 - this.hitZone[0] / 2 && bottom <= this.areaPos[1] + this.areaImage.getHeight() / 2 + this.hitZone[0] / 2 ) {
            return best;
        }
        return 2;
    }
    
    private void applyLife( final int zone ) {
        // Keeps life within 0 to maxLife; 98 + 5 gives 100 and 5 - 10 gives 0.
        this.life = Math.max( 0, Math.min(this.maxLife, this.life + this.lifeDeltas[zone]));
    }

    /**
     * Lets Note read the private offsets of its owning game.
     */
    static int[] getOffsets(RhythmGame rhythmGame) {
        return rhythmGame.offsets;
    }
}
