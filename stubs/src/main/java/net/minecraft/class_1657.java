// Stand-in for Minecraft's PlayerEntity: a player's profile and position.
package net.minecraft;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class class_1657 {
    private final GameProfile profile;
    /**
     * The position stays at 0, 64, 0 here; Minecraft's players move.
     */
    private double x, y = 64.0, z;

    public class_1657(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public UUID method_5667() {
        return profile.getId();
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }
}
