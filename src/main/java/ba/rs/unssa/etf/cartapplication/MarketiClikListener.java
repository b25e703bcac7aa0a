/*
 * Click handler for a store row that hands the chosen store back to the screen that started this
 * activity, then closes it.
 */
package ba.rs.unssa.etf.cartapplication;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class MarketiClikListener implements View.OnClickListener{
    
	Activity activity;
    int id;
    String prodavnica,slika_url;
   
    public MarketiClikListener(Activity activity, String naziv_prodavnice, int idMarketa, String slika_url) {
       this.prodavnica=naziv_prodavnice;
       this.activity = activity;
       this.id=idMarketa;
       this.slika_url=slika_url;
   }
    

	@Override
   public void onClick(View view) {
		// Vraca odabrani market pozivajucem activity-ju
		Intent resultData = new Intent();
		resultData.putExtra("marketId", id);
		resultData.putExtra("naziv_prodavnice", prodavnica);
		resultData.putExtra("slika_url", slika_url);
		// The caller receives "marketId", "naziv_prodavnice" and "slika_url" only if it started
		// this activity for a result.
		activity.setResult(Activity.RESULT_OK, resultData);
		activity.finish();
   }
}
