/*
 * Loads glyph PNG images on demand from one large resource blob. The constructor tries to read the
 * whole blob into memory, and loadStatus records whether that worked. loadImage finds a glyph's
 * offset and length by scanning a small index resource chosen by the first two hex digits. It
 * caches that location in a static table. It then decodes from the in-memory blob, or else reads
 * just that slice from the resource and keeps those bytes on the entry.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache
{

    /**
     * Maps a hex key to its CacheEntry. It is static, so lookups survive across ImageCache
     * instances.
     */
    private static Hashtable entryTable = new Hashtable();
    /**
     * A value of 0 means the whole blob is in pngData. It is -2 after running out of memory, -3
     * after another error, or the byte count from a short read.
     */
    static int loadStatus = 0;
    private static byte[] pngData = null;

    public ImageCache()
    {
    	// Collects garbage before allocating the large buffer to improve the chance that it fits.
    	Runtime.getRuntime().gc();
    	System.gc();
        try
        {
            InputStream stream1 = getClass().getResourceAsStream("/2/PngData");
            DataInputStream stream2 = new DataInputStream(stream1);
            pngData = new byte[474827];
            loadStatus = stream2.read(pngData);
            stream1.close();
            stream2.close();
            // Only a complete read sets status 0, enabling the in-memory path in loadImage.
            if(loadStatus == 474827)
                loadStatus = 0;
        }
        catch(OutOfMemoryError ome)
        {
            loadStatus = -2;
        }
        catch(Exception exception)
        {
            loadStatus = -3;
        }
        Runtime.getRuntime().gc();
        System.gc();
    }

    public final Image loadImage(String hex)
    {
    	Runtime.getRuntime().gc();
    	System.gc();
        Image image = null;
        CacheEntry entry = null;
        try
        {
            try
            {
                entry = (CacheEntry)entryTable.get(hex);
            }
            catch(Exception ex) { }
            int seek = 0;
            int num = 0;
            byte[] imgData = null;
            if(entry == null)
            {
                // Index resources are named by the key's first two characters. A one-character key
                // throws here, the exception is caught, and the method returns null.
                String indexFile = hex.substring(0, 2);
                InputStream indexIn = getClass().getResourceAsStream((new StringBuffer()).append("/2/").append(indexFile).toString());
                DataInputStream indexStream = new DataInputStream(indexIn);
                int value;
                StringBuffer indexLine = new StringBuffer();
                while((value = indexStream.read()) >= 0)
                {
                    char ch = (char)value;
                    if(ch == '\n')
                    {
                        String line = indexLine.toString();
                        int indexOfKey = line.indexOf(hex + ",");
                        // Only a line that starts with "hex," matches. A match found elsewhere in
                        // the line does not count, and a final line without '\n' is never checked.
                        if(indexOfKey != 0)
                        {
                            indexLine = new StringBuffer();
                            continue;
                        }
                        int seperator1 = line.indexOf(',');
                        int seperator2 = line.lastIndexOf(',');
                        String key = line.substring(0, seperator1);
                        // Index lines have the form key,offset,length. The offset lies between the
                        // first and last comma.
                        seek = Integer.parseInt(line.substring(seperator1 + 1, seperator2));
                        num = Integer.parseInt(line.substring(seperator2 + 1));
                        entry = new CacheEntry(seek, num);
                        entryTable.put(key, entry);
                        break;
                    }
                    indexLine.append(ch);
                }
                indexIn.close();
                indexStream.close();
            }
            else
            {
                seek = entry.offset;
                num = entry.length;
                imgData = entry.data;
            }
            // An unmatched key leaves offset and length at 0. That is returned as null, and the
            // canvas draws its fallback image.
            if(seek == 0 && num == 0)
                return null;
            if(loadStatus == 0 && pngData != null)
                image = Image.createImage(pngData, seek, num);
            else
            {
                // Bytes saved on the entry by an earlier call are decoded without reopening the
                // resource.
                if (num != 0 && imgData != null)
                {
                    return Image.createImage(imgData, 0, num);
                }
                InputStream imgstream1 = getClass().getResourceAsStream("/2/PngData");
                DataInputStream imgstream = new DataInputStream(imgstream1);
                imgData = new byte[num];
                int skipped = imgstream.skipBytes(seek);
                int read = Dictionary.readFully(imgstream, imgData);
                if(skipped != seek || read != num)
                    System.out.println((new StringBuffer()).append(skipped).append(" ").append(read).toString());
                // Keeping the slice on the entry lets later calls for the same key skip the
                // stream.
                entry.data = imgData;
                image = Image.createImage(imgData, 0, num);
                imgstream1.close();
                imgstream.close();
            }
        }
        catch(OutOfMemoryError outofmemoryerror) { }
        catch(Exception exception) { }
        // Null on any error, including OutOfMemoryError. Callers must handle a missing image.
        return image;
    }
}
