/*
 * Loads and saves numbered byte-array records through the canvas taken from GameEngine.canvas at
 * construction, and hands each record to the subclass hooks through the shared GameCanvasBase
 * buffers. setSlotCount must be called first; until then loadSlot and saveSlot do nothing.
 */
package unnamed;

public abstract class SlotLoader
{
    public GameCanvasBase store;
    public static byte[][] slots;
    public static int slotCount;

    public static void setSlotCount(int count)
    {
        slotCount = count;
        slots = new byte[slotCount][];
    }

    public SlotLoader()
    {
        store = GameEngine.canvas;
    }

    public void loadAll()
    {
        for (int i = 0; i < slotCount; i++)
            loadSlot(i);
    }

    public abstract void onMissing(int id);

    public abstract void onLoaded(int id);

    public abstract void onBeforeSave(int id);

    public void loadSlot(int id)
    {
        if (slots != null)
        {
            slots[id] = store.loadRecord(id);
            // Lets onMissing create a missing record, which is then written at once; saveSlot
            // writes nothing unless onMissing stored an array in slots[id].
            if (slots[id] == null)
            {
                onMissing(id);
                saveSlot(id);
            } else
            {
                GameCanvasBase.inputBuffer = slots[id];
                GameCanvasBase.inputPos = 0;
                onLoaded(id);
            }
        }
    }

    public void saveSlot(int id)
    {
        if (slots != null && slots[id] != null)
        {
            // Reuses the slot's existing array as the output buffer; onBeforeSave fills it from
            // position 0, and the same array is then saved.
            GameCanvasBase.outputBuffer = slots[id];
            GameCanvasBase.outputPos = 0;
            onBeforeSave(id);
            store.saveRecord(id, slots[id]);
        }
    }
}
