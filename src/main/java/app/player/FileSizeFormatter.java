/*
 * Turns a byte count into a label in the largest fitting 1024-based unit, rounding half up; e.g.
 * 1536 gives "2kB", 500 gives "500Bytes".
 */
package app.player;

public class FileSizeFormatter {
    public static String formatSize(long sizeBytes){
        if(sizeBytes<1024)
            return sizeBytes+"Bytes";
        else if(sizeBytes>=1024 && sizeBytes<1048576)
            return (int)(((double)sizeBytes/1024)+0.5)+ "kB";
        else if(sizeBytes>=1048576 && sizeBytes<1073741824)
            return  (int)(((double)sizeBytes/1048576)+0.5)+ "MB";
        else
            return  (int)(((double)sizeBytes/1073741824)+0.5)+ "GB";
    }
}
