/* Stand-in for the server API (see README). */
package org.bukkit;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld()  { return world; }
    public double getX()     { return x; }
    public double getY()     { return y; }
    public double getZ()     { return z; }
    public float getYaw()    { return yaw; }
    public float getPitch()  { return pitch; }
    public void setY(double y) { this.y = y; }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        // Prints the world name and x y z to one decimal, unlike Bukkit, whose toString lists all
        // fields including yaw and pitch.
        return String.format("%s %.1f %.1f %.1f", world.getName(), x, y, z);
    }
}
