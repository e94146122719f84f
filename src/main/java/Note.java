/*
 * Models one falling note: it keeps a pixel position backed by a copy in thousandths, moves by a
 * per-tick velocity on each advance call, and flips between two sprite frames of its lane. Hold
 * notes carry a count of hits still needed, which consumeHit lowers, and draw a stack of body
 * segments plus that count as digits. The owning game calls setPosition before the first advance,
 * then advance and draw once per tick; after release the arrays are gone, so getY, advance,
 * setPosition and draw must no longer be called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class Note {
    private final RhythmGame owner;
    private int[] position; //{ x, y }
    /**
     * Position times 1000, so small velocities still add up over several ticks; the pixel position
     * is recomputed from it by integer division.
     */
    private int[] scaledPos;
    private int[] velocity;
    private boolean moving;
    private int lane;
    private final int interval;
    /**
     * Counts advance calls since the last frame flip; reset to 0 once it passes interval.
     */
    private int tick;
    private final int framesPerLane;
    /**
     * Current sprite frame; each lane owns framesPerLane frames starting at lane * framesPerLane.
     */
    private int frame;
    private boolean holdable;
    private final int holdLength;
    /**
     * Hits still needed before consumeHit reports the note finished; starts at holdLength.
     */
    private int remaining;
    public Note( final RhythmGame owner, final int lane, final int framesPerLane, final int interval, final int velX, final int velY, final int holdLength ) {
        this.owner = owner;
        this.position = new int[] { 0, 0 };
        this.scaledPos = new int[] { 0, 0 };
        this.velocity = new int[] { 0, 0 };
        this.moving = true;
        this.lane = 0;
        this.tick = 0;
        this.frame = 0;
        this.holdable = false;
        this.remaining = 1;

        this.lane = lane;
        this.framesPerLane = framesPerLane;
        this.frame = ( lane * this.framesPerLane );
        this.interval = interval;
        this.velocity[0] = velX;
        this.velocity[1] = velY;
        this.holdLength = holdLength;
        this.remaining = holdLength;
        // Only lengths above one make a hold note; length 1 is a plain tap note.
        if ( this.remaining > 1 ) {
            this.holdable = true;
        }
    }
    
    public final void setPosition(int x, int y ) {
        this.position[0] = x;
        this.position[1] = y;
        // Resets the scaled copy as well, discarding any fractional progress.
        for ( int i = 0; i < this.scaledPos.length; i++ ) {
            this.scaledPos[i] = this.position[i] * 1000;
        }
    }

    public final int getBodyHeight( final Sprite sprite ) {
        if (this.holdLength > 1) {
            // Each extra body step adds 16 px, matching the segment spacing in draw; a 24 px
            // sprite with length 3 would give 24 + 48 = 72.
            return sprite.getHeight() + this.holdLength * 16;
        }
        return sprite.getHeight();
    }

    public final int getY() {
        return this.position[1];
    }

    public final int getLane() {
        return lane;
    }

    public final boolean consumeHit() {
        // True once the count reaches zero or below: a tap note (count 1) finishes on its first
        // hit, a length-7 hold on its seventh.
        this.remaining--;
        if ( this.remaining <= 0 ) {
            return true;
        }
        return false;
    }

    public final int getRemaining() {
        return this.remaining;
    }

    public final boolean isHold() {
        return this.holdable;
    }

    public final void advance() {
        // Only tap notes animate; hold notes keep their base frame so body segments can use frame
        // + 1.
        if ( this.holdLength <= 1 ) {
            this.tick++;
            if ( this.tick > this.interval ) {
                this.tick = 0;
                // Toggles the offset within the lane between 0 and 1; with lane 2 and two frames
                // per lane it goes 4, 5, 4 and so on, once every interval + 1 calls.
                this.frame = ( this.lane * this.framesPerLane ) + ( this.frame - ( this.lane * this.framesPerLane ) + 1 ) % 2;
            }
        }
        if ( this.moving ) {
            for ( int i = 0; i < this.scaledPos.length; i++ ) {
                this.scaledPos[i] = this.scaledPos[i] + this.velocity[i];
                // With velocity 3000 the pixel position gains 3 per call; 1500 would give steps of
                // 1 and 2 alternately.
                this.position[i] = this.scaledPos[i] / 1000;
            }
        }
    }
    
    public final void draw( final Graphics graphics, final Sprite noteSprite, final Sprite timerSprite ) {
        noteSprite.setPosition( this.position[0], this.position[1] );
        noteSprite.setFrame( this.frame );
        noteSprite.paint(graphics);
        // Hold notes stack holdLength segments upward from just above the head, each 16 px higher,
        // using the frame after the head's.
        if ( this.holdLength > 1 ) {
            for ( int i = 0; i < this.holdLength; i++ ) {
                noteSprite.setPosition( this.position[0], ( this.position[1] - noteSprite.getHeight() ) - i * 16 );
                noteSprite.setFrame( this.frame + 1 );
                noteSprite.paint(graphics);
            }
            //draw the remaining hit count digit by digit
            int hitsLeft = this.remaining;
            // Digits go least significant first, each one timer-sprite height lower than the last,
            // starting holdLength * 16 px above the head; at most six are drawn and the loop
            // returns once the value is used up, so 12 draws 2 then 1 and 0 draws nothing.
            for ( int i = 0; i < 6; i++ ) {
                if ( hitsLeft <= 0 ) {
                    return;
                }
                // The x shift comes from the owning game's offsets table.
                timerSprite.setPosition(this.position[0] + RhythmGame.getOffsets(this.owner)[0], ( this.position[1] - ( this.holdLength * 16 ) ) + ( i * timerSprite.getHeight() ) );
                timerSprite.setFrame( hitsLeft % 10 );
                timerSprite.paint(graphics);
                hitsLeft /= 10;
            }
        }
    }

    public final void release() {
        this.position = null;
        this.scaledPos = null;
        this.velocity = null;

    }
}
