/*
 * Performs a blocking HTTP GET with 30-second connect and read timeouts, adds every header from
 * the shared static list, and returns the body only for status 200. Any other status, or an
 * IOException, gives the empty string, so callers cannot tell an empty body from a failure.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * Static and shared by every call; iteration stops at the first null entry, so pairs after a
     * null are never sent.
     */
    private static ArrayList headers = new ArrayList();
    
    public static String httpGet(String url) {
        
        String result = "";
        
        final HttpParams httpParameters = new BasicHttpParams();
        // 设定超时时间
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        try {
            // 创建HttpClient对象
            HttpClient client = new DefaultHttpClient(httpParameters);

            // HttpGet throws IllegalArgumentException for a malformed URL, which the IOException
            // catch does not handle.
            HttpGet requestget = new HttpGet(url);
            
            for (KeyValuePair pair: (ArrayList<KeyValuePair>)headers) {
            	if(pair == null) {
            		break;
            	}
            	
            	requestget.addHeader(pair.getKey(), pair.getValue());
            }
            

            // 发送GET请求 
            HttpResponse response = client.execute(requestget);
            int statusCode = response.getStatusLine().getStatusCode();

    		if (statusCode == 200) { // 成功请求
    			result = EntityUtils.toString(response.getEntity());
    		}
            // Each call builds its own client, so its connection manager is shut down here.
            client.getConnectionManager().shutdown();

        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return result;
    }
}
