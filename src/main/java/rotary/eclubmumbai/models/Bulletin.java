/*
 * Plain mutable holder for one bulletin entry with four string fields, each read and written only
 * through its getter and setter. No validation is done, so any value, including null, is stored as
 * given.
 */
package rotary.eclubmumbai.models;

public class Bulletin {
    private String Date;

    private String Fle;

    private String Id;

    private String Name;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getFle() {
        return Fle;
    }

    public void setFle(String fle) {
        Fle = fle;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
