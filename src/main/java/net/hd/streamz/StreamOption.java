/*
 * Immutable holder that pairs a numeric id with a height and a label; the constructor is the only
 * place the values are set.
 */
package net.hd.streamz;

public class StreamOption {
    private int height;
    private String label;
    private int id;

    public StreamOption(int id, int height, String label) {
        this.height = height;
        this.label = label;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }
}
