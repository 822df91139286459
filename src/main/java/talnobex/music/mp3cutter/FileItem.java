package talnobex.music.mp3cutter;

/**
 * One row of My Work: the file's name and its full path.
 */
public class FileItem {
    public String name;
    public String path;

    /**
     * name is what is shown and path locates the file; neither is checked.
     */
    public FileItem(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
