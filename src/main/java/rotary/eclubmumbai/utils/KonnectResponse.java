/*
 * Holds one service reply as Gson maps it: three status strings plus an array of member records,
 * each a flat set of string fields. A caller deserializes the JSON into KonnectResponse, checks
 * the status strings, then walks getReturnData() and reads each record through its getters.
 * Nothing here parses, validates or converts values. Dates, coordinates, phone numbers and
 * distances stay as the raw strings the JSON carried, and any key missing from the JSON leaves its
 * field null.
 */
package rotary.eclubmumbai.utils;

import com.google.gson.annotations.SerializedName;

public class KonnectResponse{
    private String ReturnCode;

    private String ReturnType;

    private String ReturnMessage;

    /**
     * Here the Java name differs from the key in case, so this annotation is what ties the JSON
     * array "ReturnData" to the field; without it the array would not be read. If the key is
     * absent or null the field stays null, so callers must null-check before iterating.
     */
    @SerializedName("ReturnData")
    private ReturnData[] returnData;

    public String getReturnCode() {
        return ReturnCode;
    }

    /**
     * The parameter differs from the field only in case, and Java treats those as different
     * identifiers, so the plain assignment writes the field without needing this.
     */
    public void setReturnCode(String returnCode) {
        ReturnCode = returnCode;
    }

    public String getReturnType() {
        return ReturnType;
    }

    public void setReturnType(String returnType) {
        ReturnType = returnType;
    }

    public String getReturnMessage() {
        return ReturnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        ReturnMessage = returnMessage;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to its elements are seen by every
     * holder of this response.
     */
    public ReturnData[] getReturnData() {
        return returnData;
    }

    /**
     * Keeps the caller's array reference as is; later changes the caller makes to that array show
     * through this object.
     */
    public void setReturnData(ReturnData[] returnData) {
        this.returnData = returnData;
    }

    /**
     * Builds a one-line debug string by plain concatenation, so null fields print as the text
     * null.
     */
    @Override
    public String toString(){
        return "ClassPojo [ReturnCode = "+ReturnCode+", ReturnType = "+ReturnType+", ReturnMessage = "+ReturnMessage+", returnData = "+returnData+"]";
    }

    /**
     * Non-static inner class, so creating one with new needs an enclosing response, as in
     * response.new ReturnData(). Every field is a String whose capitalized name doubles as its
     * JSON key, so the outer class's rule on renaming applies here too.
     */
    public class ReturnData{
        private String Anniversary;

        /**
         * Mobile10 sits alongside Mobile and Mobile2 to Mobile9; there is no Mobile1 field, so a
         * key with that name would be ignored during parsing.
         */
        private String Mobile10;

        private String Arrange;

        private String Phone;

        /**
         * DOB, like Anniversary and Since, is kept as the server's text; any date parsing, and the
         * choice of format, is left to the caller.
         */
        private String DOB;

        private String Mobile2;

        private String Mobile3;

        private String Mobile4;

        private String Mobile5;

        private String Mobile6;

        private String Mobile7;

        private String Mobile8;

        private String Since;

        private String Mobile9;

        /**
         * MemberId is text too, so comparing two records by it needs equals rather than ==.
         */
        private String MemberId;

        /**
         * The residence and office addresses are each split across three fields, ResAdrs1 to 3 and
         * OfficeAdrs1 to 3, and callers join them themselves.
         */
        private String ResAdrs3;

        private String ResAdrs2;

        private String ResAdrs1;

        private String Classification;

        private String Ophone;

        /**
         * Imgg is stored exactly as received; nothing here checks its form.
         */
        private String Imgg;

        private String Mobile;

        /**
         * Latitude, like Longitude and Distance, is a string. Numeric use needs something like
         * Double.parseDouble, which throws NullPointerException on null and NumberFormatException
         * on non-numeric text.
         */
        private String Latitude;

        private String CountryCode;

        private String EmailId;

        private String PostHeld;

        private String Title2;

        private String Title3;

        /**
         * Title1 to Title4 are four separate slots rather than a list. Their declaration order
         * does not matter, because Gson matches by name.
         */
        private String Title1;

        private String Title4;

        /**
         * Distance arrives from the server as text; nothing here computes it from Latitude and
         * Longitude.
         */
        private String Distance;

        private String Children;

        private String Noti;

        private String Spouse;

        private String Name;

        private String ClubName;

        private String Position;

        private String Longitude;

        private String ParentClubName;

        private String OfficeAdrs1;

        private String OfficeAdrs3;

        private String OfficeAdrs2;

        /**
         * The getters and setters below are plain field access with no checks. A setter accepts
         * null, and a getter returns null for any key the JSON lacked.
         */
        public String getAnniversary ()
        {
            return Anniversary;
        }

        public void setAnniversary (String Anniversary)
        {
            this.Anniversary = Anniversary;
        }

        public String getMobile10 ()
        {
            return Mobile10;
        }

        public void setMobile10 (String Mobile10)
        {
            this.Mobile10 = Mobile10;
        }

        public String getArrange ()
        {
            return Arrange;
        }

        public void setArrange (String Arrange)
        {
            this.Arrange = Arrange;
        }

        public String getPhone ()
        {
            return Phone;
        }

        public void setPhone (String Phone)
        {
            this.Phone = Phone;
        }

        public String getDOB ()
        {
            return DOB;
        }

        public void setDOB (String DOB)
        {
            this.DOB = DOB;
        }

        public String getMobile2 ()
        {
            return Mobile2;
        }

        public void setMobile2 (String Mobile2)
        {
            this.Mobile2 = Mobile2;
        }

        public String getMobile3 ()
        {
            return Mobile3;
        }

        public void setMobile3 (String Mobile3)
        {
            this.Mobile3 = Mobile3;
        }

        public String getMobile4 ()
        {
            return Mobile4;
        }

        public void setMobile4 (String Mobile4)
        {
            this.Mobile4 = Mobile4;
        }

        public String getMobile5 ()
        {
            return Mobile5;
        }

        public void setMobile5 (String Mobile5)
        {
            this.Mobile5 = Mobile5;
        }

        public String getMobile6 ()
        {
            return Mobile6;
        }

        public void setMobile6 (String Mobile6)
        {
            this.Mobile6 = Mobile6;
        }

        public String getMobile7 ()
        {
            return Mobile7;
        }

        public void setMobile7 (String Mobile7)
        {
            this.Mobile7 = Mobile7;
        }

        public String getMobile8 ()
        {
            return Mobile8;
        }

        public void setMobile8 (String Mobile8)
        {
            this.Mobile8 = Mobile8;
        }

        public String getSince ()
        {
            return Since;
        }

        public void setSince (String Since)
        {
            this.Since = Since;
        }

        public String getMobile9 ()
        {
            return Mobile9;
        }

        public void setMobile9 (String Mobile9)
        {
            this.Mobile9 = Mobile9;
        }

        public String getMemberId ()
        {
            return MemberId;
        }

        public void setMemberId (String MemberId)
        {
            this.MemberId = MemberId;
        }

        public String getResAdrs3 ()
        {
            return ResAdrs3;
        }

        public void setResAdrs3 (String ResAdrs3)
        {
            this.ResAdrs3 = ResAdrs3;
        }

        public String getResAdrs2 ()
        {
            return ResAdrs2;
        }

        public void setResAdrs2 (String ResAdrs2)
        {
            this.ResAdrs2 = ResAdrs2;
        }

        public String getResAdrs1 ()
        {
            return ResAdrs1;
        }

        public void setResAdrs1 (String ResAdrs1)
        {
            this.ResAdrs1 = ResAdrs1;
        }

        public String getClassification ()
        {
            return Classification;
        }

        public void setClassification (String Classification)
        {
            this.Classification = Classification;
        }

        public String getOphone ()
        {
            return Ophone;
        }

        public void setOphone (String Ophone)
        {
            this.Ophone = Ophone;
        }

        public String getImgg ()
        {
            return Imgg;
        }

        public void setImgg (String Imgg)
        {
            this.Imgg = Imgg;
        }

        public String getMobile ()
        {
            return Mobile;
        }

        public void setMobile (String Mobile)
        {
            this.Mobile = Mobile;
        }

        public String getLatitude ()
        {
            return Latitude;
        }

        public void setLatitude (String Latitude)
        {
            this.Latitude = Latitude;
        }

        public String getCountryCode ()
        {
            return CountryCode;
        }

        public void setCountryCode (String CountryCode)
        {
            this.CountryCode = CountryCode;
        }

        public String getEmailId ()
        {
            return EmailId;
        }

        public void setEmailId (String EmailId)
        {
            this.EmailId = EmailId;
        }

        public String getPostHeld ()
        {
            return PostHeld;
        }

        public void setPostHeld (String PostHeld)
        {
            this.PostHeld = PostHeld;
        }

        public String getTitle2 ()
        {
            return Title2;
        }

        public void setTitle2 (String Title2)
        {
            this.Title2 = Title2;
        }

        public String getTitle3 ()
        {
            return Title3;
        }

        public void setTitle3 (String Title3)
        {
            this.Title3 = Title3;
        }

        public String getTitle1 ()
        {
            return Title1;
        }

        public void setTitle1 (String Title1)
        {
            this.Title1 = Title1;
        }

        public String getTitle4 ()
        {
            return Title4;
        }

        public void setTitle4 (String Title4)
        {
            this.Title4 = Title4;
        }

        public String getDistance ()
        {
            return Distance;
        }

        public void setDistance (String Distance)
        {
            this.Distance = Distance;
        }

        public String getChildren ()
        {
            return Children;
        }

        public void setChildren (String Children)
        {
            this.Children = Children;
        }

        public String getNoti ()
        {
            return Noti;
        }

        public void setNoti (String Noti)
        {
            this.Noti = Noti;
        }

        public String getSpouse ()
        {
            return Spouse;
        }

        public void setSpouse (String Spouse)
        {
            this.Spouse = Spouse;
        }

        public String getName ()
        {
            return Name;
        }

        public void setName (String Name)
        {
            this.Name = Name;
        }

        public String getClubName ()
        {
            return ClubName;
        }

        public void setClubName (String ClubName)
        {
            this.ClubName = ClubName;
        }

        public String getPosition ()
        {
            return Position;
        }

        public void setPosition (String Position)
        {
            this.Position = Position;
        }

        public String getLongitude ()
        {
            return Longitude;
        }

        public void setLongitude (String Longitude)
        {
            this.Longitude = Longitude;
        }

        public String getParentClubName ()
        {
            return ParentClubName;
        }

        public void setParentClubName (String ParentClubName)
        {
            this.ParentClubName = ParentClubName;
        }

        public String getOfficeAdrs1 ()
        {
            return OfficeAdrs1;
        }

        public void setOfficeAdrs1 (String OfficeAdrs1)
        {
            this.OfficeAdrs1 = OfficeAdrs1;
        }

        public String getOfficeAdrs3 ()
        {
            return OfficeAdrs3;
        }

        public void setOfficeAdrs3 (String OfficeAdrs3)
        {
            this.OfficeAdrs3 = OfficeAdrs3;
        }

        public String getOfficeAdrs2 ()
        {
            return OfficeAdrs2;
        }

        public void setOfficeAdrs2 (String OfficeAdrs2)
        {
            this.OfficeAdrs2 = OfficeAdrs2;
        }

        /**
         * Lists every field in declaration order for debugging, reading the fields directly rather
         * than through the getters; null fields appear as the text null.
         */
        @Override
        public String toString(){
            return "ClassPojo [Anniversary = "+Anniversary+", Mobile10 = "+Mobile10+", Arrange = "+Arrange+", Phone = "+Phone+", DOB = "+DOB+", Mobile2 = "+Mobile2+", Mobile3 = "+Mobile3+", Mobile4 = "+Mobile4+", Mobile5 = "+Mobile5+", Mobile6 = "+Mobile6+", Mobile7 = "+Mobile7+", Mobile8 = "+Mobile8+", Since = "+Since+", Mobile9 = "+Mobile9+", MemberId = "+MemberId+", ResAdrs3 = "+ResAdrs3+", ResAdrs2 = "+ResAdrs2+", ResAdrs1 = "+ResAdrs1+", Classification = "+Classification+", Ophone = "+Ophone+", Imgg = "+Imgg+", Mobile = "+Mobile+", Latitude = "+Latitude+", CountryCode = "+CountryCode+", EmailId = "+EmailId+", PostHeld = "+PostHeld+", Title2 = "+Title2+", Title3 = "+Title3+", Title1 = "+Title1+", Title4 = "+Title4+", Distance = "+Distance+", Children = "+Children+", Noti = "+Noti+", Spouse = "+Spouse+", Name = "+Name+", ClubName = "+ClubName+", Position = "+Position+", Longitude = "+Longitude+", ParentClubName = "+ParentClubName+", OfficeAdrs1 = "+OfficeAdrs1+", OfficeAdrs3 = "+OfficeAdrs3+", OfficeAdrs2 = "+OfficeAdrs2+"]";
        }
    }

}
