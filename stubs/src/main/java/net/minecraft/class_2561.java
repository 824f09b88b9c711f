package net.minecraft;

import net.minecraft.network.chat.Component;

/** Stand-in for Component under its Fabric runtime name. */
public class class_2561 extends Component {
    protected class_2561(String text) {
        super(text);
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }
}
