package unnamed;

public class SaveData extends SlotLoader {
    public static int valueA;
    public static int valueB;
    public static int valueC;
    public static int valueD;
    public static boolean enabledFlag;
    public static int counter;


    public SaveData() {
        setSlotCount(2);
        resetValues();
        loadAll();
    }

    public void resetValues() {
        valueA = valueB = valueC = valueD = 0;
    }

    public void onMissing(int slot) {
        switch(slot) {
        case 0:
            slots[slot] = new byte[16];
            valueA = valueB = valueC = valueD = 0;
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
            valueA = GameCanvasBase.readInt();
            valueB = GameCanvasBase.readInt();
            valueC = GameCanvasBase.readInt();
            valueD = GameCanvasBase.readInt();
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
            GameCanvasBase.writeInt(valueA);
            GameCanvasBase.writeInt(valueB);
            GameCanvasBase.writeInt(valueC);
            GameCanvasBase.writeInt(valueD);
            break;
        case 1:
            GameCanvasBase.writeBoolean(enabledFlag);
            GameCanvasBase.writeInt(counter);
            break;
        }
    }
}
