package talnobex.music.mp3cutter;

/**
 * Mutable holder for one name; it starts out null until it is set.
 */
public class NameHolder {
    private String name;

    public String getPath() {
        return name;
    }

    public void setPath(String name) {
        this.name = name;
    }
}
