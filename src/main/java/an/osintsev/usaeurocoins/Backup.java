/*
 * Plain holder of count, id, quality, comment and price, starting zeroed or empty.
 */
package an.osintsev.usaeurocoins;

class Backup {
	Integer my_count,my_id,my_quality;
	String my_comment,my_price;
	Backup()
	{
		my_count=0;
		my_id=0;
 		my_quality=0;
 		my_comment="";
 		my_price="";
	}
}
