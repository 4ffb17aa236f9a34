package unnamed;

public class ImageCache
{
    public static ImageCache instance;
    public static int[] ids;
    public TextRenderer renderer;
    public StringTable currentTile;
    private GameEngine game;
    private int[] loadedIds;
    private int tileId;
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
    
    public void setIds(final int[] array) {
        ImageCache.ids = new int[array.length];
        for (int i = 0; i < array.length; ++i) {
            ImageCache.ids[i] = array[i];
        }
    }
    
    public void show(final int n) {
        if (this.sprites == null || this.sprites[n] == null) {
            this.load(n);
        }
        if (this.shownId != this.loadedIds[n]) {
            this.shownId = this.loadedIds[n];
            this.renderer.setGlyphs(this.sprites[n]);
        }
    }
    
    public void load(final int n) {
        if (ImageCache.ids != null) {
            if (this.loadedIds == null) {
                this.loadedIds = new int[ImageCache.ids.length];
            }
            if (this.sprites == null) {
                this.sprites = new ImageSprite[ImageCache.ids.length][];
            }
            if (this.loadedIds[n] != ImageCache.ids[n]) {
                this.sprites[n] = null;
                this.loadedIds[n] = ImageCache.ids[n];
                this.sprites[n] = ResourceLoader.loadFrames(this.loadedIds[n]);
                ResourceLoader.flush();
            }
        }
    }
    
    public void setTile(final int tileId) {
        this.tileId = tileId;
        this.currentTile = ResourceLoader.openSizedStream(this.tileId);
        ResourceLoader.flush();
    }
}
