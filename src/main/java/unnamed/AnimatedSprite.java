/*
 * Draws one sprite and drives its frames, either through timed per-sprite frame sequences or
 * through a frame chosen at random.
 */
package unnamed;

public class AnimatedSprite extends SpriteLayer {

    AnimatedSprite() {
        setCapacity(1);
        addAnimatedSprite(10267, 10250, 0, 0, 0);
        setPriority(5);
    }
    
	private int posX = 0;
	private int posY = 0;
	
	void setPosition(int x, int y) {
		posX = x;
		posY = y;
		setPosition(0,posX,posY);
	}
    
    public void pickFrameA() {
    	// Modulo 3 plus 1 picks frames 1 to 3 when nextRandom is non-negative; pickFrameB picks 4
    	// to 6 the same way.
    	setFrame(0, (GameEngine.nextRandom()%3)+1);
    }

    public void pickFrameB() {
    	setFrame(0, (GameEngine.nextRandom()%3)+4);
    }

    public void resetFrame() {
    	setFrame(0, 0);
    }
    public void update() {
    	if(isPaused()) return;
    	for(int i=0;i<spriteCount;i++)
    	{
	    	if(sprites[i]!=null) {
	    		if(sequences[i]!=null&&sequenceStep[i]>=0&&sequenceStep[i]<sequences[i].length) {
	    			// When the shown frame differs from the current step, the frame is set first,
	    			// and timing for that step starts on the next update.
	    			if(frames[i]!=sequences[i][sequenceStep[i]]) {
	    				setFrame(i, sequences[i][sequenceStep[i]]);
	    			} else {
	    				// Two-frame sprites also run their animation, and the step ends as soon as
	    				// its repeat count reaches zero, without spending the step's duration.
	    				if(sprites[i].getFrameCount()==2) {
			    			animations[i].advance(BaseScreen.frameDelta);
			    			if(animations[i].getRepeatCount()==0) {
			    				sequenceStep[i]++;
			    				continue;
			    			}
	    				}
		    			// Durations are decremented in place; for example, 100 with frameDelta 40
		    			// goes 60, 20, -20 and advances on the third countdown.
		    			durations[i][sequenceStep[i]]-=BaseScreen.frameDelta;
		    			if(durations[i][sequenceStep[i]]<0) {
		    				sequenceStep[i]++;
		    			}
	    			}
	    		} else if(sprites[i].getFrameCount()==2) {
	    			animations[i].advance(BaseScreen.frameDelta);
	    		}
	    	}
    	}
    }

}
