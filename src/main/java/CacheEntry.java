/**
 * Records one image's offset and length in a data blob, plus optional bytes.
 */
final class CacheEntry
{
    CacheEntry(int offset, int length)
    {
        this.offset = offset;
        this.length = length;
    }
    public int offset;
    public int length;
    public byte data[];
}
