package net.minecraft;

import net.minecraft.world.SimpleContainer;

/** Stand-in for SimpleContainer under its Fabric runtime name. */
public class class_1277 extends SimpleContainer implements class_1263 {
    public class_1277(int size) {
        super(size);
    }

    public void method_5448() {
        clearContent();
    }

    public void method_5447(int slot, class_1799 stack) {
        setItem(slot, stack);
    }
}
