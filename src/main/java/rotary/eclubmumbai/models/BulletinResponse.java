/*
 * Mutable holder for a response envelope with three string fields for code, message and type, plus
 * a list of Bulletin entries. Each field is exposed through a plain getter and setter with no
 * checks.
 */
package rotary.eclubmumbai.models;

import java.util.ArrayList;

public class BulletinResponse {

    private String ReturnCode;

    /**
     * The getter and setter hand over the same list object, so a change made on either side is
     * seen on the other. The list stays null until it is set.
     */
    private ArrayList<Bulletin> ReturnData;

    private String ReturnMessage;

    private String ReturnType;

    public String getReturnCode ()
    {
        return ReturnCode;
    }

    public void setReturnCode (String ReturnCode)
    {
        this.ReturnCode = ReturnCode;
    }

    public ArrayList<Bulletin> getReturnData ()
    {
        return ReturnData;
    }

    public void setReturnData (ArrayList<Bulletin> ReturnData)
    {
        this.ReturnData = ReturnData;
    }

    public String getReturnMessage ()
    {
        return ReturnMessage;
    }

    public void setReturnMessage (String ReturnMessage)
    {
        this.ReturnMessage = ReturnMessage;
    }

    public String getReturnType ()
    {
        return ReturnType;
    }

    public void setReturnType (String ReturnType)
    {
        this.ReturnType = ReturnType;
    }
}
