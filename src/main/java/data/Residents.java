/*
 * Holds one resident row with public fields, filled once by the constructor and read directly by
 * callers.
 */
package data;

/**
 * One resident of a cloud account, as /cloud_residents lists them.
 */
public class Residents {
    public int id;
    public String first_name;
    public String last_name;
    public int gender;
    public String birthday;
    public int height;
    public int weight;
    public String address;
    public String emergency_contact;
    public String home_phone;
    public String cell_phone;
    public int blood_type;
    public String special_conditions;
    public int lyingside_check;
    public String reserved;

    /**
     * The arguments are stored in the order they are declared, so a caller must pass them in that
     * order. Several neighbours share a type, such as first_name and last_name, or height and
     * weight, so swapping two of them still compiles and only puts the values in the wrong fields.
     */
    public Residents(int id, String first_name, String last_name, int gender, String birthday, int height, int weight,
                     String address, String emergency_contact, String home_phone, String cell_phone, int blood_type,
                     String special_conditions, int lyingside_check, String reserved) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.gender = gender;
        this.birthday = birthday;
        this.height = height;
        this.weight = weight;
        this.address = address;
        this.emergency_contact = emergency_contact;
        this.home_phone = home_phone;
        this.cell_phone = cell_phone;
        this.blood_type = blood_type;
        this.special_conditions = special_conditions;
        this.lyingside_check = lyingside_check;
        this.reserved = reserved;
    }
}
