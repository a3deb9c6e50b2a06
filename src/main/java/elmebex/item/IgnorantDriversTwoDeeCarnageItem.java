/*
 * Defines an item that always renders with the enchantment glint, opens the game screen through
 * ScreenOpener when used on the client side, and adds four coloured lines to its tooltip.
 */
package elmebex.item;

import elmebex.ScreenOpener;

import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

public class IgnorantDriversTwoDeeCarnageItem extends class_1792 {
    public IgnorantDriversTwoDeeCarnageItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Makes the item render with the enchantment glint.
     */
    @Override
    public boolean method_7886(class_1799 stack) {
        return true;
    }

    /**
     * On the client side, using the item opens the 2D game screen.
     */
    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Only the client-side call opens the screen; the other side skips it but returns the same
        // field_5812 result.
        if (world.field_9236) {
            ScreenOpener.openGameScreen();
        }
        return class_1269.field_5812;
    }

    /**
     * Adds tooltip information about the game when hovering the item.
     */
    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 displayComponent, Consumer<class_2561> textConsumer, class_1836 type) {
        // Four lines are added in a fixed order, each with its own formatting constant.
        textConsumer.accept(class_2561.method_43470("2D Car Combat Racing Game!").method_27692(class_124.field_1065));
        textConsumer.accept(class_2561.method_43470("Right-click to open the main menu!").method_27692(class_124.field_1054));
        textConsumer.accept(class_2561.method_43470("Choose a vehicle & destroy your opponent!").method_27692(class_124.field_1080));
        textConsumer.accept(class_2561.method_43470("Controls: WASD + Space + Mouse").method_27692(class_124.field_1063));
    }
}
