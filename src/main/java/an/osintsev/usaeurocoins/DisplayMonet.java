/*
 * Plain holder for one coin entry's values; strings start empty and numbers start at zero.
 */
package an.osintsev.usaeurocoins;

class DisplayMonet {
    String messageCountry = "";
    String messageUser = "";
    String messageEmail = "";
    String messageFoto = "";
    String messageComment = "";
    long messageTime = 0;
    float messagePrice = 0;
    String messageUid = "";
    int Qulity=0; //качество монеты
}
