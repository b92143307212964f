package an.osintsev.usaeurocoins;

class RaznovidList {     // структура одной разновидности для вывода на экран

    /**
     * A field never set therefore reads as an empty string rather than null.
     */
    String namerevers="";
    String nameavers="";
    String price = "";
    String inforevers = "";
    String infoavers = "";
    String revers = "";
    String avers = "";

    public RaznovidList() {
    }
}
