package vchat.common.entity;

/**
 * Where a web page asks for a banner ad: ad id, position and size in dp, corner radius.
 */
public class AdPosition {
    private int id;
    private double x;
    private double y;
    private double width;
    private double height;
    private double radius;

    public AdPosition(int id, double x, double y, double width, double height, double radius) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.radius = radius;
    }

    public int getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getRadius() {
        return radius;
    }
}
