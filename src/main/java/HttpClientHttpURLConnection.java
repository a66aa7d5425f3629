/*
 * Sends one GET request to a fixed address, prints every response header, then the Content-Length
 * entry, the status code and the message, reads the body to its end without keeping it, and
 * disconnects.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpClientHttpURLConnection {
 public static void main(String[] args) throws MalformedURLException, ProtocolException, IOException {
   URL url = new URL("http://www.yahoo.co.jp/");
   HttpURLConnection conn = (HttpURLConnection) url.openConnection();
   conn.setRequestMethod("GET");
   // With redirects off, a 3xx answer is printed as it is.
   conn.setInstanceFollowRedirects(false);
   conn.setRequestProperty("Accept-Language","ja;q=0.7,en;q=0.3"); 
   conn.connect();
   // The map also holds a null key for the status line.
   Map headers = conn.getHeaderFields();
   Iterator keys = headers.keySet().iterator();

   System.out.println("0");
   String key = null;
   while (keys.hasNext()) {
     key = (String) keys.next();
     System.out.println("  " + key + ": " + headers.get(key));
   }
   // The assignment sets key inside the expression, so the lookup is for Content-Length; it prints
   // null when that header is absent.
   System.out.println("  " + (key="Content-Length") + ": " + headers.get(key));
   System.out.println("[" + conn.getResponseCode() + "] "+"\n["+ conn.getResponseMessage()+"]");
   BufferedReader rd
   = new BufferedReader(new InputStreamReader(conn.getInputStream()));
   String line = null;
   // 本文は読み捨てる
   while ((line = rd.readLine()) != null) {
   }
   rd.close();
   conn.disconnect();
 }
}
