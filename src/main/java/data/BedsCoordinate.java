/*
 * Pairs a bed id with integer x and y map coordinates; the empty constructor leaves all three at
 * zero.
 */
package data;

public class BedsCoordinate {

    public int BedsCoordinate_id;
    public int BedsCoordinate_x;
    public int BedsCoordinate_y;

    public BedsCoordinate() {
    }

    public BedsCoordinate(int id, int x, int y) {
        this.BedsCoordinate_id = id;
        this.BedsCoordinate_x=x;
        this.BedsCoordinate_y=y;
    }
}
