package talnobex.music.mp3cutter;

/**
 * Mutable holder for one name; it starts out null until it is set.
 */
public class NameHolder {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
