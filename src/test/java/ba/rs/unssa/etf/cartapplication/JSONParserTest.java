package ba.rs.unssa.etf.cartapplication;

import static org.junit.Assert.assertEquals;

import cartserver.CartServer;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Test;

public class JSONParserTest extends ServerTestBase {

	@Test
	public void getSendsTheParamsAsTheQuery() throws Exception {
		addProduct("7001", "Čokolada s lješnjakom", addShop("Lidl", "Gradiška"), "3.40", "5.0");
		JSONArray found = new JSONParser().makeHttpRequest(Resources.url_search, "GET",
				List.<NameValuePair>of(new BasicNameValuePair("term", "Čokolada s"))).getJSONArray("products");
		assertEquals(1, found.length());
		assertEquals("7001", found.getJSONObject(0).getString("barkod"));
	}

	@Test
	public void aFailedRequestOrAnAnswerThatIsNotJsonGivesAnEmptyObject() throws Exception {
		CartServer stopped = new CartServer(null);
		stopped.stop();
		List<NameValuePair> none = List.of();
		assertEquals(0, new JSONParser().makeHttpRequest(stopped.baseUrl() + "search.php", "GET", none).length());
		assertEquals(0, new JSONParser().makeHttpRequest(Resources.slike_proizvoda_url + "nema.png", "GET", none).length());
	}
}
