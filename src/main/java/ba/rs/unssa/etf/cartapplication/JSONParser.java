package ba.rs.unssa.etf.cartapplication;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks the web service and reads its answer as one JSON object.
 */
public class JSONParser {

	/**
	 * GET sends params as the query, POST as a form. A failed request or an answer that is not
	 * JSON gives an empty object, since the callers read the result without a null check.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			if ("POST".equals(method)) {
				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				response = httpclient.execute(httppost);
			} else {
				String query = URLEncodedUtils.format(params, HTTP.UTF_8);
				response = httpclient.execute(new HttpGet(url + "?" + query));
			}
			return new JSONObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
		} catch (Exception e) {
			System.out.println("Error in http connection " + e.toString());
			return new JSONObject();
		}
	}
}
