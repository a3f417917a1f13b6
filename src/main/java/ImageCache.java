import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache
{

    private static Hashtable entryTable = new Hashtable();
    static int loadStatus = 0;
    private static byte[] pngData = null;

    public ImageCache()
    {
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

    public final Image loadImage(String s)
    {
    	Runtime.getRuntime().gc();
    	System.gc();
        Image image = null;
        CacheEntry cacheentry = null;
        try
        {
            try
            {
                cacheentry = (CacheEntry)entryTable.get(s);
            }
            catch(Exception ex) { }
            int seek = 0;
            int num = 0;
            byte[] imgData = null;
            if(cacheentry == null)
            {
                String contents = s.substring(0, 2);
                InputStream datainputstream1 = getClass().getResourceAsStream((new StringBuffer()).append("/2/").append(contents).toString());
                DataInputStream datainputstream = new DataInputStream(datainputstream1);
                int value;
                StringBuffer indexTuple = new StringBuffer();
                while((value = datainputstream.read()) >= 0)
                {
                    char ch = (char)value;
                    if(ch == '\n')
                    {
                        String indexentry = indexTuple.toString();
                        int indexOfKey = indexentry.indexOf(s + ",");
                        if(indexOfKey != 0)
                        {
                            indexTuple = new StringBuffer();
                            continue;
                        }
                        int seperator1 = indexentry.indexOf(',');
                        int seperator2 = indexentry.lastIndexOf(',');
                        String key = indexentry.substring(0, seperator1);
                        seek = Integer.parseInt(indexentry.substring(seperator1 + 1, seperator2));
                        num = Integer.parseInt(indexentry.substring(seperator2 + 1));
                        cacheentry = new CacheEntry(this, seek, num);
                        entryTable.put(key, cacheentry);
                        break;
                    }
                    indexTuple.append(ch);
                }
                datainputstream1.close();
                datainputstream.close();
            }
            else
            {
                seek = cacheentry.offset;
                num = cacheentry.length;
                imgData = cacheentry.data;
            }
            if(seek == 0 && num == 0)
                return null;
            if(loadStatus == 0 && pngData != null)
                image = Image.createImage(pngData, seek, num);
            else
            {
                if (num != 0 && imgData != null)
                {
                    return image = Image.createImage(imgData, 0, num);
                }
                InputStream imgstream1 = getClass().getResourceAsStream("/2/PngData");
                DataInputStream imgstream = new DataInputStream(imgstream1);
                imgData = new byte[num];
                int skipped = imgstream.skipBytes(seek);
                int read = 0;
                for(int r; read < num && (r = imgstream.read(imgData, read, num - read)) > 0; read += r);
                if(skipped != seek || read != num)
                    System.out.println((new StringBuffer()).append(skipped).append(" ").append(read).toString());
                cacheentry.data = imgData;
                image = Image.createImage(imgData, 0, num);
                imgstream1.close();
                imgstream.close();
            }
        }
        catch(OutOfMemoryError outofmemoryerror) { }
        catch(Exception exception) { }
        return image;
    }
}
