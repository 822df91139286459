package app.cabinet;

/**
 * One app in the cabinet: its icon, the label shown under it and the package it opens.
 */
public class RackItem {

    int iconRes;
    String label;
    String target;

    /**
     * Values are stored as given; none is checked, and null is accepted.
     */
    public RackItem(int iconRes, String label, String target) {
        this.iconRes = iconRes;
        this.label = label;
        this.target = target;
    }
}
