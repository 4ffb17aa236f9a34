/*
 * Keeps best scores, a flag and a counter in two SlotLoader slots: slot 0 holds four ints, and
 * slot 1 holds a boolean and an int. The values live in static fields, read in onLoaded and
 * written in onBeforeSave through GameCanvasBase's stream helpers. The field order in those two
 * methods must match.
 */
package unnamed;

public class SaveData extends SlotLoader {
    public static int bestEasy;
    public static int bestNormal;
    public static int bestTimed;
    public static int bestClassic;
    public static boolean enabledFlag;
    public static int counter;


    public SaveData() {
        setSlotCount(2);
        // Defaults are set before loading, so they stand for anything loading does not overwrite.
        resetValues();
        loadAll();
    }

    public void resetValues() {
        bestEasy = bestNormal = bestTimed = bestClassic = 0;
    }

    public void onMissing(int slot) {
        switch(slot) {
        case 0:
            // A missing slot gets a fresh buffer plus default values, so later saves have a slot
            // to write into.
            slots[slot] = new byte[16];
            bestEasy = bestNormal = bestTimed = bestClassic = 0;
            break;
        case 1:
            slots[slot] = new byte[6];
            enabledFlag = false;
            counter = 0;
            break;
        }
    }

    public void onLoaded(int slot) {
        switch(slot) {
        case 0:
            // The read order must match the write order in onBeforeSave.
            bestEasy = GameCanvasBase.readInt();
            bestNormal = GameCanvasBase.readInt();
            bestTimed = GameCanvasBase.readInt();
            bestClassic = GameCanvasBase.readInt();
            break;
        case 1:
            enabledFlag = GameCanvasBase.readBoolean();
            counter = GameCanvasBase.readInt();
            break;
        }
    }

    public void onBeforeSave(int slot) {

        switch(slot) {
        case 0:
            GameCanvasBase.writeInt(bestEasy);
            GameCanvasBase.writeInt(bestNormal);
            GameCanvasBase.writeInt(bestTimed);
            GameCanvasBase.writeInt(bestClassic);
            break;
        case 1:
            GameCanvasBase.writeBoolean(enabledFlag);
            GameCanvasBase.writeInt(counter);
            break;
        }
    }
}
