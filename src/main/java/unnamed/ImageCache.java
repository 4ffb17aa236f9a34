/*
 * Caches glyph frame sets for each text style and hands the chosen set to one shared TextRenderer.
 * Style ids come from the static table that setIds fills. load fetches a style's frames through
 * ResourceLoader only when that style's id differs from the one last loaded, and show loads on
 * demand. show then switches the renderer only when the displayed id changes. Until setIds has
 * run, load does nothing.
 */
package unnamed;

public class ImageCache
{
    public static ImageCache instance;
    public static int[] ids;
    public TextRenderer renderer;
    public StringTable strings;
    private GameEngine game;
    private int[] loadedIds;
    private int stringsId;
    private int shownId;
    private ImageSprite[][] sprites;
    
    public ImageCache() {
        this.game = GameEngine.getInstance();
        this.renderer = new TextRenderer();
    }
    
    public static ImageCache getInstance() {
        if (ImageCache.instance == null) {
            ImageCache.instance = new ImageCache();
        }
        return ImageCache.instance;
    }
    
    public void setIds(final int[] ids) {
        // Copies element by element, so later changes to the caller's array do not alter the
        // table.
        ImageCache.ids = new int[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            ImageCache.ids[i] = ids[i];
        }
    }
    
    public void show(final int style) {
        if (this.sprites == null || this.sprites[style] == null) {
            this.load(style);
        }
        // Skips setGlyphs when this style's id is the one already shown, so repeated calls with
        // the same style do no work.
        if (this.shownId != this.loadedIds[style]) {
            this.shownId = this.loadedIds[style];
            this.renderer.setGlyphs(this.sprites[style]);
        }
    }
    
    public void load(final int style) {
        if (ImageCache.ids != null) {
            if (this.loadedIds == null) {
                this.loadedIds = new int[ImageCache.ids.length];
            }
            if (this.sprites == null) {
                this.sprites = new ImageSprite[ImageCache.ids.length][];
            }
            // A style reloads only when setIds has given it a new id; both arrays are sized from
            // the id table on first use.
            if (this.loadedIds[style] != ImageCache.ids[style]) {
                this.sprites[style] = null;
                this.loadedIds[style] = ImageCache.ids[style];
                this.sprites[style] = ResourceLoader.loadFrames(this.loadedIds[style]);
                ResourceLoader.flush();
            }
        }
    }
    
    public void setStrings(final int stringsId) {
        this.stringsId = stringsId;
        this.strings = ResourceLoader.openStringTable(this.stringsId);
        ResourceLoader.flush();
    }
}
