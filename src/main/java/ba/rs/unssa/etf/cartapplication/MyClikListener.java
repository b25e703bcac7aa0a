package ba.rs.unssa.etf.cartapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Opens product details for one barcode. One instance is created per row binding, so each row
 * carries its own barcode.
 */
public class MyClikListener implements View.OnClickListener{
    
    Activity activity;
    String barkod_proizvoda;
   
    public MyClikListener(Activity activity, String barkod_od_proizvoda) {
       this.barkod_proizvoda=barkod_od_proizvoda;
       this.activity = activity;
   }

   @Override
   public void onClick(View view) {
       Intent intentcina = new Intent(activity, DetaljiProizvodaActivity.class); //Intent za novi activity
       Bundle b = new Bundle();        //BUNDLE Posebne vrste mapa u koje spremamo svoje vrijednosti kao parove (kljuc,vrijednost)
       b.putString("barkod", barkod_proizvoda);
       intentcina.putExtras(b);        //Sujesuj bundle u intent
       // The details screen is started from the given activity and is passed the barcode under the
       // key "barkod".
       activity.startActivity(intentcina);      //I idemo
   }

}
