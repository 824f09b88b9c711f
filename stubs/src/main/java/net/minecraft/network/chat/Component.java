package net.minecraft.network.chat;

/** Stand-in for Minecraft's chat Component: one line of text, formatting codes included. */
public class Component {
    private final String text;

    protected Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }
}
