final class CacheEntry
{
    CacheEntry(ImageCache imagecache, int offset, int length)
    {
        data = null;
        this.offset = offset;
        this.length = length;
    }
    public int offset;
    public int length;
    public byte data[];
}
