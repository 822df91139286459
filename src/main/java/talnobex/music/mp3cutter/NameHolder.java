package talnobex.music.mp3cutter;

/**
 * Mutable holder for one path; it starts out null until it is set.
 */
public class NameHolder {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
